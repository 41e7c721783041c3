/*
 * Runs feed ad slots through the shared Slot class, which FeedAdHelper3 and FeedAdHelper5 also use
 * with their own preset style and feed type. A show request records its arguments, checks the gate
 * and the game activity, and parses paras into params. It then either loads the ad and shows it
 * with the recorded arguments once the load succeeds, or attaches the container and shows the ad
 * at once. A refresh value in params schedules a TYPE_REFRESH show that replaces the current ad.
 * Closing or hiding destroys the ad and preloads the next one.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 信息流广告，类型取自paras里的type（方形、横幅、插页等）。
 */
public class FeedAdHelper {
    private static final String TAG = "FeedAdHelper.";

    /**
     * TYPE_SPOT shows record FEED_SHOW_TIME. TYPE_REFRESH is the only type allowed to replace an
     * ad that is already showing.
     */
    static final int TYPE_SPOT = 0;
    public static final int TYPE_TIMER = 1;
    static final int TYPE_REFRESH = 2;

    /**
     * Style 0 and feed type -1 mean no preset, so the type comes from paras.
     */
    private static final Slot SLOT = new Slot(TAG, 0, -1, AdUtils.FeedAd, false);

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        SLOT.showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void hideAd() {
        SLOT.hideAd();
    }

    /**
     * 一个信息流广告位：自己的FeedAd、容器和状态，做法同FeedAdHelper4（加载、在游戏页面展示、隐藏后加载下一个）。
     * FeedAdHelper、FeedAdHelper3、FeedAdHelper5、FeedInterstitialAdHelper各持有一个。
     */
    static class Slot {
        private final String tag;
        private final int adStyle;    // analysisSpecialAd的预设样式，0为不用预设
        private final int feedType;   // FeedAd类型，-1取paras里的type
        private final String adType;  // canShowAd用，AdUtils.FeedAd3这样
        private final boolean cover;  // 可全屏覆盖（在线参数feed_cover），只有FeedAdHelper5
        private final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
        private final AtomicBoolean mAdLoading = new AtomicBoolean();
        private final AtomicBoolean isLoaded = new AtomicBoolean();
        private FeedAd mAd;
        /**
         * mNeedShow makes a successful load show the ad, and isShowing blocks other show requests.
         * isFirstStartRefresh lets the first scheduled refresh run even when the request that
         * scheduled it was not itself a refresh.
         */
        private boolean mNeedShow, isShowing, isFirstStartRefresh = true;
        /**
         * These hold the last showAd arguments, which are replayed when a load started by a show
         * completes. showLoadNum limits show-triggered loads, and waitTime counts waits for the
         * game activity.
         */
        private int mGravity, mHorizontalMargin, mVerticalMargin, mType, showLoadNum, waitTime;
        private String mParas = "0";
        // 依次为type,x,y,h,w,refresh,more
        private int[] params = new int[7];

        Slot(String tag, int adStyle, int feedType, String adType, boolean cover) {
            this.tag = tag;
            this.adStyle = adStyle;
            this.feedType = feedType;
            this.adType = adType;
            this.cover = cover;
        }

        /**
         * A slot built with a non-negative feedType always returns that value. With -1 it returns
         * the last parsed type, which is 0 before anything has been parsed.
         */
        private int getType() {
            return feedType >= 0 ? feedType : params[0];
        }

        /**
         * mNeedShow is set before the early returns, so even a skipped load changes whether the
         * load already in flight shows its ad.
         */
        void loadAd(boolean needShow) {
            mNeedShow = needShow;
            if (isAdLoaded()) {
                LogUtils.d(tag + "load.Is loaded,not load again");
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(tag + "load.currentActivity is null");
                return;
            }
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d(tag + "load.Is loading,not load again");
                return;
            }
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            // Type 3 uses the square feed ID, type 4 the banner ID, and any other value the native
            // ID; a parsed type 5, for example, loads a native ID.
            int type = getType();
            String feedId = AdUtils.getFeedId(type == 3 ? AdUtils.feedIdTypeSquare
                    : type == 4 ? AdUtils.feedIdTypeBanner : AdUtils.feedIdTypeNative, false);
            LogUtils.d(tag + "load.feedId is " + feedId);
            mAd = new FeedAd();
            mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(tag + "load.success");
                    mAdLoading.set(false);
                    isLoaded.set(true);
                    // The replay passes isFromLoad true, so showLoadNum is kept. If no ad is
                    // found, the replay cannot start another load.
                    if (mNeedShow) {
                        // 用最后一次showAd的参数
                        showAd(mGravity, mHorizontalMargin, mVerticalMargin, mType, mParas, true);
                    }
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(tag + "load.error.e=" + e);
                    mAdLoading.set(false);
                }

