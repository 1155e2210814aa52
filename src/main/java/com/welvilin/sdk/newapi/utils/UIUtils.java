/*
 * Converts dip to pixels, and reports screen size, from the current display metrics.
 */
package com.welvilin.sdk.newapi.utils;

import android.content.Context;

/**
 * 尺寸换算和屏幕尺寸
 */
public class UIUtils {

    public static float dip2px(Context context, float dip) {
        // Scales by display density without rounding: 16 dip at density 2.0 gives 32.0 px.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeigth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
