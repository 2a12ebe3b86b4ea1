/*
 * Binds a list of DownloadStructure entries to rows that show the file extension and size and
 * offer download, delete and, for media, play. A download goes from startDownload to the
 * trackDownload overload that matches the manager used: the system download service from Jelly
 * Bean on, and this package's DownloadManager before it. trackDownload adds a progress row to the
 * activity's downloadScrollView and starts a thread that polls the download's status. It posts
 * each result to the UI thread until the download succeeds, fails or is cancelled. Success shows a
 * completion dialog, which the dialogShowing flag limits to one at a time. Delete asks first, then
 * lets the DialogFragment remove the entry and reload the list.
 */
package com.alpha.teamworks.simple_fb_downloader.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alpha.teamworks.simple_fb_downloader.DialogFragment;
import com.alpha.teamworks.simple_fb_downloader.MainActivity;
import com.alpha.teamworks.simple_fb_downloader.R;
import com.alpha.teamworks.simple_fb_downloader.main.DownloadedVideoActivity;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends ArrayAdapter {

    MainActivity activity;
    ArrayList<DownloadStructure> downloads;
    VideoView videoView;
    /**
     * True while a completion dialog is up; each of its buttons and its cancel listener reset it,
     * so downloads finishing together do not stack dialogs.
     */
    boolean dialogShowing = false;
    /**
     * Delete goes through this fragment, which removes the entry and reloads the list.
     */
    DialogFragment dialogFragment;

    public DownloadListAdapter(DialogFragment dialogFragment, MainActivity activity, ArrayList<DownloadStructure> downloads, VideoView videoView) {
        super(activity, R.layout.download_list_detail, downloads);
        this.activity = activity;
        this.downloads = downloads;
        this.videoView = videoView;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ViewHolder will buffer the assess to the individual fields of the row
        // layout


        final ViewHolder holder;
        // Recycle existing view if passed as parameter
        // This will save memory and time on Android
        // This only works if the base layout for all classes are the same
        View rowView = convertView;
        // Inflates a row and builds its holder only when none is recycled; a recycled row brings
        // its holder back from its tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.download_list_detail,
                    parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final DownloadStructure structure = downloads.get(position);

        final String name = structure.fileName;
        // Math.max keeps the end index at 0 when lastIndexOf returns -1; with a '.', the base is
        // everything before the last one, so "clip.final.mp4" gives "clip.final".
        final String baseName = name.substring(0, Math.max(0, name.lastIndexOf('.')));
        // The extension is the text after the last '.', so "clip.mp4" gives "mp4". A name without
        // '.' gives the whole name, and an empty base name.
        final String extension = name.substring(name.lastIndexOf('.') + 1, name.length());

        holder.mimeTypeView.setText(extension);

        // Falls back to the "unknown" string when fileSize is missing or not a whole number.
        String size = activity.getString(R.string.unknown);
        try {
            // For example, "1536" becomes "1.5 KiB"; trim lets surrounding spaces through, and a
            // null fileSize throws NullPointerException, which is caught like a bad number.
            size = humanReadableByteCount(Long.parseLong(structure.fileSize.trim()), false);
        } catch (NumberFormatException | NullPointerException e) {

        }


        holder.sizeView.setText(size);

        final String url = structure.getUrl();
        // A final copy is needed because size is reassigned above, and the anonymous listener can
        // only capture an effectively final local.
        final String sizeString = size;
        // Listeners are set again on every bind, so a recycled row never keeps the actions of the
        // entry it showed before.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // Saves the file as baseName.extension in the
                                                         // Movies/Facebook Video folder.
                                                         startDownload(url, baseName, extension, sizeString);

                                                     }
                                                 }

        );
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                                       dialog.setCancelable(true);
                                                       dialog.setTitle(activity.getString(R.string.delete));
                                                       dialog.setMessage(R.string.are_you_sure);
                                                       dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialogInterface, int i) {
                                                               // Position is the one captured when this row was
                                                               // bound; the list is then rebuilt from the
                                                               // fragment's view.
                                                               dialogFragment.deleteDownloadItem(position);
                                                               dialogFragment.loadDownloads(dialogFragment.getView());
                                                           }
                                                       });
                                                       dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialogInterface, int i) {

                                                           }
                                                       });
                                                       dialog.show();


                                                   }
                                               }

        );
        if (structure.isMedia()) {
            // A recycled row may come from a file entry, whose play button was hidden.
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         playVideo(videoView, structure.getUrl());
                                                     }
                                                 }

            );
        } else
            holder.playButton.setVisibility(View.GONE);


        return rowView;
    }

    /**
     * Shows the adapter's video view, attaches a media controller anchored to the given view and
     * loads the URL. The only caller passes the field itself, so videoView and this.videoView are
     * the same view there.
     */
    private void playVideo(VideoView videoView, String videoUrl) {

        this.videoView.setVisibility(View.VISIBLE);

        try {

            MediaController mediaController = new MediaController(videoView.getContext());

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Keeps the controls on screen for 6000 ms.
                    mediaController.show(6000);
                }
            });
            mediaController.setMediaPlayer(videoView);

            mediaController.setAnchorView(videoView);

            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mediaController);
            // setVideoURI prepares the media asynchronously, so playback is started from the
            // prepared listener rather than here.
            videoView.setVideoURI(video);

            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    DownloadListAdapter.this.videoView.start();
                }
            });
        } catch (Exception e) {
            // On any failure the stack trace is printed and the video view stays visible.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row's child views once per inflated row; getView stores the holder as the row's
     * tag so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView mimeTypeView;
        TextView sizeView;
        Button downloadButton;
        Button deleteButton;
        Button playButton;

        ViewHolder(View view) {
            mimeTypeView = view
                    .findViewById(R.id.mimiType);
            downloadButton = view.findViewById(R.id.download);

            deleteButton = view.findViewById(R.id.deleteButton);
            playButton = view.findViewById(R.id.playButton);
            sizeView = view.findViewById(R.id.size);
        }
    }

    /**
     * Formats a byte count with one decimal and a unit prefix, in powers of 1000 when si is true
     * and 1024 otherwise. The exponent is floor(log(bytes) / log(unit)): for 1536 bytes in binary,
     * exp is 1, giving 1536 / 1024 = "1.5 KiB", and with si it is "1.5 kB". Counts below the unit,
     * negatives included, come back as plain bytes such as "512 B". String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // charAt(exp - 1) maps exp 1 to K and up to exp 6 to E; a long stays below both 1024^7 and
        // 1000^7, so exp never exceeds 6.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Makes sure the target folder exists, then enqueues the URL and hands the download ID to the
     * matching trackDownload overload.
     */
    void startDownload(String baseUrl, final String baseName, final String extension, final String sizeString) {
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + "Facebook Video");

        // mkdirs also creates the Movies directory when it does not exist yet.
        if (!file.exists()) {
            if (file.mkdirs()) {
                file.setWritable(true);
            }
        }

        // Applied to a folder that already existed as well as to one just made.
        file.setWritable(true);

        // Below Jelly Bean, this package's DownloadManager is built on the content resolver; from
        // Jelly Bean on, the system download service is used. Both save to the same relative path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(baseUrl));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "Facebook Video" + "/" + baseName + "." + extension);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(baseName);
            DownloadManager downloadManager = new DownloadManager(activity.getContentResolver(), "alpha.teamworks");
            long downloadId = downloadManager.enqueue(request);
            trackDownload(downloadId, downloadManager, baseName, sizeString);
        } else {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(baseUrl));
            request.allowScanningByMediaScanner();
            // Keeps the notification after the download completes.
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "Facebook Video" + "/" + baseName + "." + extension);
            android.app.DownloadManager downloadManager = (android.app.DownloadManager) activity.getSystemService(android.app.Activity.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);
            trackDownload(downloadId, downloadManager, baseName, sizeString);
        }


    }

    /**
     * Tracks a download of this package's DownloadManager: inflates a progress row with a cancel
     * button, appends it to downloadScrollView and starts a polling thread. It touches views
     * directly, so it runs on the UI thread, as the click handler that reaches it does.
     */
    void trackDownload(final long downloadId, final DownloadManager downloadManager, String baseName, final String sizeString) throws CursorIndexOutOfBoundsException {
        final LinearLayout progressContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.progressbar_container, null);
        ImageButton cancelButton = progressContainer.findViewById(R.id.cancel_button);
        final ProgressBar progressBar = progressContainer.findViewById(R.id.downloadProgressBar);
        LinearLayout linearLayout = activity.findViewById(R.id.downloadScrollView);

        linearLayout.addView(progressContainer);
        // Tints the progress drawable red.
        progressBar.getProgressDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);


        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A one-element array lets the anonymous runnables clear the flag; the loop stops
                // once it is false or the thread is interrupted.
                final boolean[] downloading = {true};
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);

                while (!Thread.currentThread().isInterrupted() && downloading[0]) {
                    // Each pass opens a new cursor for this download and closes it at the end of
                    // the pass.
                    Cursor cursor = downloadManager.query(q);
                    // If the query finds no row, reading a column throws
                    // CursorIndexOutOfBoundsException, which the catch below logs before the next
                    // pass.
                    cursor.moveToFirst();
                    try {
                        long bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // Clears the flag on the polling thread as well, so the loop ends after
                        // this pass without waiting for the UI runnable.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {

                            downloading[0] = false;
                        }


                        // Percent done: 2,500,000 of 10,000,000 bytes gives 25.
                        final long dl_progress = bytes_downloaded * 100l / bytes_total;


                        activity.runOnUiThread(new Runnable() {
                            // Read while the runnable is built, on the polling thread, so the
                            // value comes from this pass's cursor before it is closed below.
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                            @Override
                            public void run() {

                                if (status == DownloadManager.STATUS_FAILED) {
                                    progressContainer.setVisibility(View.GONE);

                                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show();
                                    downloading[0] = false;
                                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    progressContainer.setVisibility(View.GONE);
                                    // The code is already on the UI thread here, where
                                    // runOnUiThread runs the action at once.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showDownloadCompleteDialog();

                                        }
                                    });

                                    downloading[0] = false;

                                } else
                                    progressBar.setProgress((int) dl_progress);
                            }
                        });
                    } catch (CursorIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    }
                    cursor.close();


                }
            }
        });
        thread.start();
        // Cancel interrupts the polling thread, removes the download from its manager and hides
        // the row.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thread.interrupt();
                downloadManager.remove(downloadId);
                progressContainer.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Same flow for the system DownloadManager, except the polling thread never checks the status
     * itself. After success the loop keeps polling until the UI runnable has cleared the flag.
     */
    void trackDownload(final long downloadId, final android.app.DownloadManager downloadManager, String baseName, final String sizeString) throws CursorIndexOutOfBoundsException {
        final LinearLayout progressContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.progressbar_container, null);
        ImageButton cancelButton = progressContainer.findViewById(R.id.cancel_button);
        final ProgressBar progressBar = progressContainer.findViewById(R.id.downloadProgressBar);
        LinearLayout linearLayout = activity.findViewById(R.id.downloadScrollView);

        linearLayout.addView(progressContainer);
        progressBar.getProgressDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);


        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final boolean[] downloading = {true};
                android.app.DownloadManager.Query q = new android.app.DownloadManager.Query();
                q.setFilterById(downloadId);

                while (!Thread.currentThread().isInterrupted() && downloading[0]) {
                    Cursor cursor = downloadManager.query(q);
                    cursor.moveToFirst();
                    try {
                        long bytes_downloaded = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long bytes_total = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        final long dl_progress = bytes_downloaded * 100l / bytes_total;


                        activity.runOnUiThread(new Runnable() {
                            int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));

                            @Override
                            public void run() {

                                if (status == android.app.DownloadManager.STATUS_FAILED) {
                                    progressContainer.setVisibility(View.GONE);

                                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show();
                                    downloading[0] = false;

                                } else if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                                    progressContainer.setVisibility(View.GONE);
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showDownloadCompleteDialog();

                                        }
                                    });

                                    downloading[0] = false;
                                    // Returning here skips the progress update below, which would
                                    // otherwise run on the hidden row.
                                    return;

                                }
                                progressBar.setProgress((int) dl_progress);
                            }
                        });
                    } catch (CursorIndexOutOfBoundsException e1) {
                        e1.printStackTrace();
                    }
                    cursor.close();


                }
            }
        });
        thread.start();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thread.interrupt();
                // The system DownloadManager's remove cancels the download and deletes any partly
                // downloaded file.
                downloadManager.remove(downloadId);
                progressContainer.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Shows the completion dialog unless the activity is finishing or one is already showing; its
     * positive button opens DownloadedVideoActivity.
     */
    void showDownloadCompleteDialog() {

        if (!activity.isFinishing() && !dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.download_completed);
            builder.setMessage(R.string.download_successfully_completed);
            builder.setCancelable(true);
            builder.setIcon(R.drawable.download_it);
            builder.setPositiveButton(R.string.downloads, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogShowing = false;
                    activity.startActivity(new Intent(activity, DownloadedVideoActivity.class));
                }
            });
            builder.setNeutralButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.e("dialogInterface", i + "");
                    dialogShowing = false;
                    // cancel also fires the cancel listener below, which resets the flag again.
                    dialogInterface.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
            builder.show();
        }

    }
}
