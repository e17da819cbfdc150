/*
 * Bridges a GLSurfaceView to native game code through EglsGameNativeHelper. onSurfaceCreated
 * starts one background thread that polls the native side for messages and passes each non-empty
 * one to EglsGameHelper.onCommand. onSurfaceChanged makes the width and height match the screen
 * orientation, sets the viewport and asks the native side to initialise, and the init listener
 * retries on failure. onDrawFrame renders and handles input each frame, sleeping when the
 * EGLS_FPS_LIMIT app meta value asks for a lower frame rate. finishRender stops both loops, calls
 * nativeDone and then kills the process.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.norlavex.game.components.EglsGameHelper;
import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.AppUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {

	private Activity mActivity;

	public static native void nativeRender();

	public static native boolean nativeInit(int w, int h);

	public static native void nativeResize(int w, int h);

	public static native void nativeDone();

	public static native void nativeReload(int w, int h);

	public static native void nativeSetAssetMgr(AssetManager mgr);

	public static native void nativeUpdate();

	public static native void nativeRunScript(String scriptName, String scriptData);

	public static native void nativeRunScriptByteArray(String filename, byte[] bs);

	public static native String nativeGetWord(int type);

	public static native String nativeGetWords(String words);

	public static native void nativeSendResult(String result);

	public static native void nativeSendRecordData(byte[] data);

	public static native String nativeGetMessage();

	public static native String nativeGetInputString();

	public static native int nativeGetInputState();

	public static native int nativeGetJniInterfaceVersion();

	/**
	 * Keeps the polling thread alive; set true only in onSurfaceCreated and false in finishRender.
	 */
	private boolean isRunning = false;

	/**
	 * Once finishRender sets this, onDrawFrame does nothing for the frames the GL thread still
	 * delivers.
	 */
	private boolean isExitGame = false;

	/**
	 * Milliseconds the last frame spent in native render plus input handling, not counting any
	 * sleep.
	 */
	private long lastDrawIntervalTime = 0L;
	/**
	 * Wall-clock time at the end of the previous frame; 0 until the first frame ends.
	 */
	private long lastFrameEndTime = 0L;
	/**
	 * Target frame time in ms, also used as the message polling period; 16 means no throttling.
	 */
	private int fpsInterval = 16;
	private int fpsLimit = -1;

	private EglsGameNativeHelper.OnNativeInitListener mOnNativeInitListener = null;

	public DemoRenderer(SurfaceView surfaceView, Activity activity) {

		mActivity = activity;
		mSurfaceView = surfaceView;

		// Example: a limit of 30 gives 1000/30 = 33 ms, so onDrawFrame sleeps. Limits of 61 to 62
		// still give 16 ms, and higher ones give less, so they never throttle; values of 0 or
		// less, or 100 and above, keep the default 16.
		fpsLimit = AppUtil.getAppMeta(mActivity).getInt("EGLS_FPS_LIMIT", -1);
		if ((fpsLimit > 0) && (fpsLimit < 100))
			fpsInterval = 1000 / fpsLimit;

		// onFail calls nativeInit again with the latest surface size and this same listener, so
		// each failure starts another attempt with no limit here.
		mOnNativeInitListener = new EglsGameNativeHelper.OnNativeInitListener() {
			@Override
			public void onSuccess() {
				EglsTester.printDebug("OnNativeInitListener -> onSuccess");
			}

			@Override
			public void onFail() {
				EglsTester.printDebug("OnNativeInitListener -> onFail : screenWidth = " + screenWidth);
				EglsTester.printDebug("OnNativeInitListener -> onFail : screenHeight = " + screenHeight);
				EglsGameNativeHelper.nativeInit(screenWidth, screenHeight, mOnNativeInitListener);
			}
		};
	}

	/**
	 * Written by onSurfaceChanged after the orientation swap, and read by the retry in onFail.
	 */
	private int screenWidth = 0, screenHeight = 0;

	/**
	 * Static, so it is shared by all renderer instances; finishRender clears it.
	 */
	private static SurfaceView mSurfaceView = null;

	private Runnable mRunnable;

	/**
	 * Runs on the GL thread and may run again if the surface is recreated; a new Runnable is built
	 * each time, but a thread starts only while none is running.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		EglsTester.printDebug("DemoRenderer -> onSurfaceCreated");
		mRunnable = new Runnable() {
			public void run() {
				// Any exception, including an interrupted sleep, is printed and the loop goes on
				// until isRunning turns false.
				while (isRunning) {
					try {
						String content = EglsGameNativeHelper.nativeGetMessage();
						if (!TextUtils.isEmpty(content)) {
							EglsTester.printDebug("DemoRenderer -> onSurfaceCreated(),mRunnable,content==" + content);
							EglsGameHelper.getInstance().onCommand(mActivity, content);
						}
						Thread.sleep(fpsInterval);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		if (!isRunning) {
			isRunning = true;
			new Thread(mRunnable).start();
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		screenWidth = w;
		screenHeight = h;
		Configuration config = mActivity.getResources().getConfiguration();
		// swap width and height so they match the current orientation
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenHeight > screenWidth) {
				// Swap without a temporary. Example: w=1080, h=1920 gives h=3000, then
				// w=3000-1080=1920, then h=3000-1920=1080.
				screenHeight = screenHeight + screenWidth;
				screenWidth = screenHeight - screenWidth;
				screenHeight = screenHeight - screenWidth;
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenHeight < screenWidth) {
				screenHeight = screenHeight + screenWidth;
				screenWidth = screenHeight - screenWidth;
				screenHeight = screenHeight - screenWidth;
			}
		}
		EglsTester.printDebug("DemoRenderer -> onSurfaceChanged():screenWidth = " + screenWidth);
		EglsTester.printDebug("DemoRenderer -> onSurfaceChanged():screenHeight = " + screenHeight);
		gl.glViewport(0, 0, screenWidth, screenHeight);
		// Runs on every surface change, so native init runs again after each resize or rotation.
		EglsGameNativeHelper.nativeInit(screenWidth, screenHeight, mOnNativeInitListener);
	}

	private int loopTime = 10;

	public void onDrawFrame(GL10 gl) {
		if (!isExitGame) {
			long frameStartTime = System.currentTimeMillis();
			long libIntervalTime = 0L;

			// At the default 16 ms there is no sleep, and the frame rate is whatever the GL thread
			// delivers.
			if (fpsInterval <= 16)// max fps is 60 : 1000 / 60 = 16....
			{
				EglsGameNativeHelper.nativeRender();
				EglsGameHelper.getInstance().handleInputState(mActivity);
				libIntervalTime = System.currentTimeMillis() - frameStartTime;
				lastDrawIntervalTime = libIntervalTime;
			} else {
				EglsGameNativeHelper.nativeRender();

				EglsGameHelper.getInstance().handleInputState(mActivity);

				// The sleep fills this frame's measured draw time up to the frame interval.
				libIntervalTime = System.currentTimeMillis() - frameStartTime;
				// Example: fpsInterval 33 with a 12 ms draw sleeps 21 ms. A draw of 33 ms or more
				// skips the sleep.
				if (libIntervalTime < fpsInterval)
					try {
						Thread.sleep(fpsInterval - libIntervalTime);
					} catch (Exception e) {
					}
				lastDrawIntervalTime = libIntervalTime;
			}

			// loopTime counts down from 10 and resets at 0, so this status block runs on the first
			// frame and then on every tenth frame.
			if (loopTime == 10) {
				StringBuilder fpsStr = new StringBuilder();
				fpsStr.append("["+Settings.versionCode+"]");
				fpsStr.append("["+Settings.versionName+"]");
				fpsStr.append("["+Settings.soType+"]");
				fpsStr.append("["+Settings.deviceDisplayWidth+"\u00d7"+Settings.deviceDisplayHeight+"]");
				// The first number is the gap from the previous frame's end to this frame's start
				// (0 on the first frame); the second is the last draw time.
				fpsStr.append("[" + (lastFrameEndTime != 0L ? frameStartTime - lastFrameEndTime : 0L) + " / " + lastDrawIntervalTime + "]");
				fpsStr.toString();
			}

			loopTime -= 1;
			if (loopTime == 0) {
				loopTime = 10;
			}
			lastFrameEndTime = System.currentTimeMillis();
		}
	}

	/**
	 * The order matters: the flags stop both loops before nativeDone, and killProcess ends the
	 * process, so this method never returns normally.
	 */
	public void finishRender() {
		isExitGame = true;
		isRunning = false;
		mSurfaceView = null;

		EglsGameNativeHelper.nativeDone();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
