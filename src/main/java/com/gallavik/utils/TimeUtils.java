/*
 * Stores the current epoch milliseconds under app_launch, overwriting the earlier value on every
 * call.
 */
package com.gallavik.utils;

public class TimeUtils {
    /**
     * 记录本次启动时间 app_launch
     */
    public static void setFirstOpenTime() {
        SPUtils.put("app_launch", System.currentTimeMillis());
    }
}
