/*
 * Keeps one app-wide rewarded video ad in static fields and turns its callbacks into a reward
 * result for the caller's action. loadAd builds a fresh RewardVideoAd on the current activity and
 * guards against overlapping loads. showAd does one of three things: it grants the reward outright
 * when ads may not be shown, it polls on the UI thread until the ad is loaded, or it shows the ad
 * and reports the outcome. Every caller shares the same counters and flags.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.Config;
import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdHelper {

  private final static String TAG = "RewardVideoAdHelper.";

  /**
   * The single live ad, destroyed and replaced on every new load.
   */
  private static RewardVideoAd mAd;

  private final static AtomicBoolean mAdLoading = new AtomicBoolean();

  private static final AtomicBoolean mAdShowing = new AtomicBoolean();

  private static boolean isFirstBack;

  /**
   * Helper-side ready flag, set on load success and cleared once the ad is shown; isAdLoaded
   * checks it together with the ad's own state.
   */
  private static final AtomicBoolean isLoaded = new AtomicBoolean();

  private static boolean isFirstError = true;

  /**
   * Counts showAd retries while the ad is unloaded; it returns to 0 when a loaded ad is found or
   * when the retries run out.
   */
  private static int maxNum = 0;

  private static boolean adIsCallBack = false;

  private static boolean rewardVideoIsShowing = false;

  public static void loadAd() {
    if (isAdLoaded()) {
      LogUtils.d(TAG + "load.Is loaded,not load again");
      return;
    }
    Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
    if (currentActivity == null) {
      LogUtils.d(TAG + "load.currentActivity is null");
      return;
    }
    // getAndSet claims the loading slot atomically, so a call made while a load is in flight
    // returns here. Each load callback releases the slot.
    if (mAdLoading.getAndSet(true)) {
      LogUtils.d(TAG + "load.Is loading,not load again");
      return;
    }
    if (mAd != null) {
      mAd.destroy();
      mAd = null;
    }
    XlabHelper.onEventCustom("AD_REWARD_LOAD");
    String adId = AdUtils.getMoreId("reward", 1);
    LogUtils.d(TAG + "load." + adId);
    mAd = new RewardVideoAd();
    mAd.loadAd(currentActivity, null, adId, new AdLoadListener() {
      @Override
      public void onLoaded() {
        LogUtils.d(TAG + "load.success");
        mAdLoading.set(false);
        isLoaded.set(true);
        XlabHelper.onEventCustom("AD_REWARD_LOAD_SUCCESS");
      }

      @Override
      public void onError(String e) {
        LogUtils.e(TAG + "load.error.e=" + e);
        mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_REWARD_LOAD_FAIL", "AD_PARA_MSG", e);
      }

      @Override
      public void onTimeout() {
        LogUtils.d(TAG + "load.timeout");
        mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_REWARD_LOAD_FAIL", "AD_PARA_MSG", "timeout");
      }
    });
  }

  public static boolean isAdLoaded() {
    return mAd != null && mAd.isLoaded() && isLoaded.get();
  }

  public static void showAd(XlabHelper.Action action) {
    // When ads may not be shown, the action is granted the reward at once with no ad.
    if (!AdUtils.canShowAd(TAG, AdUtils.RewardVideoAd)) {
      if (action != null) {
        LogUtils.d(TAG + "show.onReward true");
        action.onReward(true);
      }
      return;
    }
    if (!isAdLoaded()) {
      if (AdUtils.isExamine() && action != null) {
        // Under review an unloaded ad grants the reward once, with no retry and no later ad.
        action.onReward(true);
        return;
      }
      // Retry until the ad is loaded, giving up after 30 attempts
      if (maxNum == 0) {
        // The first miss starts a load and rechecks after 500 ms. The next four misses recheck
        // every 500 ms and later ones every 1000 ms until the count reaches 30, about 27.5 s in
        // all. The miss at 30 resets the counter and never calls the action.
        LogUtils.d(TAG + "show.Is unload,goto load." + maxNum);
        maxNum++;
        loadAd();
        ThreadUtils.runOnUiThreadDelayed(() -> showAd(action), 500L);
      } else if ((maxNum < 5)) {
        maxNum++;
        ThreadUtils.runOnUiThreadDelayed(() -> showAd(action), 500L);
      } else if ((maxNum < 30)) {
        maxNum++;
        ThreadUtils.runOnUiThreadDelayed(() -> showAd(action), 1000L);
      } else {
        maxNum = 0;
      }
      return;
    }
    maxNum = 0;
    Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
    if (!AdUtils.isGameActivity()) {
      LogUtils.d(TAG + "show.currentActivity is null or not game activity");
      return;
    }
    XlabHelper.onEventCustom("AD_REWARD_SHOW");
    // Armed before each show. The reward and error paths disarm it after reporting, so a close
    // that follows either one stays silent.
    isFirstBack = true;
    LogUtils.d(TAG + "show ad,currentActivity=" + currentActivity);
    mAd.showAd(currentActivity, null, new AdShowListener() {
      @Override
      public void onShown() {
        LogUtils.d(TAG + "show." + " success");
        isFirstError = true;
        isLoaded.set(false);
        adIsCallBack = true;
        rewardVideoIsShowing = true;
        // The channel string is split on underscores and its second segment compared; for oppo the
        // next ad is not preloaded when this one is shown.
        String[] split = Config.CHANNEL.split("_");
        if (!split[1].equals("oppo")) {
          loadAd();
        }
        XlabHelper.onEventCustom("AD_REWARD_SHOW_SUCCESS");
      }

      @Override
      public void onClose() {
        LogUtils.d(TAG + "show." + " close");
        mAdShowing.set(false);
        adIsCallBack = true;
        rewardVideoIsShowing = false;
        if (action != null && isFirstBack) {
          action.onReward(false);
        }
      }

      @Override
      public void onRewarded() {
        LogUtils.d(TAG + "show." + " rewarded");
        mAdShowing.set(false);
        adIsCallBack = true;
        if (action != null) {
          if (isFirstBack) {
            action.onReward(true);
          }
          isFirstBack = false;
        }
      }

      @Override
      public void onError(String e) {
        LogUtils.e(TAG + "show." + " error,e=" + e);
        mAdShowing.set(false);
        adIsCallBack = true;
        rewardVideoIsShowing = false;
        // An error text of unLoad starts a fresh load so that a later show can find an ad.
        if (e.equals("unLoad")) {
          loadAd();
        }
        if (action != null) {
          if (isFirstBack) {
            action.onReward(false);
          }
          isFirstBack = false;
        }
        XlabHelper.onEventCustom("AD_REWARD_SHOW_FAIL", "AD_PARA_MSG", e);
      }
    });
  }

  /**
   * Clears the callback flag and, after 60 s, reports a failed reward if no show callback has set
   * the flag again by then.
   */
  private static void getIsTimeOut(XlabHelper.Action action) {
    adIsCallBack = false;
    ThreadUtils.runOnUiThreadDelayed(() -> {
      if (!adIsCallBack) {
        LogUtils.d(TAG + "show time out");
        adIsCallBack = true;
        action.onReward(false);
      }
    }, 60 * 1000L);
  }

  public static boolean getRewardVideoIsShowing() {
    return rewardVideoIsShowing;
  }

}
