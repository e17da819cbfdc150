package com.norlavex.game.natives;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoRenderer;
import com.norlavex.support.components.EglsTester;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game layer's only way into the engine library. Every call is guarded by a static load flag,
 * as lib/EglsPlatformAndroid did: until setLoaded(true), after EglsGameHelper has System.load-ed
 * the engine, void calls are dropped and calls that return a value give false, -1 or "". The
 * calls come from the UI thread, the GL thread and the message poller.
 * <p>
 * The native cache holds the strings the engine reads by key (device, paths, battery, network,
 * account type...). It is filled before the engine is loaded, so it is kept in a Java map, and
 * uploadNativeCache pushes it with nativeSetString once the engine is loaded.
 */
public class EglsGameNativeHelper {

    /** Told whether the engine accepted nativeInit. */
    public interface OnNativeInitListener {
        void onSuccess();

        void onFail();
    }

    private static volatile boolean isLoaded = false;

    /** Keys and values not yet pushed to the engine, in the order they were set. */
    private static final Map<String, String> nativeCache = new LinkedHashMap<String, String>();

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Set true only once the engine library is loaded; false again when the game exits.
     */
    public static void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Keeps a value for the engine; a later value of the same key replaces it. It reaches the
     * engine at the next uploadNativeCache.
     */
    public static void setNativeCache(String key, String value) {
        synchronized (nativeCache) {
            nativeCache.put(key, value);
        }
    }

    /**
     * Pushes every cached value to the engine (nativeSetString per key) and empties the cache.
     * Before the engine is loaded it does nothing, and the values wait for the next upload.
     */
    public static void uploadNativeCache() {
        if (!isLoaded) {
            return;
        }
        synchronized (nativeCache) {
            EglsTester.printDebug("EglsGameNativeHelper -> uploadNativeCache():size = " + nativeCache.size());
            for (Map.Entry<String, String> entry : nativeCache.entrySet()) {
                DemoGLSurfaceView.nativeSetString(entry.getKey(), entry.getValue());
            }
            nativeCache.clear();
        }
    }

    /**
     * Starts the engine on a surface of w x h and tells the listener whether it accepted. Before
     * the engine is loaded this counts as a failure.
     */
    public static void nativeInit(int w, int h, OnNativeInitListener listener) {
        boolean result = false;
        if (isLoaded) {
            result = DemoRenderer.nativeInit(w, h);
        }
        EglsTester.printDebug("EglsGameNativeHelper -> nativeInit(" + w + "," + h + ") = " + result);
        if (result) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }

    public static void nativeRender() {
        if (isLoaded) {
            DemoRenderer.nativeRender();
        }
    }

    public static void nativeDone() {
        if (isLoaded) {
            DemoRenderer.nativeDone();
        }
    }

    public static void nativePause() {
        if (isLoaded) {
            DemoGLSurfaceView.nativePause();
        }
    }

    public static void nativeResume() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeResume();
        }
    }

    public static void nativeStop() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeStop();
        }
    }

    /**
     * @return the next game command ("id@arg1@..."), "" when there is none or the engine is not
     *         loaded
     */
    public static String nativeGetMessage() {
        if (isLoaded) {
            return DemoRenderer.nativeGetMessage();
        }
        return "";
    }

    /**
     * @return the engine's input state (2 submit the input box, 3 exit asked), -1 when the engine
     *         is not loaded. The engine hands each state out once and answers 0 afterwards.
     */
    public static int nativeGetInputState() {
        if (isLoaded) {
            return DemoRenderer.nativeGetInputState();
        }
        return -1;
    }

    /** Runs the named script of the engine with its data. */
    public static void nativeRunScript(String scriptName, String scriptData) {
        if (isLoaded) {
            DemoRenderer.nativeRunScript(scriptName, scriptData);
        }
    }

    /** Answers a command that waits for a result (104, the resource path). */
    public static void nativeSendResult(String result) {
        if (isLoaded) {
            DemoRenderer.nativeSendResult(result);
        }
    }

    /** Hands over a recording (141). */
    public static void nativeSendRecordData(byte[] data) {
        if (isLoaded) {
            DemoRenderer.nativeSendRecordData(data);
        }
    }

    /** Hands over the text of the floating input box. */
    public static void nativeSetInputString(String text) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetInputString(text);
        }
    }

    public static void nativeSetString(String key, String value) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetString(key, value);
        }
    }

    public static void nativeKeyDown(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyDown(keyCode);
        }
    }

    public static void nativeKeyUp(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyUp(keyCode);
        }
    }

    /** Hands over the gyroscope's angular velocity around x, y and z (rad/s). */
    public static void nativeSetGyro(float x, float y, float z) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetGyro(x, y, z);
        }
    }
}
