package com.norlavex.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norlavex.game.natives.EglsGameNativeHelper;

/**
 * The game view: a GLSurfaceView whose renderer, DemoRenderer, draws the engine's frames and polls
 * its commands. It also declares the engine's input natives, which EglsGameNativeHelper calls
 * behind its load flag, and hands touches to the engine.
 */
public class DemoGLSurfaceView extends GLSurfaceView {

	public static native void nativePause();

	public static native void nativeResume();

	/** The activity stops (only when the meta-data is_use_native_stop is true). */
	public static native void nativeStop();

	public static native void nativeKeyDown(int keyCode);

	public static native void nativeKeyUp(int keyCode);

	public static native void nativePointerPressed(int id, int x, int y);

	public static native void nativePointerDragged(int id, int x, int y);

	public static native void nativePointerReleased(int id, int x, int y);

	public static native void nativeSetString(String key, String value);

	/** The text of the floating input box. */
	public static native void nativeSetInputString(String text);

	/** The gyroscope's angular velocity around x, y and z. */
	public static native void nativeSetGyro(float x, float y, float z);

	protected Activity mActivity;

	private DemoRenderer mRenderer;

	public DemoGLSurfaceView(Activity activity) {
		super(activity);
		mActivity = activity;
		mRenderer = new DemoRenderer(this, activity);
		setRenderer(mRenderer);
	}

	/**
	 * Hides the status bar over the game.
	 */
	public void setFullScreen() {
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	/**
	 * Stops the renderer, which ends the engine and the process.
	 */
	public void finishRender() {
		mRenderer.finishRender();
	}

	/**
	 * Each finger goes to the engine with its pointer id and its position in view pixels: pressed
	 * when it touches, dragged while it moves, released when it lifts or the gesture is
	 * cancelled. Nothing is sent before the engine is loaded.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!EglsGameNativeHelper.isLoaded()) {
			return super.onTouchEvent(event);
		}
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				nativePointerPressed(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					nativePointerDragged(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				nativePointerReleased(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) {
					nativePointerReleased(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
				break;
		}
		return true;
	}
}
