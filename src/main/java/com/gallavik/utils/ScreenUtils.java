/*
 * Returns the current display width and height in pixels from the context's resources, which
 * follow the present orientation.
 */
package com.gallavik.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getAppScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAppScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
