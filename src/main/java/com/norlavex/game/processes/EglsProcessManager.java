package com.norlavex.game.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Lists the running app processes for the game's running-apps command (1041).
 */
public class EglsProcessManager {

    /**
     * @return the app processes running on the device that this app may see (since Android 5.1
     *         only its own), or null when there are none
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningAppProcesses();
    }
}
