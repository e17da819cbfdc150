package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * BaseInitProcessListener.java
 * BaseInitProcessListener接口
 *
 */
public interface BaseInitProcessListener {
    /**
     * 初始化处理
     *
     * @param activity Activity
     * @param type 类型
     */
    public void onInitProcess(final Activity activity, final int type);
}
