package com.welraria.papercloud.view.activity;

import android.os.Bundle;

import com.welraria.papercloud.R;

/**
 * Passes the title "界面" to the base class and shows the about layout.
 */
public class ToolActivity extends AActivityBase{
    public ToolActivity() {
        super("界面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

}
