package com.norlavex.support.components;

import android.util.Log;

import com.norlavex.support.utils.LogUtil;

/**
 * 名称：EglsTester
 * 描述：测试输出工具
 * <p>
 * Prints the SDK's test lines: debug lines when printing is switched on (setPrint, from the
 * game's user.prop LogPrint) or the debug log is enabled; error lines always.
 */
public class EglsTester {

    private static final String TAG = "EglsTester";

    private static boolean isPrint = false;

    /**
     * Switches the debug lines on or off.
     */
    public static void setPrint(boolean print) {
        isPrint = print;
    }

    /**
     * Prints a debug line.
     */
    public static void printDebug(String message) {
        if (isPrint || LogUtil.isEnable()) {
            Log.d(TAG, message == null ? "null" : message);
        }
    }

    /**
     * Prints an error line.
     */
    public static void printError(String message) {
        Log.e(TAG, message == null ? "null" : message);
    }
}
