package com.norlavex.lib;

/**
 * Guards every native entry point behind a static load flag shared by all callers. Until
 * setLibLoadState(true), void calls are dropped. Calls that return a value give fallbacks instead:
 * false from nativeInit, -1 from nativeGetInputState, and "" from the string getters.
 */
public class EglsPlatformAndroid {
	private static boolean mIsLibLoaded = false;

	/**
	 * Set this true only after the native library is loaded. While it is false, nothing in this
	 * class reaches native code, so input, render and script calls are silently lost.
	 */
	public static void setLibLoadState(boolean isLibLoaded) {
		mIsLibLoaded = isLibLoaded;
	}
	
	/**Set the input string **/
	public static void nativeSetInputString(String text) {
		if (mIsLibLoaded) {
			AInputConnection.nativeSetInputString(text);
		}
	}

	public static void nativePause() {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePause();
		}
	}

	public static void nativeResume() {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeResume();
		}
	}

	public static void nativeKeyDown(int keyCode) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyDown(keyCode);
		}
	}

	public static void nativeKeyRock(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyRock(i, j);
		}
	}

	public static void nativeKeyUp(int keyCode) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyUp(keyCode);
		}
	}

	public static void nativePointerReleased(int id, int x, int y) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerReleased(id, x, y);
		}
	}

	public static void nativePointerDragged(int id, int x, int y) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerDragged(id, x, y);
		}
	}

	public static void nativePointerPressed(int id, int x, int y) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerPressed(id, x, y);
		}
	}

	public static void nativeSetString(String key, String value) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeSetString(key, value);
		}
	}

	public static void nativeSetVirtualPointerEnable(int i) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeSetVirtualPointerEnable(i);
		}
	}

	public static void nativeVirtualPointerMove(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeVirtualPointerMove(i, j);
		}
	}

	public static void nativeVirtualPointerPressed(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeVirtualPointerPressed(i, j);
		}
	}

	public static void nativeVirtualPointerReleased(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeVirtualPointerReleased(i, j);
		}
	}

	public static void nativeVirtualPointerDragged(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeVirtualPointerDragged(i, j);
		}
	}

	public static boolean nativeInit(int w, int h) {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeInit(w, h);
		} else
			return false;
	}

	public static void nativeReload(int w, int h) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeReload(w, h);
		}
	}

	public static void nativeResize(int w, int h) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeResize(w, h);
		}
	}

	public static void nativeRender() {
		if (mIsLibLoaded) {
			DemoRenderer.nativeRender();
		}
	}

	public static void nativeDone() {
		if (mIsLibLoaded) {
			DemoRenderer.nativeDone();
		}
	}
	
	public static int nativeGetInputState() {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetInputState();
		} else
			return -1;
	}
	
	/**Runs the named script with the given argument string **/
	public static void nativeRunScript(String scriptName, String args) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeRunScript(scriptName, args);
		}
	}

	public static String nativeGetInputString() {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetInputString();
		} else
			return "";
	}

	public static String nativeGetWord(int type) {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetWord(type);
		} else
			return "";
	}
	public static String nativeGetWords(String keyName) {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetWords(keyName);
		} else
			return "";
	}
	public static void nativeSendRecordData(byte[] data) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeSendRecordData(data);
		}
	}

	public static String nativeGetMessage() {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetMessage();
		} else
			return "";
	}
	public static void nativeSendResult(String result) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeSendResult(result);
		}
	}
}
