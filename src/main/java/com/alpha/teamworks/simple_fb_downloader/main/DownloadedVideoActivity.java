/*
 * Lists the files in the public Movies/Facebook Video folder and plays the tapped one in an
 * embedded VideoView. The names array feeds the list adapter and the click handler, so a tapped
 * position maps straight to the file shown in that row. A missing folder gives an empty list, not
 * a crash.
 */
package com.alpha.teamworks.simple_fb_downloader.main;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alpha.teamworks.simple_fb_downloader.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files saved in Movies/Facebook Video and plays the one tapped.
 */
public class DownloadedVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_video);
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Facebook Video");
        // File.list returns null when the folder does not exist or is not a directory; the empty
        // array then keeps the sort and the adapter working.
        final String[] names = folder.list() != null ? folder.list() : new String[0];
        // Sorting in place before handing the array to the adapter keeps the rows in name order
        // and the click positions in step with them.
        Arrays.sort(names);
        final VideoView videoView = findViewById(R.id.downloadedVideoView);
        ListView listView = findViewById(R.id.downloadedVideoList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoView.setVisibility(View.VISIBLE);
                // A fresh controller is attached on each tap, so the controls belong to the
                // current video.
                videoView.setMediaController(new MediaController(DownloadedVideoActivity.this));
                // The URI is rebuilt from the folder and the name on every tap, so a file deleted
                // since the list was built fails in the player, not in the list.
                videoView.setVideoURI(Uri.fromFile(new File(folder, names[position])));
                videoView.start();
            }
        });
    }
}
