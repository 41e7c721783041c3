/*
 * Fixed local defaults for banner and native ad timing: intervals are in seconds and the close
 * limit is a count. A launch interval of zero turns that check off.
 */
package com.gallavik.ad;

/**
 * 本地广告默认值（秒/次），后台未配置时使用
 */
public class AdConstants {
    public static int getBannerShowAfterLaunchInterval() {
        return 0;
    }

    public static int getBannerDoNotShowAfterCloseCount() {
        return 100;
    }

    public static int getBannerShowAfterCloseInterval() {
        return 30;
    }

    public static int getLocalNtvInterval() {
        return 30;
    }
}
