package com.welraria.papercloud.view.activity;

import android.os.Bundle;

import com.welraria.papercloud.R;

/**
 * Passes the title "关于" to the base class and shows the about layout.
 */
public class AboutActivity extends AActivityBase{
    public AboutActivity() {
        super("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

}
