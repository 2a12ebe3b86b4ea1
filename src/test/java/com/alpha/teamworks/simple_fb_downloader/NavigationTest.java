/*
 * Tests the activity's navigation and chrome: the storage permission flow, each floating-menu
 * button, the language-dependent how-to link, dragging the menu, the interstitial counter, the
 * back-button order and the WebChromeClient callbacks. clickMenu finds a menu button by its label
 * and idles afterwards, so the work its click posts has run before the asserts. Tests that need
 * queued intents drain them, because starts accumulate across steps.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alpha.teamworks.simple_fb_downloader.main.DownloadedVideoActivity;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class NavigationTest extends AppTest {
    /**
     * The order matters because the asserts compare arrays element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private void clickMenu(int label) {
        for (int i = 0; i < activity.floatingActionMenu.getChildCount(); i++) {
            View child = activity.floatingActionMenu.getChildAt(i);
            // Buttons are matched by label text, since the menu also holds children that are not
            // FloatingActionButtons.
            if (child instanceof FloatingActionButton && activity.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                idle();
                return;
            }
        }
        // Fails with the label's text if no button carries it.
        fail("no menu button " + activity.getString(label));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idleFor(long millis) {
        // Advances the looper's clock, so tasks posted with a delay run, unlike idle, which only
        // runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void storagePermissionIsAskedForAndExplained() {
        // Built without start, so storage is not granted and onCreate must request it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        android.app.AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        // The request comes with a dialog titled permission_not_granted, which stays up until a
        // result arrives.
        assertEquals(activity.getString(R.string.permission_not_granted), shadowOf(asked).getTitle());
        // Both granted closes the dialog.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(asked.isShowing());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // When the platform says to show a rationale, a denial brings up the explanation dialog
        // instead.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog explained = ShadowDialog.getLatestDialog();
        explained.findViewById(R.id.closeDialog).performClick();
        assertFalse(explained.isShowing());
        // Closing the explanation requests only the write permission again.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // With no rationale allowed, the denial shows the first dialog again.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(asked.isShowing());
        while (nextStarted() != null) ;
        // Dismissing it opens the app's details settings, together with a toast, once the looper
        // runs; earlier starts were drained just above so the next intent is that one.
        asked.dismiss();
        idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" plus this app's package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(activity.getString(R.string.enable_storage_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuButtonsOpenPagesUrlsAndScreens() throws Exception {
        start();
        clickMenu(R.string.download_list);
        assertEquals(1, activity.viewPager.getCurrentItem());

        clickMenu(R.string.load_url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_url)).setText("example.com");
        dialog.findViewById(R.id.button_load_url).performClick();
        // The load runs after a delay, so the clock is advanced before checking the dialog, page
        // and URL.
        idleFor(500);
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("http://example.com", shadowOf(activity.webView).getLastLoadedUrl());
        clickMenu(R.string.load_url);
        // An empty field shows url_not_valid instead of loading.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_load_url).performClick();
        assertEquals(activity.getString(R.string.url_not_valid), ShadowToast.getTextOfLatestToast());
        clickMenu(R.string.load_url);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_no).performClick();
        assertFalse(dialog.isShowing());

        clickMenu(R.string.news_feed);
        // The feed also loads after a delay.
        idleFor(500);
        assertEquals("https://www.facebook.com/?sk=nf", shadowOf(activity.webView).getLastLoadedUrl());

        clickMenu(R.string.downloaded_videos);
        assertTrue(started(DownloadedVideoActivity.class));
        clickMenu(R.string.help);
        assertTrue(started(HelpActivity.class));
        clickMenu(R.string.share);
        // Share starts a chooser wrapping a text intent.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_fb_downloader), chooser.getStringExtra(Intent.EXTRA_TITLE));
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text joins the app name and the pitch with ".\n" and ends with the store link
        // for this package.
        assertEquals(activity.getString(R.string.app_name) + ".\n" + activity.getString(R.string.download_it_for_free)
                + ".\nhttps://play.google.com/store/apps/details?id=com.alpha.teamworks.simple_fb_downloader", text);
    }

    @Test
    public void howToPageFollowsTheLanguage() {
        start();
        clickMenu(R.string.how_to_load_url);
        // The default locale opens one page; Arabic opens the other.
        assertEquals("https://sites.google.com/view/howtouseit2", nextStarted().getDataString());
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            clickMenu(R.string.how_to_load_url);
        } finally {
            // Restored in finally so the locale change cannot leak into later tests.
            Locale.setDefault(locale);
        }
        assertEquals("https://sites.google.com/view/howtouseit", nextStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void moveHandleDragsTheMenuInsideTheMargins() {
        start();
        View handle = activity.floatingActionMenu.findViewById(R.id.menu_item_move);
        // Touching the handle shows the hold_this toast.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(activity.getString(R.string.hold_this), ShadowToast.getTextOfLatestToast());
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        idleFor(100);
        // Moving from (100, 100) to (150, 120) shifts the menu by (50, 20), and it ends at x 50, y
        // 20.
        assertEquals(50f, activity.floatingActionMenu.getX(), 0f);
        assertEquals(20f, activity.floatingActionMenu.getY(), 0f);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 120, 0));
        idleFor(100);
        // A move to x 10 would shift the menu 90 to the left, past the margin, so x stays at 50
        // instead of being clamped.
        assertEquals(50f, activity.floatingActionMenu.getX(), 0f);
    }

    @Test
    public void everyTwelfthNavigationShowsTheInterstitialThenItsPage() {
        start();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A count of 11 makes the next navigation the twelfth.
        preferences.edit().putInt("interstitialCount", 11).commit();
        clickMenu(R.string.download_list);
        // The interstitial resets the count to 0, and the navigation it delayed still reaches the
        // list page.
        assertEquals(0, preferences.getInt("interstitialCount", -1));
        assertEquals(1, activity.viewPager.getCurrentItem());

        preferences.edit().putInt("interstitialCount", 11).commit();
        // The list's back control is the first child of the list's parent.
        View listBack = ((ViewGroup) activity.findViewById(R.id.downloadlistView).getParent()).getChildAt(0);
        listBack.performClick();
        idle();
        // The back control is a counted navigation too: it also resets the count and returns to
        // page 0.
        assertEquals(0, preferences.getInt("interstitialCount", -1));
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backLeavesTheListThenGoesBackInTheWebViewThenFinishes() {
        start();
        activity.viewPager.setCurrentItem(1);
        // From the list, back returns to the web page instead of finishing.
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        shadowOf(activity.webView).pushEntryToHistory("https://www.facebook.com/?sk=nf");
        shadowOf(activity.webView).pushEntryToHistory("https://www.facebook.com/friends");
        activity.onBackPressed();
        // With history present, back calls goBack once and keeps the activity open.
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Once the WebView has nothing to go back to, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chromeShowsProgressFullscreenViewsAndNewWindows() {
        start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onProgressChanged(activity.webView, 100);
        // Progress 100 hides the bar and any lower value shows it again, so each new page load
        // brings it back.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(activity.webView, 10);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        View video = new View(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        chrome.onShowCustomView(video, callback);
        // A fullscreen view is wrapped in a black FrameLayout added to the content view.
        FrameLayout frame = (FrameLayout) video.getParent();
        assertSame(content, frame.getParent());
        assertEquals(Color.BLACK, ((ColorDrawable) frame.getBackground()).getColor());
        chrome.onShowCustomView(new View(activity), callback);
        // While one view is shown, a second is refused at once through its callback, so the count
        // becomes 1.
        assertEquals(1, hidden[0]);
        chrome.onHideCustomView();
        // Hiding calls the callback for the shown view and puts topLayout back into the content
        // view, visible.
        assertEquals(2, hidden[0]);
        assertSame(content, activity.topLayout.getParent());
        assertEquals(View.VISIBLE, activity.topLayout.getVisibility());

        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = activity.webView.new WebViewTransport();
        // A new-window request is accepted by handing back a WebView through the transport in the
        // message.
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message));
        assertNotNull(((WebView.WebViewTransport) message.obj).getWebView());
    }
}
