/*
 * Drags a view by rewriting its layout margins. ACTION_DOWN records the touch point inside the
 * view. Each ACTION_MOVE sets the left and top margins to the raw screen point minus that offset.
 * The new parameters are RelativeLayout params, so the view must sit in a RelativeLayout. Every
 * event is consumed.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MultiTouchListener implements View.OnTouchListener {
    public MainActivity mainActivity;
    private float touchStartX;
    private float touchStartY;
    public MultiTouchListener(MainActivity mainActivity){
        this.mainActivity=mainActivity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       int actionType = event.getAction();
        switch (actionType){
            case MotionEvent.ACTION_DOWN : {
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE : {
                float eventX = event.getRawX();
                float eventY = event.getRawY();

                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
                // Raw coordinates are screen-based, so a touch 20 px into the view at raw x 300
                // gives a left margin of 280.
                int left  = (int)(eventX - touchStartX);
                int top = (int)(eventY - touchStartY);
                params.setMargins(left, top, 0, 0);
                RelativeLayout.LayoutParams srcParams = new RelativeLayout.LayoutParams(params) ;
                v.setLayoutParams(srcParams);
                break;
            }
        }
        return true;
    }
}
