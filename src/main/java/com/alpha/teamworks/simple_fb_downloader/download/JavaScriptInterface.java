/*
 * Bridge object whose processHTML is called from page JavaScript with the page's markup; it parses
 * the HTML with Jsoup and passes the absolute src of each video element to the activity.
 */
package com.alpha.teamworks.simple_fb_downloader.download;

import android.webkit.JavascriptInterface;

import com.alpha.teamworks.simple_fb_downloader.MainActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JavaScriptInterface {
    MainActivity activity;

    public JavaScriptInterface(MainActivity activity) {
        this.activity = activity;

    }

    @JavascriptInterface
    public void processHTML(String html, boolean autoDetect) {
        // Scripts of any loaded page can call the bridge, so pages of other sites are ignored.
        String host = activity.pageHost;
        // Accepts the exact host or any subdomain; notfacebook.com fails because the suffix check
        // includes the dot.
        if (host == null || !(host.equals("facebook.com") || host.endsWith(".facebook.com"))) return;

        Document document = Jsoup.parse(html);
        Elements elementsWithSrc = document.select("[src]");
        for (Element element : elementsWithSrc) {
            if (element.tagName().equals("video")) {
                // abs:src resolves against the document's base URI, and the parse gets none, so a
                // relative src can come back empty and is dropped below.
                String videoUrl = element.attr("abs:src");

                if (videoUrl != null && videoUrl.length() > 3) {
                    activity.setVideoUrl(videoUrl);
                }
            }

        }
    }
}
