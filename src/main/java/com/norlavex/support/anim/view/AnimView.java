package com.norlavex.support.anim.view;

import android.content.Context;
import android.view.View;

import com.norlavex.support.utils.LogUtil;

/**
 * A view that plays a fixed animation of a given number of frames and then tells its
 * {@link OnAnimFinishListener}. The frames are counted on a worker thread, one about every 16 ms,
 * each asking for a redraw; {@link #getAnimFraction()} gives how far the animation is (0 to 1) to
 * onDraw. The listener is called on that worker thread.
 */
public abstract class AnimView extends View {

    /**
     * Told once, when the animation has played to its end.
     */
    public interface OnAnimFinishListener {
        void onFinished();
    }

    private static final long FRAME_TIME = 16;

    private volatile OnAnimFinishListener mOnAnimFinishListener;
    private volatile float animFraction = 0f;

    protected AnimView(Context context) {
        super(context);
    }

    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        mOnAnimFinishListener = listener;
    }

    /**
     * How far the animation is, from 0 at its start to 1 at its end.
     */
    protected float getAnimFraction() {
        return animFraction;
    }

    /**
     * Starts the animation of the given number of frames.
     */
    protected void startAnim(final int frameCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int frame = 1; frame <= frameCount; frame++) {
                    try {
                        Thread.sleep(FRAME_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    animFraction = (float) frame / frameCount;
                    postInvalidate();
                }
                LogUtil.debug("AnimView -> animation finished");
                OnAnimFinishListener listener = mOnAnimFinishListener;
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }).start();
    }
}
