/*
 * Unit checks on the app's pure rules: which extensions FileType accepts, how byte counts are
 * printed, how DownloadStructure is parcelled and compared, and how file names and Facebook URL
 * kinds are read from URLs. Each test builds its objects directly. Only the last needs an
 * activity, and it is built with get() alone, so onCreate has not run.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadListAdapter;
import com.alpha.teamworks.simple_fb_downloader.download.DownloadStructure;
import com.alpha.teamworks.simple_fb_downloader.download.FileType;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

    @Test
    public void fileTypesMatchExactExtensionsOnly() {
        FileType fileType = new FileType();
        assertTrue(fileType.isMedia("mp4"));
        // Matching is case-sensitive and takes the bare extension, so upper case or a leading dot
        // fails; null gives false rather than throwing.
        assertFalse(fileType.isMedia("MP4"));
        assertFalse(fileType.isMedia(".mp4"));
        assertFalse(fileType.isMedia("pdf"));
        assertTrue(fileType.isFile("docx"));
        assertFalse(fileType.isFile("mp4"));
        assertFalse(fileType.isFile(null));
    }

    @Test
    public void byteCountsReadInBinaryAndSiUnits() {
        assertEquals("512 B", DownloadListAdapter.humanReadableByteCount(512, false));
        // Binary units divide by 1024, so 1536 / 1024 = 1.5 gives 1.5 KiB; SI divides by 1000, so
        // 1500 gives 1.5 kB; below one unit the raw count stays in B.
        assertEquals("1.5 KiB", DownloadListAdapter.humanReadableByteCount(1536, false));
        assertEquals("1.5 kB", DownloadListAdapter.humanReadableByteCount(1500, true));
        // Long.MAX_VALUE is 2^63 - 1, just under 2^63 / 2^60 = 8 EiB, so it rounds to 8.0 EiB
        // without overflowing.
        assertEquals("8.0 EiB", DownloadListAdapter.humanReadableByteCount(Long.MAX_VALUE, false));
    }

    @Test
    public void downloadStructureSurvivesAParcelAndEqualsByUrl() {
        DownloadStructure clip = new DownloadStructure("http://h/clip.mp4", "clip.mp4", "1536", true);
        Parcel parcel = Parcel.obtain();
        clip.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads the fields in the order writeToParcel
        // wrote them.
        parcel.setDataPosition(0);
        DownloadStructure copy = DownloadStructure.CREATOR.createFromParcel(parcel);
        assertEquals("http://h/clip.mp4", copy.getUrl());
        assertEquals("clip.mp4", copy.getFileName());
        assertEquals("1536", copy.getFileSize());
        assertTrue(copy.isMedia());
        // Equality goes by URL alone: a different name, a null size and a false media flag still
        // compare equal, while another URL does not.
        assertEquals(clip, new DownloadStructure("http://h/clip.mp4", "other.mp4", null, false));
        assertNotEquals(clip, new DownloadStructure("http://h/clip2.mp4", "clip.mp4", "1536", true));
    }

    @Test
    public void fileNamesAndKindsComeFromUrls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AutoDownloadDetector detector = new AutoDownloadDetector(activity, null);
        // Each pair is a URL and its expected name: the last path segment, with the query dropped
        // and inner dots kept, or an empty string for a path with no extension or for text that is
        // not a URL.
        for (String[] urlAndName : new String[][]{{"https://h/v/clip.part.mp4?x=1", "clip.part.mp4"},
                {"https://m.facebook.com/feedtracking", ""}, {"not a url", ""}}) {
            assertEquals(urlAndName[1], detector.getFileNameFromUrl(urlAndName[0]));
            // The detector and the activity must give the same name in every case.
            assertEquals(urlAndName[1], activity.getFileNameFromUrl(urlAndName[0]));
        }
        // A video comes from an fbcdn host and a file from an l.facebook.com link; a plain
        // m.facebook.com page counts as neither.
        assertTrue(activity.isUrlFacebookVideo("https://video-fra3-1.xx.fbcdn.net/v/t42/abc?oh=1"));
        assertTrue(activity.isUrlFacebookFile("https://l.facebook.com/l.php?u=x"));
        assertFalse(activity.isUrlFacebookVideo("https://m.facebook.com/home.php"));
        assertFalse(activity.isUrlFacebookFile("https://m.facebook.com/home.php"));
    }
}
