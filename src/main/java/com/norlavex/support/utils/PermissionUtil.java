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

    /** Callbacks waiting for an answer, by request code */
    private static final HashMap<Integer, OnPermissionCallback> pendingCallbacks = new HashMap<Integer, OnPermissionCallback>();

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
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(requestCode, callback);
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Passes the system's answer to the callback of the request.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionCallback callback;
        synchronized (pendingCallbacks) {
            callback = pendingCallbacks.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        String permission = permissions != null && permissions.length > 0 ? permissions[0] : "";
        LogUtil.debug("PermissionUtil -> onRequestPermissionsResult(" + requestCode + "," + permission + ")");
        if (grantResults == null || grantResults.length == 0) {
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
