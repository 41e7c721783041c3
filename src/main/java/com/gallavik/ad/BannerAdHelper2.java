/*
 * A second banner slot with its own Slot instance, so its ad, container and retry state are
 * separate from BannerAdHelper's.
 */
package com.gallavik.ad;

/**
 * 第二个横幅广告，做法同BannerAdHelper3；两个横幅同时展示时它在END一侧。
 */
public class BannerAdHelper2 {
    private static final String TAG = "BannerAdHelper2.";
    private static final BannerAdHelper.Slot SLOT = new BannerAdHelper.Slot(TAG);

    public static void showAd(int gravity) {
        SLOT.showAd(gravity);
    }

    public static void hideAd() {
        SLOT.hideAd();
    }
}
