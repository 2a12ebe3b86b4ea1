/*
 * Runs a two-page ViewPager, with a MainFragment at page 0 and a DialogFragment at page 1, plus a
 * draggable floating menu and banner and interstitial ads. settingUpWebView configures a WebView
 * passed in by its caller. Every resource that WebView loads, and every download it starts, is
 * tested by URL and handed to an AutoDownloadDetector along with the shared downloads list.
 * Navigation buttons first ask shouldShowInterstitial, which keeps a click counter in shared
 * preferences. When an ad is shown, the target page is stored in currentItem and applied when the
 * ad closes. onResume rechecks the storage permission every time.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.teamworks.simple_fb_downloader.download.DownloadStructure;
import com.alpha.teamworks.simple_fb_downloader.download.FileType;
import com.alpha.teamworks.simple_fb_downloader.download.JavaScriptInterface;
import com.alpha.teamworks.simple_fb_downloader.main.DownloadedVideoActivity;
import com.alpha.teamworks.simple_fb_downloader.main.MainFragment;
import com.alpha.teamworks.simple_fb_downloader.main.OnSwipeTouchListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Of the page-change callbacks, only onPageScrollStateChanged does any work.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    Fragment currentFragment; //Provides access to current fragment instance
    /**
     * Not assigned anywhere in this class. Back navigation, the feed-tracking hook and URL loading
     * all use it directly.
     */
    public WebView webView;
    RelativeLayout topLayout;
    public FrameLayout webViewPlaceholder;

    /**
     * Every AutoDownloadDetector gets this list by reference. setDownloads replaces the field, so
     * detectors created before a replacement keep working on the old list.
     */
    public ArrayList<DownloadStructure> downloads = new ArrayList<>();

    public ProgressBar progressBar;
    FloatingActionMenu floatingActionMenu;

    private TextView downloadText;
    /**
     * Kept across calls so the next onResume does not stack a second dialog over a visible one,
     * and so the permission result can hide or reshow it.
     */
    AlertDialog permissionDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIntroOnFirstStart();
        // setContentView must come before initViews and initAds, because both look up views by id.
        // The intro thread started just above may launch IntroActivity while this layout is still
        // being built.
        setContentView(R.layout.activity_main);
        initViews();
        initAds();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the menu bounces and the permission check
        // repeats each time.
        bounceFloatingMenu();
        requestUserPermissionForVideoDownload();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Page 1 returns to page 0 first. Only on page 0 does back step through WebView history,
        // and with no history left the activity finishes.
        if (viewPager.getCurrentItem() == 1)
            viewPager.setCurrentItem(0);
        else if (webView.canGoBack()) {
            webView.onPause();
            webView.goBack();
            webView.requestFocus();
        } else finish();
    }

    //region initialization
    void showIntroOnFirstStart() {
        // The flag defaults to true when missing, so the intro is launched on the first start. The
        // flag is then stored as false, and apply writes it asynchronously.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getBaseContext());
                if (preferences.getBoolean("firstStart", true)) {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    MainActivity.this.startActivity(intent);
                    SharedPreferences.Editor edit=preferences.edit();
                    edit.putBoolean("firstStart",false);
                    edit.apply();

                }
            }
        });
        thread.start();
    }

    int screenHeight=0;int screenWidth=0;
    void initViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size kept here bounds the menu drag below and sets the width of the URL
        // dialog.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        topLayout = findViewById(R.id.toplayout);
        progressBar = findViewById(R.id.progress);
        downloadText = findViewById(R.id.downloadText);
        floatingActionMenu = findViewById(R.id.floatingActionMenu);

        //Inflate the right view based on device size
        if (isTabletDevice(MainActivity.this)) {
            floatingActionMenu = (FloatingActionMenu)getLayoutInflater().inflate(R.layout.floating_action_menu_max,null);
        } else {
            floatingActionMenu = (FloatingActionMenu)getLayoutInflater().inflate(R.layout.floating_action_menu_mini,null);
        }
        topLayout.addView(floatingActionMenu);
        FloatingActionButton moveButton = floatingActionMenu.findViewById(R.id.menu_item_move);
        // Dragging the move button moves the whole menu. ACTION_DOWN saves the offset from the
        // finger's raw point to the menu's position, and ACTION_MOVE places the menu at the finger
        // plus that offset, so the menu does not jump. For example, with the menu at x 100 and the
        // touch at raw x 130, the offset is -30; moving the finger to 200 puts the menu at 170.
        moveButton.setOnTouchListener(new OnSwipeTouchListener(this) {
            float x,y;
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                View view = floatingActionMenu;
                switch (action){
                    case MotionEvent.ACTION_MOVE :
                        //margin padding
                        int marginValue=32;
                        //bottom margin
                        int bottomMargin = 500;
                        //top Margin
                        int topMargin = 70;
                        // Moves within 32 px of the side edges, 70 px of the top or 500 px of the
                        // bottom are consumed without moving the menu. On a 1080x1920 screen the
                        // finger must stay between x 32 and 1048 and between y 70 and 1420.
                        if (motionEvent.getRawX() > screenWidth - marginValue || motionEvent.getRawX() < marginValue || motionEvent.getRawY() > screenHeight - bottomMargin
                                || motionEvent.getRawY() < topMargin)
                            return true;
                        // A zero duration makes the move take effect at once, so the menu tracks
                        // the finger without lag.
                        view.animate()
                                .x(motionEvent.getRawX() + x)
                                .y(motionEvent.getRawY() + y)
                                .setDuration(0)
                                .start();
                        break ;
                    case MotionEvent.ACTION_DOWN :
                        x = view.getX() - motionEvent.getRawX();
                        y = view.getY() - motionEvent.getRawY();
                        Toast.makeText(MainActivity.this,R.string.hold_this,Toast.LENGTH_SHORT).show();
                        break ;
                    // Any other action returns false, which leaves the event unconsumed.
                    default: return false;
                }
                return true ;
            }
        });

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
    }
    void initAds() {
        // onCreate already runs on the main thread, so runOnUiThread executes this immediately
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MobileAds.initialize(getApplicationContext(), "ADMOB_APP_ID_PLACEHOLDER");
                AdView mAdView = MainActivity.this.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                //interstitial ad
                interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
                // Callers set currentItem before calling show. On close, a new ad is requested and
                // the pager moves to the page that the click asked for.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        loadInterstitialAd();
                        viewPager.setCurrentItem(currentItem, true);
                    }
                });
                loadInterstitialAd();
            }


        });

    }

    InterstitialAd interstitialAd;

    /**
     * Called once at setup and again after each close. An interstitial is shown once per load, so
     * this is what lets isLoaded become true again.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Turns on JavaScript, DOM storage, zoom and multiple windows, and turns file access off. It
     * also registers a JavaScriptInterface under the name HTMLOUT. The client and download
     * listener set here only see loads made after this call, so it must run before the view loads
     * pages.
     */
    public void settingUpWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportMultipleWindows(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "HTMLOUT");

        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
                // A URL whose extension FileType accepts as media or file, or that starts with one
                // of the two fixed prefixes, starts a new detector on the shared list. A
                // feed-tracking request instead makes the page pass its whole HTML to
                // HTMLOUT.processHTML with true, through the webView field.
                if (isUrlFacebookVideo(url) || isUrlFacebookFile(url)) {
                    new AutoDownloadDetector(MainActivity.this, downloads).execute(url);
                } else if (url.startsWith("https://m.facebook.com/feedtracking")) {
                    webView.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML , true);");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Public and false from onPageStarted until this point, so other code can tell
                // whether the current page is still loading.
                pageFinished = true;

            }

            //Toast while page is loading
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
                // Uri.parse returns a null host for URLs that have none, such as about:blank, so
                // readers of pageHost must allow null.
                pageHost = Uri.parse(url).getHost();
                Toast.makeText(MainActivity.this, R.string.waite_while_loading, Toast.LENGTH_LONG).show();

            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Downloads that the WebView would hand off go through the same detector. The user
                // agent, disposition, mime type and length are not used.
                new AutoDownloadDetector(MainActivity.this, downloads).execute(url);
            }
        });


        webView.setWebChromeClient(new MyWebChromeClient(this, topLayout));
    }
    //endregion


    //main
    //region bussiness logic
    public void showNewDownloadDetected(String fileName, String fileLength) {
        // Shows the banner and picks the toast from the extension, which is the text after the
        // last dot, so clip.mp4 gives mp4. With no dot, lastIndexOf gives -1, and the whole name
        // is tested.
        downloadText.setVisibility(View.VISIBLE);
        FileType ft = new FileType();
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());

        if (ft.isMedia(ext)) {
            Toast.makeText(MainActivity.this, R.string.you_can_download_video, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.this, R.string.File_Ready_For_Download, Toast.LENGTH_LONG).show();
        }

        final Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce);

        // Amplitude 0.2 sets how fast the swing decays, and 20 sets how fast it oscillates.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        downloadText.startAnimation(myAnim);
    }

    /**
     * Reverses the caller's list in place and then adopts that same object as the shared list. A
     * null argument leaves the current list unchanged.
     */
    public void setDownloads(ArrayList downloads) {
        if (downloads != null) {
            Collections.reverse(downloads);
            this.downloads = downloads;
        }
    }

    /**
     * Runs the same detector as the WebView hooks, on a URL supplied by other code.
     */
    public void setVideoUrl(String url) {
        new AutoDownloadDetector(MainActivity.this, downloads).execute(url);
    }

    public void hideNewDownloadDetected() {
        downloadText.setVisibility(View.INVISIBLE);
    }

    /**
     * getFileNameFromUrl returns an empty string for malformed URLs or dotless names, so isMedia
     * then receives an empty extension. Otherwise a URL ending in clip.mp4 is tested as mp4.
     */
    public boolean isUrlFacebookVideo(String url) {
        FileType ft = new FileType();
        String fileName = getFileNameFromUrl(url);
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        return (url.startsWith("https://video-fra3-1.xx.fbcdn.net") || ft.isMedia(ext));
    }

    /**
     * Works like isUrlFacebookVideo, but tests the extension with FileType.isFile and uses a
     * different fixed prefix.
     */
    public boolean isUrlFacebookFile(String url) {
        FileType ft = new FileType();
        String fileName = getFileNameFromUrl(url);
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        return (url.startsWith("https://l.facebook.com/") || ft.isFile(ext));
    }

    /**
     * The page the pager moves to when an interstitial closes. It is set just before show by
     * loadNewsFeed, showDownloadList and goBack.
     */
    public int currentItem = 0;
    public boolean pageFinished = false;
    // Host of the page now shown. The script bridge reads the site's own pages only.
    public volatile String pageHost;

    /**
     * shouldShowInterstitial runs first, so the counter advances or resets even when no ad is
     * loaded; a reset with no loaded ad means that turn shows nothing. With an ad, the feed loads
     * at once and the page change waits for the close. Without one, the load is posted 500 ms
     * later and the pager moves immediately.
     */
    public void loadNewsFeed(View view) {
        if (shouldShowInterstitial() && interstitialAd.isLoaded()) {
            currentItem = 0;
            webView.loadUrl("https://www.facebook.com/?sk=nf");
            interstitialAd.show();
        } else {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.facebook.com/?sk=nf");
                }
            },500);

            viewPager.setCurrentItem(0, true);
        }
    }
    public void showDownloadList(View view) {
        if (shouldShowInterstitial() && interstitialAd.isLoaded()) {
            currentItem = 1;
            interstitialAd.show();
        } else {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * The stored count starts at 0 and rises by one per call. Once it exceeds 10, it is reset and
     * true is returned. Calls 1 to 11 store 1 to 11; call 12 reads 11, resets it and returns true,
     * so every twelfth navigation may show an ad. commit writes synchronously on the calling
     * thread.
     */
    boolean shouldShowInterstitial() {
        boolean shouldShowInterstitial = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        int count = settings.getInt("interstitialCount", 0);
        if (count > 10) {
            editor.putInt("interstitialCount", 0);
            editor.commit();
            shouldShowInterstitial = true;
        } else {
            count++;
            editor.putInt("interstitialCount", count);
            editor.commit();
        }
        return shouldShowInterstitial;
    }

    public void openDownloadManager(View view) {
        Intent goToDownloads=new Intent(MainActivity.this, DownloadedVideoActivity.class);
        startActivity(goToDownloads);
    }

    public void gorToHelpActivity(View view) {
        Intent goToHelpActivity=new Intent(MainActivity.this, HelpActivity.class);
        startActivity(goToHelpActivity);
    }


    //url helper methods
    String getFileNameFromUrl(String url) {
        URL resource = null;
        try {
            resource = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String path = resource.getPath();
        try {
            // A path made only of slashes splits into zero segments. The index -1 then throws, and
            // the catch below returns an empty string.
            String[] segments = path.split("[\\\\/]");
            if (segments != null) {
                String[] namePieces = segments[segments.length - 1].split("\\.");
                if (namePieces != null && namePieces.length > 1) {
                    int length = namePieces.length;
                    String name = "";
                    for (int i = 0; i < length; i++) {
                        if (i < namePieces.length - 1) {
                            name += namePieces[i];
                            if (i < length - 2) name += ".";
                        }
                    }

                    return name + "." + namePieces[length - 1];
                }

            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }

    //endregion


    //region reference
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.e("state", state + "");
        // Makes the adapter's getItemPosition run for every page, and that call refreshes the
        // DialogFragment through update.
        viewPager.getAdapter().notifyDataSetChanged();
    }
    //endregion

    public void requestUserPermissionForVideoDownload() {
        // The permission request itself pauses and resumes the activity. A dialog still shown
        // stays the one that the result hides.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        // A new dialog is built on every call, but it is only shown in the request branch below.
        // The result handler acts on whichever instance is current.
        permissionDialog= new AlertDialog.Builder(this).create();
        permissionDialog.setTitle(getString(R.string.permission_not_granted));
        permissionDialog.setMessage(getString(R.string.we_need_permission));

        // Runtime permission checks exist from API 23. On older versions the install-time grant
        // applies and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show a rationale (an explanation to the user) which requests the
                    // permission again once it is closed.
                    showPermissionExplanation();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);

                    // This dialog appears alongside the system prompt. Cancelling or dismissing it
                    // opens the app's system settings page with a toast. hide does not trigger
                    // dismissal, so a grant closes it without opening settings.
                    permissionDialog.show();
                    permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), R.string.enable_storage_permissions, Toast.LENGTH_LONG).show();
                        }
                    });
                    permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), R.string.enable_storage_permissions, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission has already been granted
            }
        }
    }

    /**
     * Both request sites use code 0. A grant hides the dialog. A denial that still allows a
     * rationale shows the explanation and hides the dialog. Any other denial shows it again.
     * permissionDialog is always assigned before either request is made, so it is non-null here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionDialog.hide();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionExplanation();
                    permissionDialog.hide();
                } else {
                    permissionDialog.show();
                }
            }
            return;
        }
    }

    /**
     * Closing the explanation, by its button or by cancelling it, requests write access again
     * under code 0.
     */
    void showPermissionExplanation() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_pemission_explained);
        dialog.setCancelable(true);
        Button closeDialogBtn = dialog.findViewById(R.id.closeDialog);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        });
        dialog.show();
    }

    /**
     * Acts on the menu inflated in initViews. onResume always follows onCreate, which keeps that
     * order.
     */
    public void bounceFloatingMenu() {

        final Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        floatingActionMenu.startAnimation(myAnim);
    }

    /**
     * A large screen still counts as a tablet only if its density is one of the listed buckets;
     * any other density returns false. The context must be an Activity, because it is cast to one
     * to read display metrics.
     */
    private static boolean isTabletDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is at least LARGE to be
        // considered a Tablet
        boolean large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        // If large, checks if the density is one of the standard densities
        if (large) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) activityContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_280
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_400
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_560
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {

                // Yes, this is a tablet!
                return true;
            }
        }

        // No, this is not a tablet!
        return false;
    }

    /**
     * The share text is the app name, the message and the store link, each followed by a period
     * and a line break, offered through a chooser.
     */
    public void shareThisApp(View view) {
        String appName=getResources().getString(R.string.app_name);
        String shareBody = getString(R.string.download_it_for_free);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,appName+".\n"+  shareBody +".\n"+"https://play.google.com/store/apps/details?id=com.alpha.teamworks.simple_fb_downloader");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_fb_downloader)));
    }

    /**
     * As with the other navigation buttons, page 0 is reached after the ad closes if one is shown,
     * and otherwise at once.
     */
    public void goBack(View view) {
        if (shouldShowInterstitial() && interstitialAd.isLoaded()) {
            currentItem = 0;
            interstitialAd.show();
        } else viewPager.setCurrentItem(0);

    }


    public void loadPastedUrl(final View view) {
        final Dialog customDialog=new Dialog(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = screenWidth;
        customDialog.setContentView(R.layout.custom_url_loader);
        // Only the width is forced, to the screen width; the height keeps the window's current
        // value.
        lp.height=customDialog.getWindow().getAttributes().height;
        customDialog.getWindow().setAttributes(lp);
        Button noButton = customDialog.findViewById(R.id.button_no);
        Button loadButton = customDialog.findViewById(R.id.button_load_url);
        final EditText customUrl= customDialog.findViewById(R.id.custom_url);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=customUrl.getText().toString();
                if(!url.equals("")&&!URLUtil.isValidUrl(url)){
                    if(!url.startsWith("http"))
                         url="http://"+url;
                }
                final String finalUrl=url;
                if(URLUtil.isValidUrl(finalUrl)){
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(finalUrl);
                        }
                    },500);

                    viewPager.setCurrentItem(0, true);
                }
                else Toast.makeText(MainActivity.this,R.string.url_not_valid,Toast.LENGTH_LONG).show();

                customDialog.dismiss();
            }
        });

        customDialog.show();


    }

    public void showHowToLoadUrl(View view) {
        // Uses the three-letter ISO 639-2 language code. Arabic opens one help page, and every
        // other language opens the other.
        String language = Locale.getDefault().getISO3Language();
        if (language.equals("ara")) {
            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://sites.google.com/view/howtouseit"));
            startActivity(intent);
            return;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://sites.google.com/view/howtouseit2"));
        startActivity(intent);

    }


    /**
     * There are two fixed pages. getItem stores each new fragment in currentFragment, so that
     * field holds the page the pager last created, which is not necessarily the visible one.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            currentFragment = null;

            if (i == 0)
                currentFragment = new MainFragment();
            else if (i == 1)
                currentFragment = new DialogFragment();

            return currentFragment;
        }

        @Override
        public int getItemPosition(Object object) {

            // Called for each page on notifyDataSetChanged. It refreshes a DialogFragment as a
            // side effect and returns the default POSITION_UNCHANGED, so no page is recreated.
            Fragment fragment = (Fragment) object;
            if (fragment instanceof DialogFragment) {

                ((DialogFragment) fragment).update();
            }

            return super.getItemPosition(object);

        }

        @Override
        public int getCount() {
            return 2;
        }

    }




}
