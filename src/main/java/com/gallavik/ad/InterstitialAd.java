/*
 * Wraps one SDK interstitial object per load: loadAd creates it and binds a load listener, showAd
 * rebinds a show listener on that same object and shows it, and the close callback drops it
 * through destroy. Being ready needs three things: an object, the SDK's own isAdReady, and the
 * isLoaded flag. That flag is set on load and cleared on show, so an ad that has been shown never
 * counts as loaded. If the SDK is not initialised, loadAd retries on the UI thread every second
 * until it is.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告，包一个ATInterstitial，做法同RewardVideoAd：每次加载新建SDK对象，展示一次后算未加载。
 */
public class InterstitialAd implements Ad {

    private static final String TAG = "InterstitialAd.";

    private ATInterstitial mATAd;

    /**
     * Set in onInterstitialAdLoaded and cleared in onInterstitialAdShow.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener adLoadListener) {
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad is not init");
            // Retries with the same arguments and no limit; the load listener hears nothing until
            // a later attempt actually loads.
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, adId, adLoadListener), 1000L);
            return;
        }
        LogUtils.d(TAG + "load " + adId);
        // A new SDK object is made for each load, and the previous reference is simply replaced.
        mATAd = new ATInterstitial(activity, adId);
        bindLoadListener(activity, adLoadListener);
        mATAd.load();
    }

    @Override
    public void loadAndShowAd(Activity activity, String adId, ViewGroup parent, AdLoadListener adLoadListener, AdShowListener adShowListener) {

    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        LogUtils.d(TAG + "Show ad");
        // Returns quietly when not ready, and the show listener is not called in that case.
        if (!isLoaded()) {
            LogUtils.d(TAG + "Is unloaded");
            return;
        }
        // setAdListener replaces the listener set at load time, so from here on only the show
        // listener receives callbacks.
        bindShowListener(activity, adShowListener);
        mATAd.show(activity);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String adId, AdShowListener adShowListener) {

    }

    @Override
    public boolean isLoaded() {
        // The null check comes first because destroy sets mATAd to null after close.
        return mATAd != null && mATAd.isAdReady() && isLoaded.get();
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {
        bindListener(adLoadListener, null);
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {
        bindListener(null, adShowListener);
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {

    }

    /**
     * 每次只传一个非空的监听器
     */
    private void bindListener(AdLoadListener adLoadListener, AdShowListener adShowListener) {
        // Each call installs a fresh listener that captures only the given pair; callbacks for the
        // null side are logged but not forwarded.
        mATAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                LogUtils.d(TAG + "onInterstitialAdLoaded");
                isLoaded.set(true);
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                LogUtils.e(TAG + "onInterstitialAdLoadFail: " + adError.getFullErrorInfo());
                if (adLoadListener != null) {
                    adLoadListener.onError(adError.getFullErrorInfo());
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdShow");
                // Cleared on show rather than on close, so isLoaded() turns false as soon as the
                // ad appears.
                isLoaded.set(false);
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdClose");
                // The object is dropped before onClose runs, so isLoaded() is already false when
                // the listener reacts.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        // Only drops the reference; no method is called on the SDK object.
        mATAd = null;
    }
}
