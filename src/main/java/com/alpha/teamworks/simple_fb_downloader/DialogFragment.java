/*
 * Shows MainActivity's shared download list through DownloadListAdapter, together with a native ad
 * and an interstitial ad. The list is rebuilt in onResume and whenever update() is called through
 * Updateable. The hidden VideoView is handed to the adapter for playback. mainActivity is set in
 * onCreateView, so every later method depends on that having run first.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadListAdapter;
import com.alpha.teamworks.simple_fb_downloader.main.Updateable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class DialogFragment extends Fragment implements Updateable {
    InterstitialAd interstitialAd;
    VideoView  videoView;
    MainActivity mainActivity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.download_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.videoView);
        // Starts hidden; the adapter receives this view and controls it.
        videoView.setVisibility(View.GONE);

        setupInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDownloads(getView());
    }

    public void loadDownloads(View view) {
        // With no list yet, no adapter is set, but the native ad still loads.
        if (mainActivity.downloads != null) {
            ListView listView = view.findViewById(R.id.downloadlistView);
            listView.setAdapter(new DownloadListAdapter(this, mainActivity, mainActivity.downloads, videoView));
        }

        NativeExpressAdView nativeExpressAdView = view.findViewById(R.id.nativAdView);
        AdRequest nativeAdRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
        nativeExpressAdView.loadAd(nativeAdRequest);
    }


    public void deleteDownloadItem(int position) {

        // Positions at or past the end are ignored, and the list on screen is not rebuilt here.
        if (position < mainActivity.downloads.size()) {
            mainActivity.downloads.remove(position);
        }
    }

    private void loadInterstitialAd() {


        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);

    }

    void setupInterstitialAd() {
        // The InterstitialAd is created and loaded on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override

            public void run() {
                interstitialAd = new InterstitialAd(mainActivity);
                interstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // Loading again after each close keeps an ad ready for the next show.
                        loadInterstitialAd();
                    }

                });
                loadInterstitialAd();
            }
        });


    }


    @Override
    public void update() {
        loadDownloads(getView());
    }
}
