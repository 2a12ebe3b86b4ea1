/*
 * Base touch listener for draggable views. By itself it consumes nothing, so touches pass on to
 * the view's normal handling unless a subclass overrides onTouch.
 */
package com.alpha.teamworks.simple_fb_downloader.main;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener base for draggable views. Subclasses handle the touches in onTouch.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    public OnSwipeTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so clicks and other listeners on the view
        // still work.
        return false;
    }
}
