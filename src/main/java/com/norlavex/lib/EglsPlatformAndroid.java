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
	public static void setLibLoadState(boolean nIsLibLoaded) {
		mIsLibLoaded = nIsLibLoaded;
	}
	
	/**Set the input string **/
	public static void nativeSetInputString(String pString) {
		if (mIsLibLoaded) {
			AInputConnection.nativeSetInputString(pString);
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

	public static void nativeKeyDown(int i) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyDown(i);
		}
	}

	public static void nativeKeyRock(int i, int j) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyRock(i, j);
		}
	}

	public static void nativeKeyUp(int i) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeKeyUp(i);
		}
	}

	public static void nativePointerReleased(int i, int j, int k) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerReleased(i, j, k);
		}
	}

	public static void nativePointerDragged(int i, int j, int k) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerDragged(i, j, k);
		}
	}

	public static void nativePointerPressed(int i, int j, int k) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativePointerPressed(i, j, k);
		}
	}

	public static void nativeSetString(String pString, String pInfo) {
		if (mIsLibLoaded) {
			DemoGLSurfaceView.nativeSetString(pString, pInfo);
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

	public static boolean nativeInit(int i, int j) {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeInit(i, j);
		} else
			return false;
	}

	public static void nativeReload(int i, int j) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeReload(i, j);
		}
	}

	public static void nativeResize(int i, int j) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeResize(i, j);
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
	public static void nativeRunScript(String pMsg, String args) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeRunScript(pMsg, args);
		}
	}

	public static String nativeGetInputString() {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetInputString();
		} else
			return "";
	}

	public static String nativeGetWord(int i) {
		if (mIsLibLoaded) {
			return DemoRenderer.nativeGetWord(i);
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
	public static void nativeSendResult(String param) {
		if (mIsLibLoaded) {
			DemoRenderer.nativeSendResult(param);
		}
	}
}
