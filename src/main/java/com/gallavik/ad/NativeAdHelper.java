/*
 * Keeps one shared NativeAd and one shared FrameLayout container, both static, to preload a native
 * ad and show it over the current activity at a given gravity and margins. loadAd allows one
 * request at a time, guarded by mAdLoading with a 20-second staleness cutoff. showAd checks show
 * permission and, for spot shows, a cooldown stored through SPUtils. It then either starts a load
 * and retries itself, waits for the game activity to come to the foreground, or attaches the
 * container and shows the ad. A close or a show exception goes through hideAd, which destroys the
 * ad and starts the next load at once.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdHelper {
    private static final String TAG = "NativeAdHelper.";
    /**
     * True while a request is in flight; every load callback clears it, and so does the next
     * loadAd call once 20 s have passed since mAdLoadingTime.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static NativeAd mAd;
    /**
     * Built once from the application context and moved between activities; showAd detaches it
     * from its old parent before adding it to the current activity.
     */
    private final static ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set on load success and cleared when an impression is reported; isAdLoaded needs it together
     * with mAd.isLoaded().
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Counts the one-second waitAd retries; it resets to 0 when the game activity is found, or
     * 1100 ms after the 50th retry.
     */
    public static int waitMaxTime = 0;
    private static int mGravity;
    private static int mHorizontalMargin;
    private static int mVerticalMargin;
    /**
     * Wall-clock start time of the pending request, used only for the 20-second staleness check.
     */
    private static long mAdLoadingTime;
    private static boolean isNeedShow = false;

    /**
     * TYPE_SPOT shows must respect the NATIVE_SHOW_TIME cooldown and update it on impression,
     * while TYPE_TIMER shows skip both.
     */
    public static int TYPE_SPOT = 0;//定点
    public static int TYPE_TIMER = 1;//定时器

    private static int maxLoadNum = 0;//最多加载次数，防止无限递归

    /**
     * Returns early when an ad is already loaded, when no activity is current, or while a request
     * is pending; otherwise it replaces any old ad with a new request for the id from
     * AdUtils.getMoreId.
     */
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

        // getAndSet claims the flag atomically. If it was already set, a request older than 20 s
        // is treated as stuck and the flag is cleared, but this call still returns. For example,
        // with a load started at t=0, a call at t=5 s returns, a call at t=21 s clears the flag
        // and returns, and the call after that loads.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            if (System.currentTimeMillis() - mAdLoadingTime >= 20000) {
                mAdLoading.set(false);
            }
            return;
        }
        mAdLoadingTime = System.currentTimeMillis();
        // The previous ad is destroyed first, which also empties mContainer if that ad was shown
        // there.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        String adId = AdUtils.getMoreId("native", 1);
        LogUtils.d(TAG + "load.loop:" + adId);

        LogUtils.d(TAG + "load.start");
        XlabHelper.onEventCustom("AD_NATIVE_LOAD");

        mAd = new NativeAd();
        // NativeAd.loadAd places nothing in mContainer; the container only matters later, in
        // showAd.
        mAd.loadAd(currentActivity, mContainer, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_SUCCESS");
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                // Timeout and error only release the loading flag; isLoaded stays false, so the
                // next showAd starts a fresh load.
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", "timeout");
            }

            @Override
            public void onError(String errMsg) {
                LogUtils.e(TAG + "load.error.e=" + errMsg);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", errMsg);
            }
        });
    }

    public static boolean isAdLoaded() {
        // Requires a NativeAd that still holds a loaded, unshown ad and this class's own flag;
        // hideAd nulling mAd makes this false at once.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    //等待游戏界面处于前台后再展示，每秒重试一次，最多50次
    private static void waitAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();

        // The game activity is recognised by comparing class names with
        // AppUtils.getUnityActivityName(). On a match, showAd runs again 1 ms later and repeats
        // all of its checks.
        if (currentActivity != null && currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 1);
        } else {
            if (waitMaxTime < 50) {
                waitMaxTime++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, horizontalMargin, verticalMargin, type), 1000);
            } else {
                // After 50 misses, about 50 s, no further retry is posted, and the counter goes
                // back to 0 after 1100 ms so that a later wait can start over.
                ThreadUtils.runOnUiThreadDelayed(() -> waitMaxTime = 0, 1100);
                LogUtils.d(TAG + "waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
            }
        }
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        // The short overload uses TYPE_SPOT, so the cooldown applies.
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {

        try {
            if (!AdUtils.canShowAd(TAG, AdUtils.NativeAd)) {
                return;
            }

            long now = System.currentTimeMillis();

            if (type == TYPE_SPOT) {
                //定点，需满足冷却间隔
                long lastShowNativeAdTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                // NTV_CD is stored in seconds, defaults to AdConstants.getLocalNtvInterval(), and
                // is converted to ms. With NTV_CD 60 and a last show 45000 ms ago, 45000 < 60000,
                // so the show is dropped with a noMatch event. With no stored time, the default of
                // 0 makes the interval the full current epoch time, which passes any cooldown.
                long ntvCd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;

                long interval = now - lastShowNativeAdTime;
                if (interval < ntvCd) {
                    String msg = "Interval too short,umeng set cd is " + ntvCd + "ms,and now interval is " + interval + "ms";
                    LogUtils.d(TAG + "show." + msg);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                    return;
                }
            }

            if (!isAdLoaded()) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                // loadAd returns at once while a request is pending, so the repeated retries don't
                // stack requests.
                loadAd();
                // At most 5 delayed retries, 500 ms apart; the counter resets when they run out or
                // the ad is loaded.
                if (maxLoadNum < 5) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 500);
                } else {
                    maxLoadNum = 0;
                }
                return;
            }
            // Reset once the ad is ready, so the next unloaded show gets its full five retries.
            maxLoadNum = 0;

            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "show.currentActivity is null");
                return;
            }
            if (!AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "show.currentActivity is not game activity.waitAd.\ncurrentActivity is " + currentActivity.getClass().getName() + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
                waitAd(gravity, horizontalMargin, verticalMargin, type);
                return;
            }

            // The width is fixed at 320 dp and the height wraps. A margin goes only on the side
            // the gravity anchors to: BOTTOM|END with margins 10 and 20 sets rightMargin to 10 dp
            // and bottomMargin to 20 dp. Plain LEFT or RIGHT lacks the relative bit in START and
            // END, so it gets no horizontal margin.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);
            if ((gravity & Gravity.START) == Gravity.START) {
                layoutParams.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.END) == Gravity.END) {
                layoutParams.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                layoutParams.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                layoutParams.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }
            layoutParams.gravity = gravity;

            LogUtils.d(TAG + "mContainer=" + mContainer);
            // The shared container may still sit in a previous activity, and a view can have only
            // one parent.
            if (mContainer.getParent() != null) {
                LogUtils.d(TAG + "clean Container parent child");
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            currentActivity.addContentView(mContainer, layoutParams);

            LogUtils.d(TAG + "show ad");

            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "show. success");
                    // The helper's own flag is cleared on impression and, for spot shows only, the
                    // time that the cooldown check above reads is stored.
                    isLoaded.set(false);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_SUCCESS");
                    if (type == TYPE_SPOT) {
                        SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                    }
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show. rewarded");
                }

                @Override
                public void onError(String errMsg) {
                    LogUtils.e(TAG + "show. error,e=" + errMsg);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", errMsg);
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show. close");
                    // NativeAd has already destroyed itself before onClose, so the destroy in
                    // hideAd finds its fields cleared, and the point of the call is the new load.
                    hideAd();
                }
            });

        } catch (Exception e) {
            LogUtils.d(TAG + "Show native error,e=" + e);
            XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
            // Any exception during a show is reported as a show failure, and the ad is then
            // discarded and reloaded.
            hideAd();
        }
    }

    /**
     * Ads are single-use here: hiding destroys the current one and preloads the next, so a later
     * showAd can find it ready.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }
}
