/*
 * Builds the first pager page around a single WebView owned by MainActivity, so the page, its
 * history and its scroll position survive when the pager destroys and recreates this fragment. On
 * the first call the WebView is created, configured through MainActivity and pointed at the news
 * feed. Later calls only move the existing WebView into the newly inflated placeholder. The
 * placeholder is also stored on the activity, so other code reaches the current container there.
 */
package com.alpha.teamworks.simple_fb_downloader.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alpha.teamworks.simple_fb_downloader.MainActivity;
import com.alpha.teamworks.simple_fb_downloader.R;

/**
 * Page 0: holds MainActivity's WebView. The WebView is made and set up once and moved into the
 * new placeholder each time the page is made again.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // attachToRoot is false because the pager attaches the returned view itself; attaching
        // here too would add the view twice.
        mainActivity.webViewPlaceholder = (FrameLayout) inflater.inflate(R.layout.fragment_main, container, false);
        // Only the first creation loads the feed; later ones keep whatever page the user had open.
        if (mainActivity.webView == null) {
            mainActivity.webView = new WebView(mainActivity);
            mainActivity.settingUpWebView(mainActivity.webView);
            mainActivity.webView.loadUrl("https://www.facebook.com/?sk=nf");
        } else if (mainActivity.webView.getParent() != null) {
            ((ViewGroup) mainActivity.webView.getParent()).removeView(mainActivity.webView);
        }
        mainActivity.webViewPlaceholder.addView(mainActivity.webView);
        return mainActivity.webViewPlaceholder;
    }
}
