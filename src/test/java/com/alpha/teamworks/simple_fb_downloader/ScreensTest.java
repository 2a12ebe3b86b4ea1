/*
 * Drives whole screens under Robolectric: the downloaded-videos list reads files from the public
 * Movies folder and plays the tapped one, the intro and help screens show their text, and
 * MultiTouchListener moves a view by a drag. The first two tests build each activity through
 * setup(), so its views exist before they are looked up. The drag test uses the shared activity
 * field only as a context.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alpha.teamworks.simple_fb_downloader.main.DownloadedVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class ScreensTest extends AppTest {

    @Test
    public void downloadedVideosAreListedAndTheTappedOnePlays() throws Exception {
        // The screen lists this folder. The files are created empty, so only their names count.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Facebook Video");
        folder.mkdirs();
        new File(folder, "a.mp4").createNewFile();
        new File(folder, "b.mp4").createNewFile();
        DownloadedVideoActivity screen = Robolectric.buildActivity(DownloadedVideoActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.downloadedVideoList);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        VideoView video = (VideoView) screen.findViewById(R.id.downloadedVideoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The tapped entry must be played from its file URI, and START shows playback was begun,
        // not only set up.
        assertEquals(Uri.fromFile(new File(folder, "b.mp4")).toString(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void introAndHelpShowTheirText() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intro_text), shownText(IntroActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_text), shownText(HelpActivity.class));
    }

    private static String shownText(Class<? extends Activity> screenClass) {
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        // Expects a TextView as the first child of the content view; any other layout fails here
        // with a ClassCastException.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void multiTouchListenerMovesAViewByTheDrag() {
        start();
        RelativeLayout layout = new RelativeLayout(activity);
        View view = new View(activity);
        // RelativeLayout params are needed because the drag is read back from their margins.
        layout.addView(view, new RelativeLayout.LayoutParams(50, 50));
        view.setOnTouchListener(new MultiTouchListener(activity));
        // Down at (10,10), then a move to (110,60): a drag of 100 across and 50 down, added to
        // margins that start at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 60, 0));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(100, params.leftMargin);
        assertEquals(50, params.topMargin);
    }
}
