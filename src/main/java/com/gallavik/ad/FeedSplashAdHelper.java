/*
 * Loads a feed ad into a container added over the current activity's content and shows it as a
 * splash. Every ending (load timeout, load error, show error or close) calls gotoGame, which
 * destroys the ad and moves to the activity given by setGotoActivity. If ads are not allowed, it
 * goes straight to the game. With no current activity, it does nothing at all. mGotoActivity is
 * read only when gotoGame runs, so it must be set before any outcome fires; until then the empty
 * default is passed.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.utils.LogUtils;

/**
 * 开屏信息流广告（FeedAd类型6）：在开屏页面加载即展示，关闭或失败后进入游戏页面。
 */
public class FeedSplashAdHelper {
    private static final String TAG = "FeedSplashAdHelper.";
    private static String mGotoActivity = "";
    /**
     * Held statically so gotoGame can destroy it from any of the listener callbacks.
     */
    private static FeedAd mAd;

    public static void setGotoActivity(String activityName) {
        mGotoActivity = activityName;
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "show.currentActivity is null");
            return;
        }
        if (!AdUtils.canShowAd(TAG, AdUtils.FeedSplashAd)) {
            // When showing is not allowed, skip the splash and go straight to the game.
            gotoGame(activity);
            return;
        }
        ViewGroup container = new FrameLayout(activity);
        // The container spans the parent and is placed by the caller's gravity and margins, using
        // params built by FeedDialogAdHelper.
        activity.addContentView(container, FeedDialogAdHelper.getLayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, gravity, horizontalMargin, verticalMargin));
        String feedId = AdUtils.getFeedId(AdUtils.feedIdTypeSplash, false);
        LogUtils.d(TAG + "load.feedId is " + feedId);
        mAd = new FeedAd();
        mAd.loadAndShowAd(activity, feedId, container, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                // 渲染前设类型，用开屏样式
                FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_SPLASH);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                gotoGame(activity);
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                gotoGame(activity);
            }
        }, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                gotoGame(activity);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError" + e);
                gotoGame(activity);
            }
        });
    }

    private static void gotoGame(Activity activity) {
        // The null check means that when several outcomes fire for one ad, only the first one
        // destroys it.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        ActivityTracker.gotoGame(activity, mGotoActivity);
    }
}
