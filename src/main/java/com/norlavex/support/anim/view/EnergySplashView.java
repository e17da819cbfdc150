package com.norlavex.support.anim.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The splash shown while the game releases its resources. The splash image is the view's
 * background (set by the caller); over it, near the bottom, an energy bar shows the release
 * progress, with a light that runs once along the bar. When that run is over (about 1.5 s after
 * the view is made) the {@link AnimView.OnAnimFinishListener} is told.
 */
public class EnergySplashView extends AnimView {

    /** Frames of the light's run along the bar, about 16 ms each. */
    private static final int ANIM_FRAMES = 90;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint energyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private volatile int progress = 0;

    public EnergySplashView(Activity activity) {
        super(activity);
        density = activity.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.argb(128, 0, 0, 0));
        energyPaint.setColor(Color.rgb(255, 196, 0));
        lightPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        startAnim(ANIM_FRAMES);
    }

    /**
     * Sets the progress (0 to 100) the bar shows. It may be called from any thread; the view is
     * redrawn on its own thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float barHeight = 6 * density;
        float left = width * 0.1f;
        float right = width * 0.9f;
        float top = height - 48 * density;
        float bottom = top + barHeight;
        canvas.drawRect(left, top, right, bottom, trackPaint);
        float energyRight = left + (right - left) * progress / 100f;
        canvas.drawRect(left, top, energyRight, bottom, energyPaint);
        float lightCenter = left + (right - left) * getAnimFraction();
        float lightHalf = 12 * density;
        canvas.drawRect(Math.max(left, lightCenter - lightHalf), top, Math.min(right, lightCenter + lightHalf), bottom, lightPaint);
        canvas.drawText(progress + "%", width / 2f, top - 8 * density, textPaint);
    }
}