                @Override
                public void onTimeout() {
                    LogUtils.e(tag + "load.timeout");
                    mAdLoading.set(false);
                }
            });
        }

        boolean isAdLoaded() {
            return mAd != null && mAd.isLoaded() && isLoaded.get();
        }

        //等待游戏界面处于前台后再展示，每秒重试一次，最多50次
        private void waitAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
            // waitTime resets once the game activity is found. After 50 misses, about 50 s, the
            // request ends and waitTime stays at 50, so later waits get no retries until a success
            // resets it.
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity != null && AdUtils.isGameActivity()) {
                waitTime = 0;
                ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras, true), 1);
            } else if (waitTime < 50) {
                waitTime++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, horizontalMargin, verticalMargin, type, paras), 1000);
            }
        }

        void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isFromLoad) {
            LogUtils.d(tag + "show.gravity=" + gravity + ",type=" + type + ",paras=" + paras);
            // The arguments are recorded before any check, so a later load completion replays the
            // latest request, even one that the checks below reject.
            mGravity = gravity;
            mHorizontalMargin = horizontalMargin;
            mVerticalMargin = verticalMargin;
            mType = type;
            mParas = paras;
            // 外部调用才重新计数由展示触发的加载
            if (!isFromLoad) {
                showLoadNum = 0;
            }
            if (!AdUtils.canShowAd(tag, adType)) {
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(tag + "show.currentActivity is null,return");
                return;
            }
            if (!AdUtils.isGameActivity()) {
                LogUtils.d(tag + "show.currentActivity is not game activity,wait ad");
                waitAd(gravity, horizontalMargin, verticalMargin, type, paras);
                return;
            }
            // The previous params go in together with paras, and the returned array replaces them.
            params = AdUtils.analysisSpecialAd(tag, adStyle, params[0], params[1], params[2], params[3],
                    params[4], params[5], params[6], paras);

            // 展示中只有刷新会替换，其他请求丢弃
            if (isShowing) {
                if (type != TYPE_REFRESH) {
                    LogUtils.d(tag + "show.showing");
                    return;
                }
                // hideAd starts a load with no show. The loadAd(true) below then finds that load
                // in flight and only sets mNeedShow, so the new ad appears when that load
                // completes.
                hideAd();
            }
            if (!isAdLoaded()) {
                // 一次外部展示请求最多触发一次加载，加载成功后再展示
                if (showLoadNum < 1) {
                    // showLoadNum is reset only by external calls and by a successful show. This
                    // caps each external request at one show-triggered load.
                    showLoadNum++;
                    LogUtils.d(tag + "show.Is unload,goto load");
                    loadAd(true);
                }
                return;
            }
            showLoadNum = 0;

            //定时刷新
            if (params[5] >= 5) {
                // Refresh needs at least 5 s; a refresh value of 10 schedules a show after 10000
                // ms. A non-refresh request's timer acts only while isFirstStartRefresh is set.
                // After that, each refresh show schedules the next one.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (isFirstStartRefresh || type == TYPE_REFRESH) {
                        isFirstStartRefresh = false;
                        showAd(gravity, horizontalMargin, verticalMargin, TYPE_REFRESH, paras, false);
                    }
                }, params[5] * 1000L);
            }

            // 全屏覆盖时容器铺满，广告在NativeDemoRender里按paras摆放
            boolean isCover = cover && SPUtils.getInt("feed_cover", 0) == 1;
            // Cover applies only when the slot was built with cover true and feed_cover is 1.
            // Otherwise the size comes from params x, y, w and h.
            FrameLayout.LayoutParams layoutParams = isCover
                    ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    : AdUtils.getSpecialLayoutParams(params[1], params[2], params[4], params[3]);
            //清空，防止重复添加子view
            if (mContainer.getParent() != null) {
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            // The container is removed from any earlier parent just above, so it is never added
            // twice.
            currentActivity.addContentView(mContainer, layoutParams);

            // The type is set through a static call right before each show.
            FeedAd.setType(getType());
            // 渲染在showAd里完成，只让本广告位的渲染看到覆盖开关
            FeedAdHelper5.isOpenCover = cover;
            mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(tag + "show.onShown");
                    isLoaded.set(false);
                    // gravity为101且more为1时不算展示中，后续展示不被拦下
                    isShowing = !(gravity == 101 && params[6] == 1);
                    if (type == TYPE_SPOT) {
                        // Only spot shows record FEED_SHOW_TIME; refresh and timer shows do not.
                        SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                    }
                }

                @Override
                public void onClose() {
                    LogUtils.d(tag + "show.onClose");
                    isLoaded.set(false);
                    hideAd();
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(tag + "show.onRewarded");
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(tag + "show.onError" + e);
                    isLoaded.set(false);
                    // Only the flags are cleared. The next show finds no loaded ad and starts a
                    // load, and that load destroys this ad first.
                    isShowing = false;
                }
            });
            // Reset as soon as showAd returns, so any render that happens later in a callback sees
            // false.
            FeedAdHelper5.isOpenCover = false;
        }

        void hideAd() {
            LogUtils.d(tag + "show ad,hide");
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            if (mContainer.getParent() != null) {
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            isShowing = false;
            // loadAd(false) clears mNeedShow, so the next ad is only preloaded, not shown.
            loadAd(false);
        }
    }
}
