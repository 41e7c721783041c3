/*
 * Reads facts about the installed app from PackageManager. The Unity lookups scan the manifest's
 * activities, with meta-data loaded, and pick the first one whose boolean meta-data
 * unityplayer.UnityActivity is true. They then report its class name or its screen orientation.
 * When no activity is marked, or the package lookup fails, they fall back to an empty name or
 * SCREEN_ORIENTATION_UNSPECIFIED.
 */
package com.gallavik.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gallavik.Xlab;

/**
 * 应用信息工具
 */
public class AppUtils {
    private static final String TAG = "AppUtils.";
    private static final String UNITY_ACTIVITY_META = "unityplayer.UnityActivity";

    /**
     * Returns the install time in epoch milliseconds, or 0 if the package cannot be found.
     */
    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG + "getFirstInstallTime error,e=" + e);
            return 0;
        }
    }

    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    /**
     * 清单中带 unityplayer.UnityActivity 标记的页面，没有时返回 ""
     */
    public static String getUnityActivityName() {
        ActivityInfo info = getUnityActivityInfo();
        return info == null ? "" : info.name;
    }

    public static int getUnityActivityScreenOrientation() {
        ActivityInfo info = getUnityActivityInfo();
        return info == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : info.screenOrientation;
    }

    private static ActivityInfo getUnityActivityInfo() {
        Context context = Xlab.getContext();
        try {
            // Both flags are needed. Without GET_META_DATA every info.metaData is null, and no
            // activity would match.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    // A missing key reads as false, so only a boolean true matches. The first
                    // match in manifest order wins.
                    if (info.metaData != null && info.metaData.getBoolean(UNITY_ACTIVITY_META)) {
                        return info;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG + "getUnityActivityInfo error,e=" + e);
        }
        return null;
    }

    /**
     * True when the application is marked debuggable.
     */
    public static boolean isAppDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
