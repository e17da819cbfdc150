package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * SDKPurchaseHandler.java
 * SDKPurchaseHandler
 *
 */
public interface SDKPurchaseHandler {
    /**
     * 结算开始
     */
    public void onStart();

    /**
     * 开始结算请求
     */
    public void onTry();

    /**
     * 结算处理结果为Cancel
     *
     * @param activity Activity
     * @param isIAP true 使用了IAP<br/>
     *              false 未使用IAP<br/>
     */
    public void onCancel(final Activity activity, final boolean isIAP);

    /**
     * 处理异常
     *
     * @param activity Activity
     * @param isIAP true 使用了IAP<br/>
     *              false 未使用IAP<br/>
     * @param sdkName SDKName
     * @param isConsumed 是否消費
     */
    public void onError(final Activity activity, final boolean isIAP, final String sdkName, final boolean isConsumed);

    /**
     * 处理结算结果为成功
     *
     * @param activity Activity
     * @param isFullZero true 0元<br/>
     *                   false 非0元<br/>
     */
    public void onFinish(final Activity activity, final boolean isFullZero);
}
