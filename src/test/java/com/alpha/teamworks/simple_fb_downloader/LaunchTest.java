package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsPagerWebViewAndMenuAndIntroOnlyOnFirstStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FBD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertNotNull(activity.webView);
        assertSame(activity.webViewPlaceholder, activity.webView.getParent());
        assertEquals("https://www.facebook.com/?sk=nf", shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity.topLayout, activity.floatingActionMenu.getParent());

        assertTrue(introStarted(100));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(introStarted(10));
    }

    private static boolean introStarted(int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(IntroActivity.class.getName())) return true;
            }
        }
        return false;
    }
}
