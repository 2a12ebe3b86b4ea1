/*
 * Hands the application context to the Firebase client when the process starts, before any
 * activity runs.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.app.Application;

import com.firebase.client.Firebase;

public class FBD extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
    }
}
