/*
 * Tests the download list page: what its rows show, the delete dialog, playing a row, and
 * downloads through the platform manager and the app's own manager. PlatformDownloads replaces the
 * platform manager with a shadow whose request state the test sets by hand, so the list's polling
 * reads the values the test chooses. showList adds entries to the activity, then tells it the
 * pager is idle so the page is built from them. The same served body is reused as the content to
 * download.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadStructure;
import com.alpha.teamworks.simple_fb_downloader.main.DownloadedVideoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public class DownloadListTest extends AppTest {

    /**
     * The platform's download manager as the app sees it: the size is -1 until known, and query,
     * a content-provider call there, takes a moment and answers from the request's current state.
     */
    @Implements(android.app.DownloadManager.class)
    public static class PlatformDownloads extends ShadowDownloadManager {
        /**
         * Static and never reset, so tests compare readings taken before and after a wait instead
         * of absolute counts.
         */
        static final AtomicInteger queries = new AtomicInteger();

        @Implementation
        protected long enqueue(android.app.DownloadManager.Request request) {
            // The shadow hands out ids from 0 in order, which is why the test reads requests 0, 1
            // and 2.
            long id = super.enqueue(request);
            // A size of -1 makes the first polls see an unknown total, as the platform reports
            // before the server answers.
            request(id).setTotalSize(-1);
            return id;
        }

        @Implementation
        protected Cursor query(android.app.DownloadManager.Query query) {
            queries.incrementAndGet();
            // A short pause per query keeps the poll loop from spinning and mimics the cost of the
            // real provider call.
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(2));
            MatrixCursor cursor = new MatrixCursor(new String[]{android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES, android.app.DownloadManager.COLUMN_STATUS});
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                // A removed request gives no row, so a poller sees a cancelled download as an
                // empty cursor.
                if (getRequest(id) != null) {
                    cursor.addRow(new Object[]{request(id).getBytesSoFar(), request(id).getTotalSize(), request(id).getStatus()});
                }
            }
            return cursor;
        }

        ShadowRequest request(long id) {
            return Shadow.extract(getRequest(id));
        }
    }

    private ListView list;

    private void showList(DownloadStructure... entries) throws Exception {
        start();
        for (DownloadStructure entry : entries) activity.downloads.add(entry);
        // An idle scroll state is what makes the activity rebuild the list page from the entries
        // just added.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        list = activity.findViewById(R.id.downloadlistView);
    }

    private View row(int position) {
        // Passing null as the recycled view forces a fresh row, so each call reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowExtensionAndSizeAndDeleteAsksFirst() throws Exception {
        // Size "1536" shows as 1.5 KiB, "n/a" and null both show "unknown", and only the entry
        // flagged true gets a play button.
        showList(new DownloadStructure(url("/clip.mp4"), "clip.mp4", "1536", true),
                new DownloadStructure(url("/report.pdf"), "report.pdf", "n/a", false),
                new DownloadStructure(url("/notes.txt"), "notes.txt", null, false));
        assertEquals("mp4", text(row(0), R.id.mimiType));
        assertEquals("1.5 KiB", text(row(0), R.id.size));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.playButton).getVisibility());
        assertEquals("pdf", text(row(1), R.id.mimiType));
        assertEquals("unknown", text(row(1), R.id.size));
        assertEquals(View.GONE, row(1).findViewById(R.id.playButton).getVisibility());
        // Reusing the pdf row for the mp4 entry checks that a recycled row has its play button
        // shown again, not left hidden.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, row(1), list).findViewById(R.id.playButton).getVisibility());
        assertEquals("unknown", text(row(2), R.id.size));

        View report = row(1);
        report.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        report.findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the pdf row is gone and the txt entry moves up to position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("txt", text(row(1), R.id.mimiType));
    }

    @Test
    public void playShowsTheVideoViewPlayingTheRowsUrl() throws Exception {
        showList(new DownloadStructure(url("/clip.mp4"), "clip.mp4", "1536", true));
        row(0).findViewById(R.id.playButton).performClick();
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(url("/clip.mp4"), shadow.getVideoURIString());
        // The view starts playing only once it is prepared, so the prepared callback is fired by
        // hand.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    /**
     * The shadow lets the test drive each request's progress and status while the app polls on its
     * own thread.
     */
    @Test
    @Config(shadows = PlatformDownloads.class)
    public void downloadSavesUnderMoviesAndTracksSuccessFailureAndCancel() throws Exception {
        showList(new DownloadStructure(url("/clip.mp4"), "clip.mp4", "1536", true),
                new DownloadStructure(url("/report.pdf"), "report.pdf", "1536", false),
                new DownloadStructure(url("/notes.txt"), "notes.txt", "1536", false));
        PlatformDownloads downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        LinearLayout rows = activity.findViewById(R.id.downloadScrollView);

        row(0).findViewById(R.id.download).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Facebook Video/clip.mp4");
        // The destination is the public Movies directory plus "Facebook Video/" plus the entry's
        // file name.
        assertEquals(saved.getPath(), downloads.request(0).getDestination().getPath());
        View success = rows.getChildAt(0);
        downloads.request(0).setTotalSize(200);
        downloads.request(0).setBytesSoFar(50);
        downloads.request(0).setStatus(android.app.DownloadManager.STATUS_RUNNING);
        // 50 of 200 bytes is 25 percent, which proves the bar is set from bytes so far over total
        // size.
        waitFor(() -> ((ProgressBar) success.findViewById(R.id.downloadProgressBar)).getProgress() == 25);
        downloads.request(0).setBytesSoFar(200);
        downloads.request(0).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> success.getVisibility() == View.GONE && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Drains any starts already recorded, so the assert below only sees the activity opened by
        // the dialog's button.
        started(DownloadedVideoActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(started(DownloadedVideoActivity.class));

        row(1).findViewById(R.id.download).performClick();
        View failure = rows.getChildAt(1);
        downloads.request(1).setStatus(android.app.DownloadManager.STATUS_FAILED);
        // A failed status hides the row and shows a toast instead of the completion dialog.
        waitFor(() -> failure.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        row(2).findViewById(R.id.download).performClick();
        View cancelled = rows.getChildAt(2);
        // Lets polling of the third download begin before it is cancelled.
        Thread.sleep(50);
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, cancelled.getVisibility());
        // Cancelling removes the request from the manager, not only its row.
        assertNull(downloads.getRequest(2));
        Thread.sleep(100);
        // After letting any query already under way finish, the count must stay the same over the
        // next 200 ms, proving that polling stopped.
        int polls = PlatformDownloads.queries.get();
        Thread.sleep(200);
        assertEquals(polls, PlatformDownloads.queries.get());
    }

    @Test
    public void belowApi16TheAppsOwnManagerSavesTheServedFile() throws Exception {
        showList(new DownloadStructure(url("/clip.mp4"), "clip.mp4", "1536", true));
        // Lowering SDK_INT to 15 makes the click choose the app's own manager, which downloads
        // from the local server for real.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            row(0).findViewById(R.id.download).performClick();
        } finally {
            // Restored in finally so a failing click cannot leave later tests thinking they run on
            // API 15.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Facebook Video/clip.mp4");
        // The file must hold exactly the served 1536 bytes.
        assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
    }
}
