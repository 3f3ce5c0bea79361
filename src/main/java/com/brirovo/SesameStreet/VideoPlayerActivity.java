/*
 * Plays one media item named by the launching intent's url extra, showing it in a VideoView with
 * playback controls and loading the same address in a WebView. onStart builds the player and seeks
 * to currentPosition. onStop records the position and then releases the player. The position also
 * survives activity recreation through the saved-instance bundle.
 */
package com.brirovo.SesameStreet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.apache.cordova.CordovaActivity;

public class VideoPlayerActivity extends CordovaActivity {

    /**
     * Bundle key shared by onSaveInstanceState and onCreate for the saved playback position in
     * milliseconds.
     */
    private static final String PLAYBACK = "playback";
    LinearLayout root_view;
    LinearLayout first_linear, second_linear;
    EditText ed_input;
    /**
     * Static, so every instance shares it and each onCreate overwrites it; initializePlayer reads
     * it later in onStart.
     */
    static String videoUrl = "";
    private VideoView videoView;
    private int currentPosition = 0;
    private Context context;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("url");
        Log.e("nativeFeePayment===", videoUrl + "===");
        videoView=findViewById(R.id.videoView);

        // A saved position exists only when the activity is recreated; a fresh launch starts at 0
        // ms.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(PLAYBACK);
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        WebView myWebView = findViewById(R.id.myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_CACHE_ELSE_NETWORK serves cached copies even when stale and uses the network
            // only on a cache miss.
            myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        myWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps every navigation inside this WebView rather than handing it to another
                // app; this overload is called only on API 21 and later.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Replaces the failed page with an empty one, so no error page stays on screen.
                view.loadUrl("about:blank");
            }
        });
        myWebView.loadUrl(videoUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From API 24 a paused activity can stay visible in multi-window mode, so playback is
        // paused here only on older releases and otherwise continues until onStop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is read before stopPlayback ends the session, so onStart can seek back to
        // it.
        currentPosition = videoView.getCurrentPosition();
        releasePlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PLAYBACK, currentPosition);
    }

    private void initializePlayer() {
        Uri videoUri = getMedia(videoUrl);
        videoView.setVideoURI(videoUri);
        // The seek is issued before onStart calls start, so playback resumes at the stored
        // position.
        videoView.seekTo(currentPosition);
    }

    private void releasePlayer() {
        videoView.stopPlayback();
    }

    private Uri getMedia(String mVideoUrl) {
        if (URLUtil.isValidUrl(mVideoUrl)) {
            // Media name is an external URL.
            return Uri.parse(mVideoUrl);
        } else {
            // Otherwise the media is looked up in the app's raw resource folder.
            return Uri.parse("android.resource://" + getPackageName() + "/raw/"
                    + mVideoUrl);
        }
    }
}
