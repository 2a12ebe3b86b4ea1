/*
 * Checks how loads in the web view become download entries. Resources and downloads reported to
 * the WebViewClient and DownloadListener, and HTML sent back through the HTMLOUT JavaScript
 * bridge, are checked in the background and added to activity.downloads newest first, with a toast
 * and a notice view. The work runs off the main thread, so each step waits for its result through
 * waitFor before asserting. Where nothing should change, a step sleeps and calls idle instead.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadStructure;
import com.alpha.teamworks.simple_fb_downloader.download.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpottingTest extends AppTest {

    @Test
    public void loadedMediaAndFilesAreSpottedOnceNewestFirstWithANoticeThatHides() throws Exception {
        start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, url("/page"), null);
        // Starting a page load shows the loading toast before any entry appears.
        assertEquals(activity.getString(R.string.waite_while_loading), ShadowToast.getTextOfLatestToast());

        client.onLoadResource(activity.webView, url("/v/clip.mp4"));
        waitForNewest(1, "clip.mp4");
        // An .mp4 is entered as media, with its size held as text.
        assertEntry(0, "clip.mp4", "1536", true);
        View notice = activity.findViewById(R.id.downloadText);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.you_can_download_video), ShadowToast.getTextOfLatestToast());

        client.onLoadResource(activity.webView, url("/docs/report.pdf"));
        waitForNewest(2, "report.pdf");
        // A .pdf goes in as a file, not media, and gets its own toast.
        assertEntry(0, "report.pdf", "1536", false);
        assertEquals(activity.getString(R.string.File_Ready_For_Download), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url("/nolength/notes.txt"), "", "", "text/plain", -1);
        waitForNewest(3, "notes.txt");
        // An entry made through the download listener under this path has a null size; older
        // entries move down, so clip.mp4 is now at 2.
        assertEntry(0, "notes.txt", null, false);
        assertEntry(2, "clip.mp4", "1536", true);

        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url("/"), "", "", "text/html", -1);
        // A bare "/" still gets an entry, with an empty name, and its row shows an empty type
        // text.
        waitForNewest(4, "");
        activity.onPageScrollStateChanged(0);
        ListView list = activity.findViewById(R.id.downloadlistView);
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mimiType)).getText().toString());

        // Loading clip.mp4 again adds nothing, because an entry with an equal URL is already
        // listed; the sleep gives the background check time to finish.
        client.onLoadResource(activity.webView, url("/v/clip.mp4"));
        Thread.sleep(500);
        idle();
        assertEquals(4, activity.downloads.size());
        // The notice hides by itself once shown.
        waitFor(() -> notice.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void feedTrackingSendsThePageHtmlWhoseAbsoluteVideoSourcesAreSpotted() throws Exception {
        start();
        assertFalse(activity.webView.getSettings().getAllowFileAccess());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("HTMLOUT");
        client.onPageStarted(activity.webView, url("/page"), null);
        // Before any feedtracking load, HTML passed to the bridge yields no entry even with an
        // absolute video source.
        bridge.processHTML("<html><body><video src='" + url("/other/movie.mp4") + "'></video></body></html>", true);
        Thread.sleep(300);
        idle();
        assertTrue(activity.downloads.isEmpty());

        client.onPageStarted(activity.webView, "https://m.facebook.com/", null);
        // A feedtracking resource on the Facebook page makes the activity load a javascript: URL
        // that hands the page's outerHTML back to processHTML.
        client.onLoadResource(activity.webView, "https://m.facebook.com/feedtracking?a=1");
        assertEquals("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML , true);", shadowOf(activity.webView).getLastLoadedUrl());

        // Only the absolute video src is entered. The relative video src and the img src are
        // skipped even though both end in .mp4, and the later sleep confirms no more arrive.
        bridge.processHTML("<html><body><video src='/relative/skip.mp4'></video><img src='" + url("/pic.mp4")
                + "'><video src='" + url("/feed/movie.mp4") + "'></video></body></html>", true);
        waitForNewest(1, "movie.mp4");
        Thread.sleep(300);
        idle();
        assertEquals(1, activity.downloads.size());
        assertEntry(0, "movie.mp4", "1536", true);
    }

    /** doInBackground adds at the end; onPostExecute shows the notice and puts the newest first. */
    private void waitForNewest(int size, String name) throws Exception {
        // Requiring the notice to be visible keeps the wait going until onPostExecute has run.
        waitFor(() -> activity.downloads.size() == size && activity.downloads.get(0).getFileName().equals(name)
                && activity.findViewById(R.id.downloadText).getVisibility() == View.VISIBLE);
    }

    /**
     * Position 0 is the newest entry. A null size means the entry must have no size at all, and
     * the URL must end in the name it was taken from.
     */
    private void assertEntry(int position, String name, String size, boolean media) {
        DownloadStructure entry = activity.downloads.get(position);
        assertEquals(name, entry.getFileName());
        if (size == null) assertNull(entry.getFileSize()); else assertEquals(size, entry.getFileSize());
        assertEquals(media, entry.isMedia());
        assertFalse(entry.getUrl().isEmpty());
        assertTrue(entry.getUrl().endsWith(name));
    }
}
