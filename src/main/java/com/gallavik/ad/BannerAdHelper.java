/*
 * Runs a banner slot through the shared Slot class, which owns one BannerAd, a container and the
 * load state. showAd checks the global gate, the launch interval, the close count and the close
 * cooldown. It then attaches the container to the current game activity and shows the ad if one is
 * loaded; otherwise it starts a load and schedules itself again on the UI thread. Closing or
 * hiding the ad destroys it and starts the next load. Slot is created when the class loads, so
 * Xlab.onCreate must have run before this class is first used.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 横幅广告，做法同BannerAdHelper3；两个横幅同时展示时它在START一侧。
 */
public class BannerAdHelper {
    private static final String TAG = "BannerAdHelper.";
    private static final Slot SLOT = new Slot(TAG);

    public static void showAd(int gravity) {
        SLOT.showAd(gravity);
    }

    public static void hideAd() {
        SLOT.hideAd();
    }

    /**
     * 容器已加到页面后才有效，topMargin单位dp
     */
    public static void moveBanner(int gravity, int topMargin) {
        // getLayoutParams is null until showAd has added the container with addContentView, so
        // before the first show this does nothing. The cast relies on the FrameLayout params that
        // showAd sets.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) SLOT.mContainer.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.gravity = gravity;
            // For example, topMargin 10 becomes 10 dp in pixels, which is 30 px at density 3.
            layoutParams.topMargin = SizeUtils.dp2px(topMargin);
            SLOT.mContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 一个横幅广告位：自己的BannerAd、容器和状态。BannerAdHelper、BannerAdHelper2各持有一个。
     */
    static class Slot {
        private final String tag;
        /**
         * Built from the application context rather than from an activity, so showAd can move it
         * from one activity to another.
         */
        private final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
        /**
         * Set while a load is in flight. Every load callback clears it again.
         */
        private final AtomicBoolean mAdLoading = new AtomicBoolean();
        // 加载成功置位、展示后清除，展示过的横幅算未加载
        private final AtomicBoolean isLoaded = new AtomicBoolean();
        private BannerAd mAd;
        /**
         * Counts showAd retries while waiting for a load. It is reset on a successful show, or
         * after 20 retries.
         */
        private int maxLoadNum = 0;
        /**
         * The gravity the container was last added with. showAd compares against it to decide
         * whether to add the container again.
         */
        private int lastGravity = 0;

        Slot(String tag) {
            this.tag = tag;
        }

        void loadAd() {
            if (isAdLoaded()) {
                LogUtils.d(tag + "load.Is loaded,not load again");
                return;
            }
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                LogUtils.d(tag + "load.currentActivity is null");
                return;
            }
            // Checked after the activity test, so a missing activity never leaves the flag set.
            // getAndSet tests and marks in one step, so two overlapping calls cannot both start a
            // load.
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d(tag + "load.Is loading,not load again");
                return;
            }
            // Any earlier ad, whether shown or failed, is destroyed before a new BannerAd takes
            // its place.
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            String adId = AdUtils.getMoreId("banner", 1);
            LogUtils.d(tag + "load." + adId);
            mAd = new BannerAd();
            mAd.loadAd(activity, mContainer, adId, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(tag + "load.success");
                    mAdLoading.set(false);
                    // isLoaded is set only here and cleared when the ad is shown.
                    isLoaded.set(true);
                }

                @Override
                public void onTimeout() {
                    LogUtils.e(tag + "load.timeout");
                    mAdLoading.set(false);
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.e(tag + "load.error.e=" + errorMsg);
                    mAdLoading.set(false);
                }
            });
        }

        boolean isAdLoaded() {
            // All three must hold: an ad object exists, the ad reports itself loaded, and the
            // slot's flag says this ad has not been shown yet.
            return mAd != null && mAd.isLoaded() && isLoaded.get();
        }

        void showAd(int gravity) {
            try {
                if (!AdUtils.canShowAd(tag, AdUtils.BannerAd)) return;
                // With the 0-second default the launch check never blocks. With 30 seconds it
                // would block shows for 30000 ms after the stored app_launch time.
                long now = System.currentTimeMillis();
                // 最后回到app启动多久后可以显示
                if (now - SPUtils.getLong("app_launch", 0L) < AdConstants.getBannerShowAfterLaunchInterval() * 1000L) {
                    LogUtils.d(tag + "show.Too soon after launch");
                    return;
                }
                // 超过这个关闭次数就不显示了
                if (SPUtils.getInt("banner_close_count", 0) >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
                    // With the default limit of 100, the hundredth close stops banners from
                    // showing. This class only ever increments banner_close_count.
                    LogUtils.d(tag + "show.close over close count.");
                    return;
                }
                // 距上次关闭的间隔太短
                if (now - SPUtils.getLong("BANNER_SHOW_TIME", 0L) < AdConstants.getBannerShowAfterCloseInterval() * 1000L) {
                    // BANNER_SHOW_TIME is written when the banner is closed, so this check is a
                    // cooldown after closing. A banner closed at time t blocks shows until t +
                    // 30000 ms.
                    LogUtils.d(tag + "show.close Interval to short.");
                    return;
                }
                Activity activity = ActivityLifecycleTracker.getCurrentActivity();
                if (activity == null || !AdUtils.isGameActivity()) {
                    LogUtils.d(tag + "show.currentActivity is null or not game activity.");
                    return;
                }

                int bannerLayoutWidth = 320;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(bannerLayoutWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = gravity;
                // The START check also needs the relative bit, so plain LEFT never matches. For
                // example, on a 2400 px wide screen at density 3, the margin is 1200 - 960 = 240
                // px.
                if (AppUtils.getUnityActivityScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        && (gravity & Gravity.START) == Gravity.START) {
                    // 横屏时START一侧横幅的右边缘放在屏幕中线
                    layoutParams.leftMargin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - SizeUtils.dp2px(bannerLayoutWidth);
                }
                // 容器只在未加入、gravity或Activity变化时重新加入
                if (mContainer.getParent() == null) {
                    lastGravity = gravity;
                    activity.addContentView(mContainer, layoutParams);
                } else if (lastGravity != gravity || mContainer.getRootView() != activity.getWindow().getDecorView()) {
                    lastGravity = gravity;
                    ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    activity.addContentView(mContainer, layoutParams);
                }

                if (!isAdLoaded()) {
                    LogUtils.d(tag + "show.Is unload,goto load");
                    loadAd();
                    // 广告没有准备好的话就延迟再试，第一次初始化时间很长，需要等待久一点
                    if (maxLoadNum < 20) {
                        // Each show that finds no ad starts a load and reschedules itself: 10
                        // retries at 300 ms, then 10 at 1000 ms, about 13 s in total. After that
                        // the counter resets and the request ends.
                        maxLoadNum++;
                        ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity), maxLoadNum <= 10 ? 300L : 1000L);
                    } else {
                        maxLoadNum = 0;
                    }
                    return;
                }
                // Reset so that the next show finding no ad gets the full retry budget.
                maxLoadNum = 0;

                LogUtils.d(tag + "show ad,gravity is " + gravity);
                mAd.showAd(activity, mContainer, new AdShowListener() {
                    @Override
                    public void onShown() {
                        LogUtils.d(tag + "show. success");
                        // Clearing the flag makes isAdLoaded false, so the next showAd loads a new
                        // ad instead of showing this one again.
                        isLoaded.set(false);
                    }

                    @Override
                    public void onClose() {
                        LogUtils.d(tag + "show. close");
                        // hideAd destroys the ad and starts the next load. The close time then
                        // drives the cooldown check, and the count drives the close limit.
                        hideAd();
                        SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());
                        SPUtils.put("banner_close_count", SPUtils.getInt("banner_close_count", 0) + 1);
                    }

                    @Override
                    public void onRewarded() {
                        LogUtils.d(tag + "show. rewarded");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtils.e(tag + "show. error,e=" + errorMsg);
                    }
                });
            } catch (Exception e) {
                // Any exception is logged and the request is dropped.
                LogUtils.e(tag + "show banner ad error,e=" + e);
            }
        }

        void hideAd() {
            if (mAd != null) {
                // Child views are removed before destroy, so the container keeps nothing from the
                // old ad.
                mContainer.removeAllViews();
                mAd.destroy();
                mAd = null;
            }
            // 没有广告时也要加载下一个
            loadAd();
        }
    }
}
