/*
 * Thin wrappers over android.util.Log that write debug and error lines under one tag. The boolean
 * overloads log only when show is true.
 */
package com.gallavik.utils;

import android.util.Log;

/**
 * 日志，tag 为 xlab
 */
public class LogUtils {
    private static final String TAG = "xlab";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(boolean show, String msg) {
        if (show) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(boolean show, String msg) {
        if (show) {
            Log.e(TAG, msg);
        }
    }
}
