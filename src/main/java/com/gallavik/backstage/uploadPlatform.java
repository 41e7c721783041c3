/*
 * Handles an ad failure only by writing its event, what and error values to the log.
 */
package com.gallavik.backstage;

import com.gallavik.utils.LogUtils;

/**
 * 广告失败上报
 */
public class uploadPlatform {

    private static final String TAG = "uploadPlatform.";

    public static void uploadAdData(String event, String what, String error) {
        LogUtils.d(TAG + "uploadAdData,event=" + event + ",what=" + what + ",error=" + error);
    }
}
