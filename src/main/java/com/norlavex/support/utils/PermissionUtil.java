package com.norlavex.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.norlavex.support.interfaces.OnPermissionCallback;

import java.util.HashMap;

/**
 * 名称：PermissionUtil
 * 描述：运行时权限工具
 * <p>
 * Asks for one permission at a time and reports through OnPermissionCallback:
 * onActive when it is granted; onContinue(activity, permission, true) when it is refused but may
 * be asked for again (the system would show a rationale); onContinue(activity, permission, false)
 * when the request was interrupted without an answer; onClosed(activity, permission, false) when
 * it is refused for good. An empty permission counts as granted.
 */
public class PermissionUtil {

    /** Asks waiting for an answer, by request code: the permission asked and its callback */
    private static final HashMap<Integer, Object[]> pendingAsks = new HashMap<Integer, Object[]>();

    /** True while an ask is handed to Android; a cancel that comes back then means another ask still waits */
    private static boolean asking;

    /**
     * @return PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
     */
    public static int check(Activity activity, String permission) {
        if (FormatUtil.isEmpty(permission)) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return activity.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Asks for a permission; the answer comes to the callback (at once when it is already
     * granted, else through onRequestPermissionsResult).
     */
    public static void request(Activity activity, int requestCode, String permission, OnPermissionCallback callback) {
        LogUtil.debug("PermissionUtil -> request(" + requestCode + "," + permission + ")");
        if (check(activity, permission) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onActive(activity, permission);
            }
            return;
        }
        synchronized (pendingAsks) {
            pendingAsks.put(requestCode, new Object[]{permission, callback});
        }
        asking = true;
        try {
            activity.requestPermissions(new String[]{permission}, requestCode);
        } finally {
            asking = false;
        }
    }

    /**
     * Passes the system's answer to the callback of the request, with the permission it asked for.
     * Android cancels an ask made while another waits for the person's answer: that ask then waits
     * for the same answer.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean cancelled = grantResults == null || grantResults.length == 0;
        if (cancelled && asking) {
            return;
        }
        Object[] ask;
        synchronized (pendingAsks) {
            ask = pendingAsks.remove(requestCode);
        }
        if (ask == null) {
            return;
        }
        String permission = (String) ask[0];
        OnPermissionCallback callback = (OnPermissionCallback) ask[1];
        LogUtil.debug("PermissionUtil -> onRequestPermissionsResult(" + requestCode + "," + permission + ")");
        if (cancelled) {
            callback.onContinue(activity, permission, false);
            return;
        }
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onActive(activity, permission);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)) {
            callback.onContinue(activity, permission, true);
        } else {
            callback.onClosed(activity, permission, false);
        }
    }
}
