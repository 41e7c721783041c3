/*
 * Shows one static FeedAd inside a separately started AdBaseActivity. showAd passes the gate and,
 * for spot requests, the native cooldown. It retries a load every 500 ms up to 5 times and waits
 * up to 50 times for the game activity. It then starts AdBaseActivity and, 500 ms later, adds a
 * 320 dp frame there and shows the ad. Close or error finishes that activity, and close also
 * destroys the ad and loads the next one.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 弹窗信息流广告：同NativeDialogAdHelper，在透明的AdBaseActivity里展示一个FeedAd（类型取paras里的type，默认5）。
 */
public class FeedDialogAdHelper {
    private static final String TAG = "FeedDialogAdHelper.";
    private static FeedAd mAd;
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * One counter shared by the load retries (limit 5) and the activity waits (limit 50). It
     * resets when the load retries run out or when AdBaseActivity is started, so after 3 load
     * retries only 47 activity waits remain.
     */
    private static int maxLoadNum = 0;

    public static void loadAd() {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (null == currentActivity) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        if (null != mAd) {
            mAd.destroy();
            mAd = null;
        }
        // Finishes the current activity only when it is an AdBaseActivity, so loading from an ad
        // page also closes that page.
        finishADActivity(currentActivity);
        // Always uses the native feed ID, whatever type paras gives.
        String feedId = AdUtils.getFeedId(AdUtils.feedIdTypeNative, false);
        LogUtils.d(TAG + "load.feedId is " + feedId);
        mAd = new FeedAd();
        mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                mAdLoading.set(false);
            }
        });
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        try {
            if (!AdUtils.canShowAd(TAG, AdUtils.FeedDialogAd)) {
                return;
            }
            // 定点展示需满足原生广告的冷却间隔
            if (type == FeedAdHelper.TYPE_SPOT) {
                long interval = System.currentTimeMillis() - SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                // NTV_CD overrides the 30-second local default: NTV_CD 60 blocks spot shows for
                // 60000 ms after the last NATIVE_SHOW_TIME.
                if (interval < SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L) {
                    LogUtils.d(TAG + "show.Interval too short," + interval + "ms");
                    return;
                }
            }
            if (!isAdLoaded()) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd();
                // Each retry runs showAd again from the start, including the gate and cooldown.
                // When the sixth call still finds no ad, the counter resets and the request ends.
                if (maxLoadNum < 5) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras), 500);
                } else {
                    maxLoadNum = 0; //重试用完，下次展示重新计数
                }
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null || !AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "show.currentActivity is null or not game activity." + maxLoadNum);
                // The wait count continues from wherever the load retries left the shared counter.
                if (maxLoadNum < 50) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras), 1000);
                }
                return;
            }
            maxLoadNum = 0;
            // The ad page is started from the game activity. It becomes current only later, so the
            // steps below run after 500 ms.
            currentActivity.startActivity(new Intent(currentActivity, AdBaseActivity.class));
            ThreadUtils.runOnUiThreadDelayed(() -> {
                Activity adActivity = ActivityLifecycleTracker.getCurrentActivity();
                // If AdBaseActivity is not current yet, the whole showAd runs again after 600 ms
                // and passes every check again before starting another page.
                if (!(adActivity instanceof AdBaseActivity)) {
                    LogUtils.d(TAG + "show.AdBaseActivity is not current,retry");
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras), 600);
                    return;
                }
                FrameLayout frameLayout = new FrameLayout(adActivity);
                // 320 dp wide, placed by getLayoutParams from the gravity and the dp margins.
                adActivity.addContentView(frameLayout, getLayoutParams(SizeUtils.dp2px(320), gravity, horizontalMargin, verticalMargin));
                // Only the parsed type is used, with preset style 5 and zero defaults.
                FeedAd.setType(AdUtils.analysisSpecialAd(TAG, 5, 0, 0, 0, 0, 0, 0, 0, paras)[0]);
                LogUtils.d(TAG + "show ad");
                mAd.showAd(adActivity, frameLayout, paras, new AdShowListener() {
                    @Override
                    public void onShown() {
                        LogUtils.d(TAG + "show. success");
                        isLoaded.set(false);
                        if (type == FeedAdHelper.TYPE_SPOT) {
                            // Written only for spot requests, so only they start the cooldown
                            // checked above.
                            SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onRewarded() {
                        LogUtils.d(TAG + "show. rewarded");
                    }

                    @Override
                    public void onClose() {
                        LogUtils.d(TAG + "show. close");
                        // hideAd starts the next load. Its loadAd also finishes the current
                        // activity when that activity is an AdBaseActivity.
                        hideAd();
                        finishADActivity(adActivity);
                    }

                    @Override
                    public void onError(String e) {
                        LogUtils.e(TAG + "show. error,e=" + e);
                        // On error only the page is finished. The ad object and its loaded flag
                        // stay as they are.
                        finishADActivity(adActivity);
                    }
                });
            }, 500);
        } catch (Exception e) {
            LogUtils.d(TAG + "Show feed dialog error,e=" + e);
        }
    }

    /**
     * 按gravity加边距（dp）：START/END用水平边距，TOP/BOTTOM用垂直边距
     */
    static FrameLayout.LayoutParams getLayoutParams(int width, int gravity, int horizontalMargin, int verticalMargin) {
        // START takes precedence over END, and TOP over BOTTOM. For example, START|BOTTOM with
        // margins 16 and 24 sets leftMargin to 16 dp and bottomMargin to 24 dp in pixels. CENTER,
        // plain LEFT and plain RIGHT set no margin, because their bits do not cover all the bits
        // of START, END, TOP or BOTTOM.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        if ((gravity & Gravity.START) == Gravity.START) {
            frameParams.leftMargin = SizeUtils.dp2px(horizontalMargin);
        } else if ((gravity & Gravity.END) == Gravity.END) {
            frameParams.rightMargin = SizeUtils.dp2px(horizontalMargin);
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            frameParams.topMargin = SizeUtils.dp2px(verticalMargin);
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            frameParams.bottomMargin = SizeUtils.dp2px(verticalMargin);
        }
        frameParams.gravity = gravity;
        return frameParams;
    }

    private static void finishADActivity(Activity activity) {
        if (activity instanceof AdBaseActivity) {
            activity.finish();
        }
    }

    public static void hideAd() {
        // Destroys the ad and loads the next one right away, even when nothing was shown.
        if (null != mAd) {
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }
}
