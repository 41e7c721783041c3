package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeDialogAdHelper {

    private static NativeAd mAd;
    private static int mGravity;
    private static int mHorizontalMargin;
    private static int mVerticalMargin;
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());

    private static final String TAG = "NativeDialogAdHelper.";
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isNeedShow = false;
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    private static int maxLoadNum = 0;

    public static void loadAd() {
        if (isAdLoaded()) {
            LogUtils.d("Native dialog load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (null == currentActivity) {
            LogUtils.d("Native dialog load.currentActivity is null");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d("Native dialog load.Is loading,not load again");
            return;
        }
        if (null != mAd) {
            mAd.destroy();
            mAd = null;
        }
        finishADActivity(currentActivity);
        LogUtils.d("Load native ad.");
        String adId = AdUtils.getMoreId("native", 1);
        LogUtils.d(TAG + "load.loop:" + adId);
        mAd = new NativeAd();
        mAd.loadAd(currentActivity, mContainer, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d("Native dialog load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
            }

            @Override
            public void onError(String e) {
                LogUtils.e("Native dialog load.error.e=" + e);
                mAdLoading.set(false);
            }

            @Override
            public void onTimeout() {
                LogUtils.d("Native dialog load.timeout");
            }
        });
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        try {
            if (!AdUtils.canShowAd(TAG, AdUtils.NativeDialogAd)) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (type == TYPE_SPOT) {
                long lastShowTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                long showInterval = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
                long currentInterval = currentTime - lastShowTime;
                if (currentInterval < showInterval) {
                    LogUtils.d("Native dialog show.Interval too short," +
                            "umeng set cd is " + showInterval + "ms," +
                            "and now interval is " + currentInterval + "ms");
                    return;
                }
            }
            if (!NativeDialogAdHelper.isAdLoaded()) {
                LogUtils.d("Native dialog show" + ".Is unload,goto load");
                NativeDialogAdHelper.loadAd();
                if (maxLoadNum < 5) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        NativeDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type);
                    }, 500);
                } else {
                    maxLoadNum = 0; //重试用完，下次展示重新计数
                }
                return;
            }

            final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            LogUtils.d("currentActivity=" + currentActivity);
            if (!AdUtils.isGameActivity()) {
                LogUtils.d("Native dialog show.currentActivity is null or not game activity." + maxLoadNum);
                if (maxLoadNum < 50) {
                    maxLoadNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        NativeDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type);
                    }, 1000);
                }
                return;
            }
            maxLoadNum = 0;
            final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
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
            if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                return;
            }
            currentActivity.startActivity(new Intent(currentActivity, AdBaseActivity.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity2 = ActivityLifecycleTracker.getCurrentActivity();
                    if (null != currentActivity2) {
                        LogUtils.d("currentActivity2=" + currentActivity2);
                        if (!currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                        NativeDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type);
                                    }, 600
                            );
                            return;
                        }
                        LogUtils.d("Native dialog show ad");
                        FrameLayout frameLayout = new FrameLayout(currentActivity2);
                        currentActivity2.addContentView(frameLayout, frameParams);
                        mAd.showAd(currentActivity2, frameLayout, new AdShowListener() {
                            @Override
                            public void onShown() {
                                LogUtils.d("Native dialog show. success");
                                isLoaded.set(false);
                                if (type == TYPE_SPOT) {
                                    SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                                }
                            }

                            @Override
                            public void onRewarded() {
                                LogUtils.d("Native dialog show. rewarded");
                            }

                            @Override
                            public void onClose() {
                                LogUtils.d("Native dialog show. close");
                                hideAd();
                                finishADActivity(currentActivity2);
                            }

                            @Override
                            public void onError(String e) {
                                LogUtils.e("Native dialog show. error,e=" + e);
                                finishADActivity(currentActivity2);
                            }
                        });
                    } else {
                        LogUtils.d("currentActivity2 is null");
                    }
                }
            }, 500);
        } catch (Exception e) {
            LogUtils.d("Show native dialog error,e=" + e);
        }
    }

    private static void finishADActivity(Activity currentActivity) {
        if (null != currentActivity && currentActivity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
            currentActivity.finish();
        }
    }

    public static void hideAd() {
        if (null != mAd) {
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }
}
