/*
 * The native feed slot. It is a FeedAdHelper.Slot with preset style 5 and cover turned on, so a
 * feed_cover value of 1 makes the container fill the screen.
 */
package com.gallavik.ad;

/**
 * 原生信息流广告（FeedAd类型5），做法同FeedAdHelper4。
 */
public class FeedAdHelper5 {
    private static final String TAG = "FeedAdHelper5.";
    /**
     * 只在本类广告渲染期间为true：在线参数feed_cover为1时，NativeDemoRender据此把广告全屏覆盖摆放。
     */
    public static boolean isOpenCover = false;
    private static final FeedAdHelper.Slot SLOT = new FeedAdHelper.Slot(TAG, 5,
            FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_D, AdUtils.FeedAd5, true);

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        // Passes paras "0", the same value a slot starts with.
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        SLOT.showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void hideAd() {
        SLOT.hideAd();
    }
}
