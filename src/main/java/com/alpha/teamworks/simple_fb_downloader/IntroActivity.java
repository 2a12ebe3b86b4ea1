/*
 * Shows the static intro text; the activity only inflates its layout and decides nothing itself
 * about when it appears.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The intro shown on the first start: a short text on how to use the app.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries all the content, so its text is edited there.
        setContentView(R.layout.activity_intro);
    }
}
