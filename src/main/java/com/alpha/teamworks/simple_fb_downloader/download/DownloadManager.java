/*
 * Downloads a URL to a file in a public storage directory on a background thread per request, and
 * reports progress through a cursor shaped like the platform download manager's. enqueue builds a
 * Download, registers it under a fresh id and starts its thread. The worker thread writes bytes,
 * total and status into volatile fields, and query reads them under the manager's lock. remove
 * unregisters the id, interrupts the thread and deletes the file. A caller polls query with
 * setFilterById until the status is successful or failed, and calls remove to cancel.
 */
package com.alpha.teamworks.simple_fb_downloader.download;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own download manager for devices below API 16. Each download runs on its own thread
 * and writes straight into its public directory, which the caller creates. Columns and status
 * codes match the platform's.
 */
public class DownloadManager {
    /**
     * Column names and status values are the ones the platform's cursor uses, so polling code can
     * read either manager's cursor the same way.
     */
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * Maps each id to its live download; every access goes through the synchronized methods,
     * because the map is shared with callers on other threads.
     */
    private final Map<Long, Download> downloads = new HashMap<>();
    /**
     * Ids start at 1, so a Query whose id was never set (0) matches no download and gives an empty
     * cursor.
     */
    private long nextId = 1;

    /**
     * The resolver and package name match the platform's constructor. Nothing is stored in a
     * provider: the state lives in this object.
     */
    public DownloadManager(ContentResolver resolver, String packageName) {
    }

    /**
     * The thread is created before the id is assigned but started only after the map holds the
     * download, so a query with the returned id always finds it. For example, the first request
     * gets id 1 and the counter moves to 2.
     */
    public synchronized long enqueue(Request request) {
        final Download download = new Download();
        // The directory must already exist; nothing here creates it, and the worker's
        // FileOutputStream fails if it is missing.
        download.file = new File(Environment.getExternalStoragePublicDirectory(request.dirType), request.subPath);
        download.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download.run(request.uri);
            }
        });
        // Post-increment hands out the current value and advances the counter, so ids are never
        // reused while this object lives.
        long id = nextId++;
        downloads.put(id, download);
        download.thread.start();
        return id;
    }

    /**
     * One row for the filtered id with its bytes so far, total size (-1 while unknown) and status.
     * An unknown or removed id gives no row.
     */
    public synchronized Cursor query(Query query) {
        // Columns follow the platform order: bytes so far, total size, status.
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS});
        Download download = downloads.get(query.id);
        if (download != null) {
            // The three fields are volatile, so each value is current, but they are read one after
            // another and may come from different moments of the transfer.
            cursor.addRow(new Object[]{download.bytes, download.total, download.status});
        }
        return cursor;
    }

    /**
     * Stops the download and deletes its file.
     */
    public synchronized void remove(long id) {
        // Removing from the map first means later queries for this id return no row, even while
        // the thread is still finishing its current read.
        Download download = downloads.remove(id);
        if (download != null) {
            // Interruption only sets a flag; the copy loop checks it after each read, so the
            // thread stops within one buffer.
            download.thread.interrupt();
            // The file is deleted here and again by the loop when it sees the interrupt, so it is
            // gone whether or not the worker has opened it yet.
            download.file.delete();
        }
    }

    /**
     * One transfer's state. The worker thread writes the volatile fields and query threads read
     * them.
     */
    static class Download {
        File file;
        Thread thread;
        volatile long bytes = 0;
        /**
         * -1 stays until the response headers arrive, and remains -1 when the server sends no
         * content length.
         */
        volatile long total = -1;
        volatile int status = STATUS_PENDING;

        /**
         * Status moves from pending to running once the connection's length is known, then to
         * successful or failed. An interrupted copy returns without changing status, but by then
         * remove has taken it out of the map.
         */
        void run(Uri uri) {
            try {
                URLConnection connection = new URL(uri.toString()).openConnection();
                // URLConnection reports -1 when the length header is absent, so callers must treat
                // -1 as unknown rather than as an empty file.
                total = connection.getContentLength();
                status = STATUS_RUNNING;
                // try-with-resources closes both streams on success, interrupt return or
                // exception, so the file handle is released before any delete takes effect.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked after each read, so a cancel that arrives while the thread is
                        // blocked in read takes effect once that read returns.
                        if (Thread.currentThread().isInterrupted()) {
                            file.delete();
                            return;
                        }
                        out.write(buffer, 0, read);
                        // For example, a 1536-byte body read in one call moves bytes from 0 to
                        // 1536.
                        bytes += read;
                    }
                }
                status = STATUS_SUCCESSFUL;
            } catch (Exception e) {
                e.printStackTrace();
                status = STATUS_FAILED;
            }
        }
    }

    /**
     * Builder for a download. Each setter returns this so calls can be chained; only uri, dirType
     * and subPath are read when the request is enqueued.
     */
    public static class Request {
        Uri uri;
        String dirType, subPath, title;
        boolean showRunningNotification, visibleInDownloadsUi;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            this.dirType = dirType;
            this.subPath = subPath;
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            this.showRunningNotification = show;
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean isVisible) {
            this.visibleInDownloadsUi = isVisible;
            return this;
        }

        public Request setTitle(CharSequence title) {
            // A null title throws here, because toString is called on it.
            this.title = title.toString();
            return this;
        }
    }

    /**
     * Selects one download by id; with no filter set the id stays 0, which never matches an
     * enqueued download.
     */
    public static class Query {
        long id;

        public Query setFilterById(long id) {
            this.id = id;
            return this;
        }
    }
}
