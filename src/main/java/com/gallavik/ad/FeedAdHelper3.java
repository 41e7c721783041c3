/*
 * The square feed slot. It is a FeedAdHelper.Slot with preset style 3, a fixed feed type, its own
 * canShowAd key and no cover, and its static methods pass through to it.
 */
package com.gallavik.ad;

/**
 * 方形信息流广告（FeedAd类型3，游戏中间的xml广告），做法同FeedAdHelper4。
 */
public class FeedAdHelper3 {
    private static final String TAG = "FeedAdHelper3.";
    private static final FeedAdHelper.Slot SLOT = new FeedAdHelper.Slot(TAG, 3,
            FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_B, AdUtils.FeedAd3, false);

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        SLOT.showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void hideAd() {
        SLOT.hideAd();
    }
}
