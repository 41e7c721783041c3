/*
 * Wraps a single AnyThink rewarded video ad behind the Ad interface and relays its SDK callbacks
 * to the caller's load and show listeners. A load creates a fresh ATRewardVideoAd and installs a
 * listener that carries only load callbacks. A show then replaces that listener with one that
 * carries only show callbacks before playback starts. The ad counts as ready only when the SDK
 * reports ready and a local flag, set on load and cleared when play starts, is still set. A close
 * or a play failure drops the SDK object, so each ad needs a new load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAd implements Ad {

  private static final String TAG = "RewardVideoAd.";

  private ATRewardVideoAd mATAd;

  /**
   * Cleared as soon as playback starts, so a played ad never reads as ready even if the SDK still
   * reports it ready.
   */
  private final AtomicBoolean isLoaded = new AtomicBoolean();

  @Override
  public void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener adLoadListener) {
    // Until the SDK is initialised the call reschedules itself on the UI thread every second with
    // the same arguments, with no limit on attempts.
    if (!AdSDK.isInit()) {
      LogUtils.d(TAG + "Ad is not init");
      ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, adId, adLoadListener), 1000L);
      return;
    }
    LogUtils.d(TAG + "load " + adId);
    // Each load replaces the previous SDK object, so a listener bound to an older instance is not
    // carried over.
    mATAd = new ATRewardVideoAd(activity, adId);
    bindLoadListener(activity, adLoadListener);
    mATAd.load();
  }

  @Override
  public void loadAndShowAd(Activity activity, String adId, ViewGroup parent,
      AdLoadListener adLoadListener,
      AdShowListener adShowListener) {
    // The caller's load listener is wrapped so that a successful load is forwarded first and then
    // shown at once with the same activity and parent.
    loadAd(activity, parent, adId, new AdLoadListener() {
      @Override
      public void onLoaded() {
        if (adLoadListener != null) {
          adLoadListener.onLoaded();
        }
        showAd(activity, parent, adShowListener);
      }

      @Override
      public void onError(String e) {
        if (adLoadListener != null) {
          adLoadListener.onError(e);
        }
      }

      @Override
      public void onTimeout() {

      }
    });
  }

  @Override
  public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
    LogUtils.d(TAG + "Show ad");
    // When the ad is not ready nothing is shown and no listener is told. That covers the time
    // before the load callback, after playback starts and after destroy.
    if (!isLoaded()) {
      LogUtils.d(TAG + "Is unloaded");
      return;
    }
    // Binding the show listener replaces the load listener on the SDK object, so a load callback
    // that arrives later reaches a listener with no load handler.
    bindShowListener(activity, adShowListener);
    mATAd.show(activity);
  }

  @Override
  public void showAd(Activity activity, ViewGroup parent, String adId, AdShowListener adShowListener) {

  }

  @Override
  public boolean isLoaded() {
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
   * Installs one listener on the current SDK object and replaces the previous one. A null argument
   * leaves its callbacks doing nothing beyond logging.
   */
  private void bindListener(AdLoadListener adLoadListener, AdShowListener adShowListener) {
    mATAd.setAdListener(new ATRewardVideoExListener() {
      @Override
      public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
        LogUtils.d(TAG + "onDeeplinkCallback");
      }

      @Override
      public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
        LogUtils.d(TAG + "onDownloadConfirm");
      }

      @Override
      public void onRewardedVideoAdAgainPlayStart(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdAgainPlayStart");
      }

      @Override
      public void onRewardedVideoAdAgainPlayEnd(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdAgainPlayEnd");
      }

      @Override
      public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdAgainPlayFailed");
      }

      @Override
      public void onRewardedVideoAdAgainPlayClicked(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdAgainPlayClicked");
      }

      @Override
      public void onAgainReward(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onAgainReward");
      }

      @Override
      public void onRewardedVideoAdLoaded() {
        LogUtils.d(TAG + "onRewardedVideoAdLoaded");
        isLoaded.set(true);
        if (adLoadListener != null) {
          adLoadListener.onLoaded();
        }
      }

      @Override
      public void onRewardedVideoAdFailed(AdError adError) {
        LogUtils.e(TAG + "onRewardedVideoAdFailed: " + adError.getFullErrorInfo());
        if (adLoadListener != null) {
          adLoadListener.onError(adError.getFullErrorInfo());
        }
      }

      @Override
      public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdPlayStart");
        isLoaded.set(false);
        if (adShowListener != null) {
          adShowListener.onShown();
        }
        PromoSDK.onWatchAppAd();
      }

      @Override
      public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdPlayEnd");
      }

      @Override
      public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
        LogUtils.e(TAG + "onRewardedVideoAdPlayFailed: " + adError.getFullErrorInfo());
        // The SDK object is dropped before the listener runs, so a listener that checks isLoaded
        // sees false.
        destroy();
        if (adShowListener != null) {
          adShowListener.onError(adError.getFullErrorInfo());
        }
      }

      @Override
      public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdClosed");
        destroy();
        if (adShowListener != null) {
          adShowListener.onClose();
        }
      }

      @Override
      public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onRewardedVideoAdPlayClicked");
      }

      @Override
      public void onReward(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onReward");
        if (adShowListener != null) {
          adShowListener.onRewarded();
        }
      }
    });
  }

  @Override
  public void destroy() {
    LogUtils.d(TAG + "destroy");
    // Only the reference is cleared. showAd returns early from then on until loadAd creates a new
    // SDK object.
    if (mATAd != null) {
      mATAd = null;
    }
  }
}
