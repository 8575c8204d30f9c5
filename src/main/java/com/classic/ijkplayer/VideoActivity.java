package com.classic.ijkplayer;

/*
 * Stand-in player: the module's native ijkplayer is not available here, so the live stream plays
 * in the platform's android.widget.VideoView, which takes its place.
 */

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.classic.ijkplayer.widget.CustomProgressDialog;

/**
 * Full-screen live table: the video stream at the back, the table's game page in a transparent
 * WebView over it, and the loading roulette until the video is ready. Back (or finish()) returns
 * to the activity that started it.
 */
public class VideoActivity extends FragmentActivity {

    private static final String EXTRA_STREAM_URL = "streamUrl";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PAGE_URL = "pageUrl";

    private VideoView videoView;
    private WebView webView;
    private CustomProgressDialog progress;

    /**
     * Opens the player on streamUrl with the game page pageUrl over it. title, when not empty,
     * becomes the activity's title.
     */
    public static void start(Context context, String streamUrl, String title, String pageUrl) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_STREAM_URL, streamUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PAGE_URL, pageUrl);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String streamUrl = intent.getStringExtra(EXTRA_STREAM_URL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String pageUrl = intent.getStringExtra(EXTRA_PAGE_URL);

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progress = new CustomProgressDialog(this);
        progress.setText("Caricamento...");
        progress.setCenterInParent();
        root.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);

        loadPage(pageUrl);
        playStream(streamUrl);
    }

    private void loadPage(String pageUrl) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The table's pages stay in this view.
                return false;
            }
        });
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    private void playStream(String streamUrl) {
        if (TextUtils.isEmpty(streamUrl)) {
            progress.dismiss();
            return;
        }

        progress.show();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.dismiss();
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progress.dismiss();
                Toast.makeText(VideoActivity.this, "Impossibile riprodurre il video", Toast.LENGTH_LONG).show();
                // Handled here: no system error dialog, the game page stays usable.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(streamUrl));
        videoView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        webView.destroy();
        super.onDestroy();
    }
}
