/*
 * Keeps one banner ad for the whole app in static state. loadAd creates a BannerAd inside one
 * long-lived container and uses two atomic flags to track loading and readiness. showAd runs a
 * series of gates (ad policy, launch delay, close limit, close cooldown, foreground activity),
 * then attaches the container to the current activity and shows the ad. When the ad is not ready,
 * showAd starts a load and reschedules itself on the UI thread, up to twenty times. Closing the
 * banner destroys it, stores the close time and count in preferences, and starts a new load at
 * once.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdHelper3 {
    private static final String TAG = "BannerAdHelper3";

    /**
     * Claimed with getAndSet in loadAd so only one load runs at a time; every load callback
     * releases it.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static BannerAd mAd;
    /**
     * Created once with the app-wide context and moved between activities by showAd; the BannerAd
     * renders into it.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    private static final ViewGroup mContainerTop = new FrameLayout(Xlab.getContext());
    /**
     * Set by a successful load and cleared when the ad reports shown, so an ad already displayed
     * counts as not loaded even if the BannerAd still says it is.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Epoch seconds of the last show the game requested (not a refresh); timedRefreshAd measures
     * its delay from this.
     */
    private static int bannerShowTime;
    private static int mGravity;
    /**
     * Counts the retries showAd has scheduled while waiting for a load; it goes back to 0 once a
     * call gets past the wait.
     */
    private static int maxLoadNum = 0;
    /**
     * Gravity the container was last attached with, used to decide whether showAd must re-attach
     * it.
     */
    private static int lastGravity = 0;

    /**
     * The first showAd call that gets past the load wait clears this and returns without showing;
     * later calls show.
     */
    private static boolean isFirst = true;

    /**
     * Cheap refusals come before the loading flag is claimed, so an already loaded ad or a missing
     * activity returns without touching it. Any previous BannerAd is destroyed before a new one is
     * made, so at most one instance is held.
     */
    public static void loadAd() {
        try {
            if (isAdLoaded()) {
                LogUtils.d("Banner load.Is loaded,not load again");
                return;
            }
            final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                LogUtils.d("Banner load.currentActivity is null");
                return;
            }
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d("Banner load.Is loading,not load again");
                return;
            }
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            LogUtils.d("Banner load." + Config.AD_ID_BANNER);
            mAd = new BannerAd();
            mAd.loadAd(activity, mContainer, Config.AD_ID_BANNER, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d("Banner load.success");
                    mAdLoading.set(false);
                    isLoaded.set(true);
                }

                @Override
                public void onTimeout() {
                    LogUtils.e("Banner load.timeout");
                    // Timeout and error only release the loading flag and leave isLoaded false, so
                    // the next showAd triggers another load.
                    mAdLoading.set(false);
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.e("Banner load.error.e=" + errorMsg);
                    mAdLoading.set(false);
                }
            });
        } catch (Exception e) {
            LogUtils.e("Banner load ad error，e=" + e);
        }
    }

    public static boolean isAdLoaded() {
        // All three conditions must hold; hideAd nulls mAd, which makes this false at once.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity) {
        showAd(gravity, false);
    }

    /**
     * With isRefresh true (a timer redisplay), the game's recorded time and gravity are kept.
     * Every gate before the retry logic returns quietly and schedules nothing.
     */
    public static void showAd(final int gravity, final boolean isRefresh) {
        try {
            if (!AdUtils.canShowAd(TAG, AdUtils.BannerAd)) return;
            if (!isRefresh) {
                LogUtils.d("Banner show3. Game use show banner");
                bannerShowTime = (int) (System.currentTimeMillis() / 1000);
                mGravity = gravity;
            }
            long currentTimeMillis = System.currentTimeMillis();
            long launchTime = SPUtils.getLong("app_launch", 0L);
            // The preference intervals are in seconds and are multiplied by 1000 to compare with
            // the stored millisecond timestamps.
            long bannerShowAfterLaunchInterval = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;
            // 最后回到app启动多久后可以显示
            if (currentTimeMillis - launchTime < bannerShowAfterLaunchInterval) {
                LogUtils.d("Banner show3.After launch app " + bannerShowAfterLaunchInterval + "s can show banner ad.");
                return;
            }
            // 超过这个关闭次数就不显示了
            int closeCount = SPUtils.getInt("banner_close_count", 0);
            if (closeCount >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
                LogUtils.d("Banner show3.close over close count.");
                return;
            }
            // Despite the key name, this holds the time of the last close, which onClose below
            // writes.
            long lastCloseTime = SPUtils.getLong("BANNER_SHOW_TIME", 0L);
            long timeout = AdConstants.getBannerShowAfterCloseInterval() * 1000L;
            // 两次展示banner的间隔时间太短
            if (currentTimeMillis - lastCloseTime < timeout) {
                LogUtils.d("Banner show3.close Interval to short.Interval = " + timeout);
                return;
            }
            final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                LogUtils.d("Banner3 show.currentActivity is null.");
                return;
            }
            LogUtils.d(Config.AD_APP_ID + "YOUR_AD_APP_IDS");
            // The gate passes when the configured app id is contained in the listed string or when
            // the current activity is the Unity activity.
            if (!"YOUR_AD_APP_IDS".contains(Config.AD_APP_ID) && !activity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                LogUtils.d("Banner show3.currentActivity is not game activity.");
                return;
            }

            final int bannerLayoutWidth = 320;
            final int bannerLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is fixed at 320 dp converted to pixels; height wraps the banner content.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(bannerLayoutWidth), bannerLayoutHeight);
            layoutParams.gravity = gravity;

            int appScreenOrientation = AppUtils.getUnityActivityScreenOrientation();
            if (appScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    && (gravity & Gravity.START) == Gravity.START) {
                int screenWidth = ScreenUtils.getAppScreenWidth(Xlab.getContext());
                // For example, with a 2400 px screen and 320 dp equal to 960 px, the margin is
                // 1200 - 960 = 240, so the banner's right edge falls on the screen's centre line.
                int margin = screenWidth / 2 - SizeUtils.dp2px(bannerLayoutWidth);
                layoutParams.leftMargin = margin;
            }

            // addContentView on a view that already has a parent throws, so the container is
            // detached first. It is only re-attached when the gravity or the activity changes.
            if (mContainer.getParent() == null) {
                lastGravity = gravity;
                activity.addContentView(mContainer, layoutParams);
            } else if (lastGravity != gravity || mContainer.getRootView() != activity.getWindow().getDecorView()) {
                lastGravity = gravity;

                LogUtils.d("Banner show3 ad,clean Container parent child");
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                activity.addContentView(mContainer, layoutParams);
            }

            if (!isAdLoaded()) {
                LogUtils.d("Banner show3.Is unload,goto load");
                loadAd();
                // 广告没有准备好的话就延迟再试
                // 第一次初始化时间很长，需要等待久一点
                if (maxLoadNum < 10) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity), 300L);
                    return;
                } else if (10 <= maxLoadNum && maxLoadNum < 20) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity), 1000L);
                    return;
                }
            }
            maxLoadNum = 0;

            if (isFirst) {
                isFirst = false;
                return;
            }

            LogUtils.d("Banner show3 ad,gravity is " + gravity);
            // Because onShown clears isLoaded, the next showAd starts a new load.
            mAd.showAd(activity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d("Banner show3. success");
                    isLoaded.set(false);
                }

                @Override
                public void onClose() {
                    LogUtils.d("Banner show3. close");
                    // hideAd destroys the ad and starts a reload. The stored close time and the
                    // incremented count then feed the cooldown and close-limit gates above.
                    hideAd();
                    SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());

                    SPUtils.put("banner_close_count", SPUtils.getInt("banner_close_count", 0) + 1);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d("Banner show3. rewarded");
                }

                @Override
                public void onError(String errorMsg) {
                    LogUtils.e("Banner show3. error,e=" + errorMsg);
                }
            });
        } catch (Exception e) {
            LogUtils.e("show banner ad error,e=" + e);
        }
    }

    /**
     * Changes the container's existing layout params, so it does nothing until showAd has attached
     * it. topMargin is given in dp. lastGravity is not updated, so a showAd with the previously
     * attached gravity keeps these params.
     */
    public static void moveBanner(int gravity, int topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mContainer.getLayoutParams();
        if (null != layoutParams){
            layoutParams.gravity = gravity;
            layoutParams.topMargin = SizeUtils.dp2px(topMargin);
            mContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Clears views and destroys the ad only if one exists, but always starts a fresh load so a
     * later showAd has a banner ready.
     */
    public static void hideAd() {
        if (mAd != null) {
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }

    private static void timedRefreshAd() {
        // A stored -1 turns refresh off and 0 means the 10-second default; any other value is used
        // as seconds.
        int bannerInterval = SPUtils.getInt("banner_interval", 0);
        if (bannerInterval == -1) {
            LogUtils.d("Banner show3. banner interval is -1");
            return;
        } else if (bannerInterval == 0) {
            // 默认10s一刷新
            bannerInterval = 10;
            LogUtils.d("Banner show3. banner interval is ignore," + 10);
        }
        final int interval = bannerInterval;
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Banner show3. Refresh");
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                // With a 10 s interval and a game show at second 1000, a check at 1011 refreshes
                // but one at 1010 does not. The refresh passes isRefresh true, so bannerShowTime
                // stays 1000.
                if ((nowTime - bannerShowTime) > interval) {
                    LogUtils.d("Banner show3. Refresh banner.");
                    showAd(mGravity, true);
                }
            }
        }, interval * 1000L);

    }

}
