/*
 * The static entry points delegate to a single Slot for the main interstitial. A Slot owns one
 * InterstitialAd and uses mAdLoading so that only one load runs at a time. showAd checks whether
 * showing is allowed and whether the cooldown since the last shown ad has passed. If an ad is
 * loaded it shows it; otherwise it starts a load and polls again every 500 ms, up to five times.
 * When an ad is shown it records the time and can report an event, and a close or show error
 * starts the next load.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告，做法同RewardVideoAdHelper：一个InterstitialAd，展示后加载下一个；两次展示间隔见InterConfig.getGameCD()。
 */
public class InterstitialAdHelper {
    private static final String TAG = "InterstitialAdHelper.";
    private static final Slot SLOT = new Slot(TAG, "inter", AdUtils.InterstitialAd);

    public static boolean isAdLoaded() {
        return SLOT.isAdLoaded();
    }

    public static void loadAd() {
        SLOT.loadAd();
    }

    /**
     * @param spName    展示成功时上报的事件名，空则不报
     * @param callEvent 事件值
     */
    public static void showAd(boolean isTip, int type, String spName, String callEvent) {
        SLOT.showAd(isTip, type, spName, callEvent);
    }

    /**
     * 一个插屏广告位：自己的InterstitialAd和状态。InterstitialAdHelper、HalfInterstitialAdHelper各持有一个。
     */
    static class Slot {
        private final String tag;
        private final String idType;  // getMoreId的广告类型
        private final String adType;  // canShowAd用
        /**
         * True from the start of a load until one of its callbacks fires; getAndSet makes checking
         * and claiming the flag a single atomic step.
         */
        private final AtomicBoolean mAdLoading = new AtomicBoolean();
        // 展示时清除，展示过的广告不算已加载
        private final AtomicBoolean isLoaded = new AtomicBoolean();
        private InterstitialAd mAd;
        /**
         * Holds 0 until the first show, so the first interval equals the current epoch millis and
         * passes any cooldown.
         */
        private long lastShowTime;
        /**
         * Retries used by the pending show request; reset to 0 once an ad is ready or after the
         * fifth retry.
         */
        private int maxLoadNum = 0;

        Slot(String tag, String idType, String adType) {
            this.tag = tag;
            this.idType = idType;
            this.adType = adType;
        }

        void loadAd() {
            // The loaded check comes first, so repeated calls from close, error or showAd never
            // replace an ad that is ready.
            if (isAdLoaded()) {
                LogUtils.d(tag + "load.Is loaded,not load again");
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(tag + "load.currentActivity is null");
                return;
            }
            // If a load is in flight, return without touching it; the flag is cleared only by one
            // of the three callbacks below.
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d(tag + "load.Is loading,not load again");
                return;
            }
            // Reached only when no load is in flight, so replacing the old object does not cut off
            // a pending load for this slot.
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            // The id is fetched on every load, using index 1 for this slot's idType.
            String adId = AdUtils.getMoreId(idType, 1);
            LogUtils.d(tag + "load." + adId);
            mAd = new InterstitialAd();
            mAd.loadAd(currentActivity, null, adId, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(tag + "load.success");
                    mAdLoading.set(false);
                    // Slot keeps its own loaded flag beside the wrapper's and clears it itself in
                    // onShown.
                    isLoaded.set(true);
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(tag + "load.error.e=" + e);
                    mAdLoading.set(false);
                }

                @Override
                public void onTimeout() {
                    LogUtils.d(tag + "load.timeout");
                    mAdLoading.set(false);
                }
            });
        }

        boolean isAdLoaded() {
            return mAd != null && mAd.isLoaded() && isLoaded.get();
        }

        void showAd(boolean isTip, int type, String spName, String callEvent) {
            LogUtils.d(tag + "show.isTip=" + isTip + ",type=" + type + ",spName=" + spName + ",callEvent=" + callEvent);
            if (!AdUtils.canShowAd(tag, adType)) {
                return;
            }
            // Example: with a cooldown of 30000 and a show 12000 ms ago, interval is 12000, so the
            // request is dropped without scheduling any retry.
            long interval = System.currentTimeMillis() - lastShowTime;
            if (interval < InterConfig.getGameCD()) {
                LogUtils.d(tag + "show.Interval too short," + interval + "ms");
                return;
            }
            if (!isAdLoaded()) {
                LogUtils.d(tag + "show.Is unload,goto load");
                loadAd();
                // 每次外部请求最多重试5次，间隔500ms
                if (maxLoadNum < 5) {
                    maxLoadNum++;
                    // Trace: if nothing is loaded, the first call sets the count to 1 and retries
                    // in 500 ms. Calls two to five raise it to 5. If the sixth call still finds
                    // nothing loaded, it resets the count to 0 and gives up after about 2.5 s.
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(isTip, type, spName, callEvent), 500L);
                } else {
                    maxLoadNum = 0;
                }
                return;
            }
            // The count is reset before the activity check, so a request dropped there leaves no
            // retries counted.
            maxLoadNum = 0;
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            // A loaded ad is kept for a later request when the current page is not the game
            // activity.
            if (currentActivity == null || !AdUtils.isGameActivity()) {
                LogUtils.d(tag + "show.currentActivity is null or not game activity");
                return;
            }
            mAd.showAd(currentActivity, null, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(tag + "show. success");
                    // Clearing this here makes isAdLoaded false even before the wrapper drops its
                    // object on close.
                    isLoaded.set(false);
                    lastShowTime = System.currentTimeMillis();
                    // spName must not be null; an empty string skips the report.
                    if (!spName.isEmpty()) {
                        XlabHelper.onEventCustom(spName, "AD_PARA_CALL_EVENT", callEvent);
                    }
                }

                @Override
                public void onClose() {
                    LogUtils.d(tag + "show. close");
                    // Preloads the next ad; loadAd's own checks stop a second load from starting
                    // while one is loaded or loading.
                    loadAd();
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(tag + "show. rewarded");
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(tag + "show. error,e=" + e);
                    loadAd();
                }
            });
        }
    }
}
