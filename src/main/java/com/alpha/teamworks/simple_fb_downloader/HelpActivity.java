/*
 * Shows a static help screen: the activity only inflates its layout and keeps no state of its own.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The help screen opened from the floating menu.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen comes from the layout, so its text is changed there.
        setContentView(R.layout.activity_help);
    }
}
