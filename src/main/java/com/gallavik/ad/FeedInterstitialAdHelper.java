/*
 * Shows the type-1 feed interstitial through one shared FeedAdHelper.Slot, centred and with zero
 * margins; showAd only forwards fixed arguments to that slot.
 */
package com.gallavik.ad;

import android.view.Gravity;

/**
 * 原生自动填充插屏（FeedAd类型1）：铺满屏幕居中，做法同FeedAdHelper4。
 */
public class FeedInterstitialAdHelper {
    private static final String TAG = "FeedInterstitialAdHelper.";
    private static final FeedAdHelper.Slot SLOT = new FeedAdHelper.Slot(TAG, 0,
            FeedAd.TYPE_FEED_INTERSTITIAL_AD, AdUtils.FeedInterstitialAd, false);

    public static void showAd() {
        SLOT.showAd(Gravity.CENTER, 0, 0, FeedAdHelper.TYPE_SPOT, "0", false);
    }
}
