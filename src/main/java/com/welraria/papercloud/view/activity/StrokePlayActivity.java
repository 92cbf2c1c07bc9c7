/*
 * Shows the activity_stroke_play layout as a plain AppCompatActivity, without the pen-event base
 * class the other screens extend.
 */
package com.welraria.papercloud.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welraria.papercloud.R;

public class StrokePlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_play);
    }
}
