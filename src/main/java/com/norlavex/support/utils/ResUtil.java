package com.norlavex.support.utils;

import android.content.Context;

/**
 * 名称：ResUtil
 * 描述：按名称查找资源
 * <p>
 * Looks resources up by name, first in the flavour's base package (when one is set), then in
 * the application's package.
 */
public class ResUtil {

    private static String flavorsBasePackage = null;

    /**
     * Sets the package whose resources are looked up first.
     */
    public static void setFlavorsBasePackage(String packageName) {
        flavorsBasePackage = packageName;
    }

    /**
     * @return the id of the drawable, or 0 when there is none
     */
    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * @return the id of the color, or 0 when there is none
     */
    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    private static int getId(Context context, String name, String type) {
        int id = 0;
        if (!FormatUtil.isEmpty(flavorsBasePackage)) {
            id = context.getResources().getIdentifier(name, type, flavorsBasePackage);
        }
        if (id == 0) {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        }
        return id;
    }
}
