package com.norlavex.support.utils;

import android.util.Log;

/**
 * 名称：LogUtil
 * 描述：调试日志工具
 * <p>
 * Debug lines of the SDK. They are printed when the log is enabled: EglsSupport.initApplication
 * enables it when the application is debuggable or its meta-data EGLS_LOG_ENABLE is true.
 */
public class LogUtil {

    private static final String TAG = "EglsSupport";

    private static boolean enable = false;

    /**
     * Enables or disables the debug lines.
     */
    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    /**
     * @return true, if debug lines are printed
     */
    public static boolean isEnable() {
        return enable;
    }

    /**
     * Prints a debug line.
     */
    public static void debug(String message) {
        if (enable) {
            Log.d(TAG, message == null ? "null" : message);
        }
    }
}
