/*
 * Holds the package's ad identifiers and channel values as mutable static strings. getId reads
 * manifest meta-data through the application context that Xlab keeps. getId therefore needs
 * Xlab.onCreate to have run first, because it goes through Xlab.getContext.
 */
package com.gallavik;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gallavik.hcrzzrr.BuildConfig;

/**
 * 本包的配置：广告ID与渠道
 */
public class Config {
    public static String AD_APP_ID = "a6512c3f2b1a0e";
    public static String AD_APP_KEY = "0c2054fa9a40292d06dd92a9840d5b34";
    public static String AD_ID_BANNER = "b6512c41d9e7a2";
    public static String AD_ID_SPLASH = "b6512c41e3f0c8";
    public static String AD_ID_REWARD_VIDEO = "b6512c41f1a4d6";
    public static String AD_ID_FEED = "b6512c4206b3e1";
    // 类型:ID_ID
    public static String[] AD_ID_FEED_ARR = {
            "banner:b6512c4206b3e1_b6512c4211c5f2",
            "native:b6512c421c7a03",
            "square:b6512c4227d814",
            "splash:b6512c4232e925"};
    public static String[] AD_ID_NATIVE_ARR = {"b6512c423dfa36", "b6512c42490b47"};
    public static String[] AD_ID_INTER_ARR = {"b6512c42541c58"};
    public static String[] AD_ID_HALFINTER_ARR = {"b6512c425f2d69"};
    public static String[] AD_ID_REWARD_ARR = {"b6512c426a3e7a"};
    public static String[] AD_ID_BANNER_ARR = {"b6512c41d9e7a2"};
    /**
     * Built once, when the class loads, from the two build flavor values joined by an underscore:
     * flavor values x and y give x_y.
     */
    public static String CHANNEL = BuildConfig.FLAVOR_AD + "_" + BuildConfig.FLAVOR_PROMO;
    public static String IS_LOGIN_IN_SPLASH = "false";
    public static String NEED_HUAWEI = "false";
    public static String[] OUT_CHANNEL = {};

    /**
     * 读取清单中的 meta-data，没有时返回 ""
     */
    public static String getId(String key) {
        try {
            ApplicationInfo info = Xlab.getContext().getPackageManager()
                    .getApplicationInfo(Xlab.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data. A key whose value is not a
            // string, such as an integer, is turned into its text form by String.valueOf.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            com.gallavik.utils.LogUtils.e("Config.getId error,e=" + e);
        }
        // A missing key and a failed lookup both give the empty string, so callers cannot tell the
        // two cases apart.
        return "";
    }
}
