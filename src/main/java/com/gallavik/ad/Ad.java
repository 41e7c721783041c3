/*
 * The common contract that each ad format implements. An ad is loaded into a parent view with a
 * load listener, then shown later or in a single loadAndShowAd call. isLoaded reports readiness,
 * listeners can be attached separately, and destroy releases the ad.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 各类广告的统一接口
 */
public interface Ad {
    void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener adLoadListener);

    void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener);

    void showAd(Activity activity, ViewGroup parent, String adId, AdShowListener adShowListener);

    void loadAndShowAd(Activity activity, String adId, ViewGroup parent, AdLoadListener adLoadListener, AdShowListener adShowListener);

    boolean isLoaded();

    void bindLoadListener(Activity activity, AdLoadListener adLoadListener);

    void bindShowListener(Activity activity, AdShowListener adShowListener);

    void bindDislikeListener(Activity activity, AdShowListener adShowListener);

    void destroy();
}
