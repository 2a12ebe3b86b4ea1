package com.alpha.teamworks.simple_fb_downloader.download;

import android.webkit.JavascriptInterface;

import com.alpha.teamworks.simple_fb_downloader.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Bridge object exposed to page JavaScript that passes found video URLs to the activity.
 */
public class JavaScriptInterface {
    MainActivity activity;

    public JavaScriptInterface(MainActivity activity) {
        this.activity = activity;

    }

    /**
     * Callable from page script and run on a WebView background thread rather than the UI thread.
     * Every matching video tag is passed on, in document order.
     */
    @JavascriptInterface
    public void processHTML(String html, boolean autoDetect) {
        // Scripts of any loaded page can call the bridge, so pages of other sites are ignored.
        String host = activity.pageHost;
        if (host == null || !(host.equals("facebook.com") || host.endsWith(".facebook.com"))) return;

        List<String> list = new ArrayList<String>();
        Document document = Jsoup.parse(html);
        Elements metaOgImage = document.select("[src]");
        for (Element src : metaOgImage) {
            if (src.tagName().equals("video")) {
                // The html is parsed without a base URI, so a relative src resolves to an empty
                // string, and the length check skips it.
                String smurl = src.attr("abs:src");

                if (smurl != null && smurl.length() > 3) {
                    activity.setVideoUrl(smurl);
                }
            }

        }
    }
}
