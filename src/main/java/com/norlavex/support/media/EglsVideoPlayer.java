package com.norlavex.support.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

/**
 * A video view that plays the video it is given at once and tells its
 * {@link OnVideoPlayListener} when the playback ends: {@link #STATUS_END} when the video has played
 * to its end (or is skipped by a player built on this view), {@link #STATUS_ERROR} when it cannot
 * be played.
 */
public class EglsVideoPlayer extends VideoView {

    /** The video could not be played; playback is over. */
    public static final int STATUS_ERROR = -2;
    /** The video has played to its end, or was skipped. */
    public static final int STATUS_END = 5;

    private OnVideoPlayListener mOnVideoPlayListener;

    public EglsVideoPlayer(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.debug("EglsVideoPlayer -> onCompletion()");
                notifyStatus(STATUS_END);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.debug("EglsVideoPlayer -> onError():what = " + what + ", extra = " + extra);
                notifyStatus(STATUS_ERROR);
                // handled here: no system error dialog
                return true;
            }
        });
    }

    /**
     * Plays the video at the given Uri (a plain file path is read as a file).
     */
    public void setVideoUri(Uri uri) {
        LogUtil.debug("EglsVideoPlayer -> setVideoUri():uri = " + uri);
        setVideoURI(uri);
        start();
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
    }

    private void notifyStatus(int status) {
        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onStatus(status);
        }
    }
}
