/*
 * A slot with nothing to show: its hideAd only logs, and it holds no ad or state.
 */
package com.gallavik.ad;

import com.gallavik.utils.LogUtils;

/**
 * 没有展示入口的信息流广告位，隐藏原生广告时一并调用，没有可隐藏的广告。
 */
public class FeedAdHelper2 {
    private static final String TAG = "FeedAdHelper2.";

    public static void hideAd() {
        LogUtils.d(TAG + "hide,nothing is shown");
    }
}
