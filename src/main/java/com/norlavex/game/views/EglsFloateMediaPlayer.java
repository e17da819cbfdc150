package com.norlavex.game.views;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norlavex.speedshark.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;

/**
 * The floating video player laid over the game: a frame of a fraction of the display holding an
 * {@link EglsVideoPlayer}, a pause/play button in its centre and a skip button in its top right
 * corner. The listener hears status 5 when the video ends or is skipped and -2 when it cannot be
 * played.
 */
public class EglsFloateMediaPlayer extends FrameLayout {

    private final EglsVideoPlayer mVideoPlayer;
    private final ImageButton ibCenterController;
    private final Button btnSkip;
    private OnVideoPlayListener mOnVideoPlayListener;

    /**
     * @param activity the game activity
     * @param scaleW the player's width as a fraction of the display width
     * @param scaleH the player's height as a fraction of the display height
     * @param isEnableStretch true stretches the video over the whole frame; false keeps its aspect
     *                        ratio, centred
     */
    public EglsFloateMediaPlayer(Activity activity, float scaleW, float scaleH, final boolean isEnableStretch) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams((int) (Settings.deviceDisplayWidth * scaleW), (int) (Settings.deviceDisplayHeight * scaleH)));
        setBackgroundColor(Color.BLACK);

        mVideoPlayer = new EglsVideoPlayer(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (isEnableStretch) {
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        addView(mVideoPlayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ibCenterController = new ImageButton(activity);
        ibCenterController.setId(R.id.egls_agm_media_controller);
        ibCenterController.setBackgroundColor(Color.TRANSPARENT);
        ibCenterController.setImageResource(android.R.drawable.ic_media_pause);
        ibCenterController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                    ibCenterController.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mVideoPlayer.start();
                    ibCenterController.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });
        addView(ibCenterController, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        btnSkip = new Button(activity);
        btnSkip.setId(R.id.egls_agm_media_skip);
        btnSkip.setText(R.string.egls_agm_text_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EglsTester.printDebug("EglsFloateMediaPlayer -> skip");
                mVideoPlayer.stopPlayback();
                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(EglsVideoPlayer.STATUS_END);
                }
            }
        });
        addView(btnSkip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
        mVideoPlayer.setOnVideoPlayListener(listener);
    }

    public void setCenterControllerVisibility(int visibility) {
        ibCenterController.setVisibility(visibility);
    }

    public void setSkipVisibility(int visibility) {
        btnSkip.setVisibility(visibility);
    }

    /**
     * Plays the video file at the given path.
     */
    public void setVideoPath(String path) {
        mVideoPlayer.setVideoUri(Uri.parse(path));
    }
}
