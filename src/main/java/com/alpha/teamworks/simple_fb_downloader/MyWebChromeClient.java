/*
 * Shows a WebView's fullscreen custom view, such as a playing video, by swapping the activity's
 * whole content view from the page container to a black FrameLayout and back. It also feeds page
 * load progress to the activity's progress bar, swallows console messages and answers new-window
 * requests. onShowCustomView and onHideCustomView share customView, customViewContainer and
 * customViewCallback: show fills them and hide clears customView. Hide therefore does nothing
 * unless a show came first, and a second show while one is up is refused.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MyWebChromeClient extends WebChromeClient {

    MainActivity activity;
    private RelativeLayout container;
    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    private View customView;
    /**
     * One params object is reused for both the container and the custom view, so each fills its
     * parent.
     */
    FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public MyWebChromeClient(MainActivity mainActivity, RelativeLayout contentView) {
        activity = mainActivity;
        container = contentView;

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning true tells WebView the client has handled the message, so it goes no further.
        return true;
    }


    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        container.setVisibility(View.GONE);
        customViewContainer = new FrameLayout(activity);
        customViewContainer.setLayoutParams(fullscreenParams);
        customViewContainer.setBackgroundResource(android.R.color.black);
        view.setLayoutParams(fullscreenParams);
        customViewContainer.addView(view);
        customView = view;
        customViewCallback = callback;
        customViewContainer.setVisibility(View.VISIBLE);
        // Replaces the whole content view; onHideCustomView puts the saved container back.
        activity.setContentView(customViewContainer);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        activity.progressBar.setProgress(progress);

        // The bar is hidden at 100 and shown again while a later page loads.
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

    }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new WebView is handed back through the message's WebViewTransport and is not added
        // to any layout here; returning true reports that a window was created.
        WebView newWebView = new WebView(activity);


        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();


        return true;
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;
        // Hide the custom view.
        customView.setVisibility(View.GONE);
        // Remove the custom view from its container.
        customViewContainer.removeView(customView);
        // Clearing the view lets the next onShowCustomView go ahead.
        customView = null;
        customViewContainer.setVisibility(View.GONE);
        // Tells WebView the custom view is gone so it can leave fullscreen.
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        container.setVisibility(View.VISIBLE);
        activity.setContentView(container);

    }


}
