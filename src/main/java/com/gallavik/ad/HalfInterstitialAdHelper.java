/*
 * Half-screen interstitial served by its own InterstitialAdHelper.Slot, with a separate ad and
 * last-show time; showAd passes type 0 and an empty spName, so no event is reported.
 */
package com.gallavik.ad;

/**
 * 半屏插屏广告，同InterstitialAdHelper，广告ID取AdUtils.getMoreId("halfInter", 1)。
 */
public class HalfInterstitialAdHelper {
    private static final String TAG = "HalfInterstitialAdHelper.";
    private static final InterstitialAdHelper.Slot SLOT = new InterstitialAdHelper.Slot(TAG, "halfInter", AdUtils.HalfInterstitialAd);

    public static void showAd(boolean isTip) {
        SLOT.showAd(isTip, 0, "", "");
    }
}
