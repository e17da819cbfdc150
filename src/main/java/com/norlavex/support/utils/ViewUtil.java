package com.norlavex.support.utils;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 名称：ViewUtil
 * 描述：视图工具
 */
public class ViewUtil {

    /**
     * @return the activity's content frame (android.R.id.content), where the SDK adds its views
     */
    public static FrameLayout getRoot(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
