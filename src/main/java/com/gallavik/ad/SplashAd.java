/*
 * Wraps one AnyThink splash ad behind the Ad interface, loads it sized to the app screen and shows
 * it inside a container the caller supplies. The SDK listener is fixed when the ATSplashAd is
 * constructed. It therefore captures the load listener directly, while it reads the show listener
 * from a field that showAd fills just before display. Readiness needs both the SDK ready flag and
 * a local flag set on load and cleared when the ad appears. Dismissal empties the container and
 * drops the SDK object.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAd implements Ad {

  private static final String TAG = "SplashAd.";

  /**
   * The container passed to the last show, which destroy empties.
   */
  private ViewGroup mParent;

  /**
   * Read by the listener built at construction, so it must be set before the SDK fires onAdShow or
   * onAdDismiss.
   */
  private AdShowListener mAdShowListener;

  private ATSplashAd mATAd;

  private final AtomicBoolean isLoaded = new AtomicBoolean();

  @Override
  public void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener adLoadListener) {
    // Until the SDK is initialised the call reschedules itself every second on the UI thread with
    // no attempt limit, and the load listener hears nothing meanwhile.
    if (!AdSDK.isInit()) {
      ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, adId, adLoadListener), 1000L);
      return;
    }
    try {
      mATAd = new ATSplashAd(activity, adId, new ATSplashExListener() {
        @Override
        public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
          LogUtils.d(TAG + "onDeeplinkCallback");
        }

        @Override
        public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
          LogUtils.d(TAG + "onDownloadConfirm");
        }

        @Override
        public void onAdLoaded(boolean b) {
          LogUtils.d(TAG + "onAdLoaded," + b);
          // The boolean argument is only logged; any load marks the ad ready.
          isLoaded.set(true);
          if (adLoadListener != null) {
            adLoadListener.onLoaded();
          }
        }

        @Override
        public void onAdLoadTimeout() {
          LogUtils.d(TAG + "onAdLoadTimeout");
          if (adLoadListener != null) {
            adLoadListener.onTimeout();
          }
        }

        @Override
        public void onNoAdError(AdError adError) {
          LogUtils.e(TAG + "onNoAdError: " + adError.getFullErrorInfo());
          if (adLoadListener != null) {
            adLoadListener.onError(adError.getFullErrorInfo());
          }
        }

        @Override
        public void onAdShow(ATAdInfo atAdInfo) {
          LogUtils.d(TAG + "onAdShow");
          isLoaded.set(false);
          if (mAdShowListener != null) {
            mAdShowListener.onShown();
          }
        }

        @Override
        public void onAdClick(ATAdInfo atAdInfo) {
          LogUtils.d(TAG + "onAdClick");
        }

        @Override
        public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
          LogUtils.d(TAG + "onAdDismiss");
          destroy();
          if (mAdShowListener != null) {
            mAdShowListener.onClose();
          }
        }
      });
    } catch (Exception e) {
      // A failure while building the SDK object is reported as a load error with the exception
      // text, and no load is requested.
      LogUtils.e(TAG + "error,e=" + e);
      if (adLoadListener != null) {
        adLoadListener.onError(e.toString());
      }
      return;
    }
    // The app screen size is passed to the SDK as local extras under key_width and key_height
    // before the load is requested.
    int width = ScreenUtils.getAppScreenWidth(activity);
    int height = ScreenUtils.getAppScreenHeight(activity);
    Map<String, Object> extraMap = new HashMap<>();
    extraMap.put("key_width", width);
    extraMap.put("key_height", height);
    mATAd.setLocalExtra(extraMap);
    mATAd.loadAd();
  }

  @Override
  public void loadAndShowAd(Activity activity, String adId, ViewGroup parent,
      AdLoadListener adLoadListener,
      AdShowListener adShowListener) {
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
        if (adLoadListener != null) {
          adLoadListener.onTimeout();
        }
      }
    });
  }

  @Override
  public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
    // An ad that is not ready, including one already shown or dismissed, is skipped silently and
    // the show listener is never called.
    if (!isLoaded()) {
      return;
    }
    mParent = parent;
    mAdShowListener = adShowListener;
    mATAd.show(activity, parent);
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

  }

  @Override
  public void bindShowListener(Activity activity, AdShowListener adShowListener) {

  }

  @Override
  public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {

  }

  @Override
  public void destroy() {
    // Removing every view from the show container takes the splash off screen, along with anything
    // else the caller put there.
    if (mParent != null) {
      mParent.removeAllViews();
    }
    if (mATAd != null) {
      mATAd = null;
    }
  }
}
