/*
 * Runs in the background to turn a URL into a download entry: the file name comes from the URL
 * path, the size from the content-length response header, and the media flag from the file
 * extension. The new entry is checked against the list passed to the constructor and appended to
 * it only if no entry equals it. The list is changed in place. doInBackground sets currentDownload
 * and isNewDownload, and onPostExecute reads them on the UI thread to show a notice for six
 * seconds and hand the list back to MainActivity.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.os.AsyncTask;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadStructure;
import com.alpha.teamworks.simple_fb_downloader.download.FileType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

public class AutoDownloadDetector extends AsyncTask<String, Boolean, ArrayList> {
    MainActivity mainActivity;
    ArrayList<DownloadStructure> downloads;
    boolean isNewDownload = false;
    DownloadStructure currentDownload;
    public AutoDownloadDetector(MainActivity mainActivity, ArrayList<DownloadStructure> downloads) {
        this.mainActivity = mainActivity ;
        this.downloads= downloads;

    }
    @Override
    protected ArrayList doInBackground(String... urls) {

        String url = urls[0];
        String extension = getFileNameFromUrl(url);
        // Keeps the text after the last dot, so "clip.part.mp4" gives "mp4". With no dot,
        // lastIndexOf gives -1, the substring starts at 0 and the whole string is kept; the empty
        // name returned for dotless segments gives "".
        extension = extension.substring(extension.lastIndexOf('.')+1, extension.length());
        // Both helpers open network or parse work, which is why this runs in doInBackground and
        // not on the UI thread.
        currentDownload= new DownloadStructure(url,getFileNameFromUrl(url),getFileLength(url),new FileType().isMedia(extension));
        boolean isDuplicate= false;
        if (downloads!=null){
            for (DownloadStructure download:downloads){

                // Matching relies on DownloadStructure.equals; the loop does not stop at the first
                // match.
                if(currentDownload.equals( download)){
                    isDuplicate= true;}

            }
        }
        else {downloads=  new ArrayList<>();
            isDuplicate= false;
        }
        if(!isDuplicate){
            // The existing entries are reversed in place before the new one is appended at the
            // end.
            Collections.reverse(downloads);
            downloads.add(currentDownload);
            isNewDownload= true;

        }
        return downloads;

    }




    public String getFileLength(String url){
        String fileLength= "-1";
        try{
            URL downloadUrl= new URL(url);
            URLConnection connection= downloadUrl.openConnection();
            connection.connect();
            // getHeaderField returns null when the server sends no content-length, so callers can
            // see null as well as "-1".
            fileLength= connection.getHeaderField("content-length");
            // Only the header is needed, so the connection is released right away.
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileLength;
    }

    /**
     * Keeps only the last path segment, split on / or \. For example, "/v/clip.part.mp4" gives
     * "clip.part.mp4". Returns "" for a malformed URL, a path without segments or a segment without
     * a dot.
     */
    String getFileNameFromUrl(String url){

        String result="";
        URL fromUrl;
        try {
            fromUrl = new URL(url);
        } catch (MalformedURLException e) {

            e.printStackTrace();
            return result;
        }
        String filePath = fromUrl.getPath();
        String[] segments=filePath.split("[\\\\/]");
        // A path of only slashes, such as "/", splits into no segments.
        if (segments!=null && segments.length>0)
        {
            String[] namePieces=segments[segments.length-1].split("\\.");
            // A name such as "clip." splits to one piece and yields "", while ".rc" splits to ""
            // and "rc" and yields ".rc".
            if (namePieces!=null && namePieces.length>1)
            {
                int namePiecesLength=namePieces.length;
                for (int i=0;i<namePiecesLength;i++){
                    if (i<namePieces.length-1){
                        result+=namePieces[i];
                        if (i<namePiecesLength-2) {
                            result += ".";
                        }
                    }

                }
                result+=("."+namePieces[namePiecesLength-1]);
            }

        }
        return result;

    }
    @Override
    protected void onPostExecute(ArrayList arrayList) {
        super.onPostExecute(arrayList);
        // Duplicates end here with no notice and no list update.
        if(isNewDownload){

            mainActivity.showNewDownloadDetected(currentDownload.getFileName(),currentDownload.getFileSize());
            mainActivity.setDownloads(downloads);
            // The six-second wait runs on its own thread so the UI thread is not blocked, and
            // hiding is posted back with runOnUiThread because views may only be changed there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(6000);
mainActivity.runOnUiThread(new Runnable() {
    @Override
    public void run() {
        mainActivity.hideNewDownloadDetected();
    }
});
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
