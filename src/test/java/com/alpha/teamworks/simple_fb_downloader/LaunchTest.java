/*
 * Checks what a launch builds: the application class, a two-page pager, the WebView in its
 * placeholder on the news feed, the floating menu and a loaded interstitial. It also checks that
 * the intro opens on the first start only.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void startShowsPagerWebViewAndMenuAndIntroOnlyOnFirstStart() throws Exception {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FBD);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertSame(activity.webViewPlaceholder, activity.webView.getParent());
        assertEquals("https://www.facebook.com/?sk=nf", shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity.topLayout, activity.floatingActionMenu.getParent());
        assertTrue(activity.interstitialAd.isLoaded());
        // The intro is opened asynchronously, so the test waits for it instead of checking once.
        waitFor(() -> started(IntroActivity.class));

        start();
        // The second start waits and idles so that a late intro launch would be caught; none may
        // happen, since the first start is remembered.
        Thread.sleep(200);
        idle();
        assertFalse(started(IntroActivity.class));
    }
}
