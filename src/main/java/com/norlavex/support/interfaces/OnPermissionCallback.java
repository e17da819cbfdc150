package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * OnPermissionCallback.java
 * 权限请求接口
 *
 */
public interface OnPermissionCallback {
    /**
     * 提升
     *
     * @param activity Activity
     * @param permID 权限ID
     */
    public void onActive(final Activity activity, final String permID);

    /**
     * 中止
     *
     * @param activity Activity
     * @param permID 权限ID
     * @param allPermGranted 是否已允许所有权限的状态
     */
    public void onClosed(final Activity activity, final String permID, final boolean allPermGranted);

    /**
     * 继续
     *
     * @param activity Activity
     * @param permID 权限ID
     * @param allPermGranted 是否已允许所有权限的状态
     */
    public void onContinue(final Activity activity, final String permID, final boolean allPermGranted);
}
