/*
 * Plays one video in a player placed on a bare RelativeLayout, then closes itself. onCreate must
 * call initData before initViews, because initViews turns the scale extras into pixel size and
 * margins. initViews must come before playVideo, which uses the player it creates. The player
 * reports back through onStatus, and an error or end status finishes the activity. While the
 * activity is open, an orientation listener flips it between landscape and reverse landscape, but
 * only when the system auto-rotate setting is on.
 */
package com.norlavex.game.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;

/**
 * 视频播放界面
 */
public class EglsGameVideoActivity extends Activity implements View.OnClickListener, OnVideoPlayListener {

    /**
     * Created in initViews and null until then, so playVideo must run after it.
     */
    private EglsVideoPlayer mEglsVideoPlayer = null;

    private RelativeLayout mRelativeLayout = null;
    private String videoPath = "";

    /**
     * Position and size of the player as fractions of the display, read in initData. X and Y
     * default to 0 and W and H to 1, which gives a full-screen player at the top left.
     */
    private float scaleX = 0f;
    private float scaleY = 0f;
    private float scaleW = 0f;
    private float scaleH = 0f;

    private OrientationEventListener mOrientationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EglsTester.printDebug("EglsGameVideoActivity -> onCreate()");

        initData();
        initViews();

        // Any exception while handing the URI to the player ends the activity rather than leaving
        // an empty screen.
        try {
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EglsTester.printDebug("EglsGameVideoActivity -> onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        EglsTester.printDebug("EglsGameVideoActivity -> onPause()");

        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EglsTester.printDebug("EglsGameVideoActivity -> onDestroy()");

        // Stops the sensor callbacks that would otherwise keep calling requestOrientation. The
        // field stays null when setOrientation never created the listener.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStatus(int statusCode) {
        EglsTester.printDebug("EglsGameVideoActivity -> onStatus():statusCode = " + statusCode);

        // Error and end both close the screen, so the activity lasts for one video. Other codes
        // are only logged.
        if((statusCode == EglsVideoPlayer.STATUS_ERROR) || (statusCode == EglsVideoPlayer.STATUS_END)) {
            finish();
            return;
        }
    }

    private void playVideo() {
        Uri uri = Uri.parse(videoPath);
        if(uri != null) {
            mEglsVideoPlayer.setVideoUri(uri);
            mEglsVideoPlayer.setOnVideoPlayListener(this);
        } else {
            finish();
        }
    }

    /*
     * 初始化数据
     */
    private void initData() {
        videoPath = getIntent().getStringExtra("videoPath");

        scaleX = getIntent().getFloatExtra("scaleX", 0);
        scaleY = getIntent().getFloatExtra("scaleY", 0);
        scaleW = getIntent().getFloatExtra("scaleW", 1);
        scaleH = getIntent().getFloatExtra("scaleH", 1);
    }

    /*
     * 初始化View
     */
    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(layoutParams);

        mEglsVideoPlayer = new EglsVideoPlayer(this);
        // Size and margins scale the stored display size. On a 1920 by 1080 display with scaleX
        // 0.25, scaleY 0, scaleW 0.5 and scaleH 1, the player is 960 by 1080 pixels, 480 pixels
        // from the left and flush with the top. The int casts drop any fraction.
        RelativeLayout.LayoutParams mediaLayoutParams = new RelativeLayout.LayoutParams(
                (int) (Settings.deviceDisplayWidth * scaleW), (int) (Settings.deviceDisplayHeight * scaleH));
        mediaLayoutParams.setMargins((int) (Settings.deviceDisplayWidth * scaleX),
                (int) (Settings.deviceDisplayHeight * scaleY), 0, 0);
        mEglsVideoPlayer.setLayoutParams(mediaLayoutParams);
        mRelativeLayout.addView(mEglsVideoPlayer);

        setContentView(mRelativeLayout);
        setOrientation();
    }

    /*
     * 设置旋转屏
     */
    private void setOrientation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    requestOrientation(orientation);
                }
            };

            // With no usable sensor the listener stays disabled, and the screen keeps its starting
            // orientation.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
    }

    private void requestOrientation(int rotation) {
        // An auto-rotate setting of 0 means rotation is locked, so the reading is ignored. The
        // setting is read again on every callback, so a change takes effect at once.
        int flag = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        if (flag == 0) {
            return;
        }
        // Flips only between the two landscape modes, and only when the requested orientation is
        // already one of them. Readings are in degrees, and the windows 70 to 110 and 250 to 290
        // surround 90 and 270. A reading of 95 in landscape switches to reverse landscape, and a
        // later reading of 270 switches back.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if ((rotation >= 70) && (rotation <= 110)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            if ((rotation >= 250) && (rotation <= 290)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
