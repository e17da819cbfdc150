package com.norlavex.platform.components;

import android.app.Activity;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.support.utils.LogUtil;

/**
 * LifecycleHelper
 * <p>
 * Follows the game screen going to the background and coming back. When a logged-in player comes
 * back, the session is reported alive to the server at once instead of at the next keep-alive
 * tick. EglsPlatformHelper skips onResume while the login is paused (token failure or logout).
 */
public class LifecycleHelper {

    private static LifecycleHelper instance = null;

    private long pausedTime = 0;

    public synchronized static LifecycleHelper getInstance() {
        if (instance == null) {
            instance = new LifecycleHelper();
        }
        return instance;
    }

    private LifecycleHelper() {}

    public void onPause(Activity activity) {
        pausedTime = System.currentTimeMillis();
        LogUtil.debug("LifecycleHelper -> onPause(" + activity.getClass().getSimpleName() + ")");
    }

    public void onResume(Activity activity) {
        LogUtil.debug("LifecycleHelper -> onResume(" + activity.getClass().getSimpleName() + ")");
        if (pausedTime > 0 && EglsNative.isHaveUserRecord()) {
            EglsPlatformHelper.getInstance().requestKeepAlive();
        }
        pausedTime = 0;
    }
}
