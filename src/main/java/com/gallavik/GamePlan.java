/*
 * Sends an ad event string to one of the feed ad helpers. Only events that start with
 * Native_Special are handled, and the value of the type key picks which helper shows the ad.
 */
package com.gallavik;

import com.gallavik.ad.FeedAd;
import com.gallavik.ad.FeedAdHelper3;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.utils.LogUtils;

/**
 * 按广告事件字符串展示广告（后台为场景配置的事件，或游戏传来的特殊广告）
 */
public class GamePlan {
    private static final String TAG = "GamePlan.";

    /**
     * @param tag     调用方，方便观察log
     * @param adEvent 如 Native_Special_type:3_x:20_y:100_h:80_w:80，type 3方形、4横幅、5原生，整串作为广告的paras
     */
    public static void ymAdEvent(String tag, String adEvent) {
        LogUtils.d(TAG + "ymAdEvent,tag=" + tag + ",adEvent=" + adEvent);
        // The prefix check is case-sensitive, and a null adEvent throws NullPointerException here.
        if (!adEvent.startsWith("Native_Special")) {
            LogUtils.d(TAG + "ymAdEvent,unknown event");
            return;
        }
        // The whole event string is passed on as paras. All three calls use zero gravity and zero
        // margins, with TYPE_SPOT taken from FeedAdHelper4. Any other type value is only logged.
        switch (FeedAd.getParaIntValue(adEvent, "type")) {
            case 3:
                FeedAdHelper3.showAd(0, 0, 0, FeedAdHelper4.TYPE_SPOT, adEvent);
                break;
            case 4:
                FeedAdHelper4.showAd(0, 0, 0, FeedAdHelper4.TYPE_SPOT, adEvent);
                break;
            case 5:
                FeedAdHelper5.showAd(0, 0, 0, FeedAdHelper4.TYPE_SPOT, adEvent);
                break;
            default:
                LogUtils.d(TAG + "ymAdEvent,unknown type");
                break;
        }
    }
}
