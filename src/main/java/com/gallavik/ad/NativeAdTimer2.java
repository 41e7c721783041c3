/*
 * Same timer scheme as NativeAdTimer, with its own running flag, but it picks the ad helper by
 * region. Outside the shielded area it uses the feed helpers, either the dialog helper or
 * FeedAdHelper5; inside it uses NativeAdHelper. Unlike NativeAdTimer, a tick always honours the
 * stored native_show_scope. start also declines to run inside the shielded area for one promo
 * channel.
 */
package com.gallavik.ad;

import com.gallavik.Config;
import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdTimer2 {
    private final static String TAG = "NativeAdTimer2.";

    private final static AtomicBoolean running = new AtomicBoolean();

    public static void start(int intervalSecond, int gravity, boolean doNotShowInGameScene,int horizontalMargin,int verticalMargin) {
        // running is claimed before the checks below, so an early return through -1 or through the
        // channel check still blocks later start calls.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        // -1 disables the timer, a positive value overrides intervalSecond, and 0 keeps the
        // argument.
        if (SPUtils.getInt("native_interval",0) == -1){
            LogUtils.d(TAG + "is -1");
            return;
        }

        int ymIntervalSecond = SPUtils.getInt("native_interval",0);
        LogUtils.d(TAG + "ymIntervalSecond =" + ymIntervalSecond);
        if (ymIntervalSecond > 0) {
            LogUtils.d(TAG + "use youmeng intervalSecond");
            intervalSecond = ymIntervalSecond;
        }

        // The start is stopped only when both conditions hold: inside the shielded area and with a
        // matching AS_PROMO_CHANNEL. Other channels still run the timer there and show
        // NativeAdHelper ads.
        if(!XlabHelper.notInShieldedArea()){
            //屏蔽区域内的小米渠道不启动定时器
            if(Config.getId("AS_PROMO_CHANNEL").equals("xiaomi")){
                LogUtils.d(TAG + "In shielded area,return");
                return;
            }
        }

        final int finalIntervalSecond = intervalSecond;
        LogUtils.d(TAG + "run,intervalSecond=" + finalIntervalSecond);
        // The start delay is intervalSecond × 100 ms, so 60 s gives 6000 ms, followed by one more
        // full interval before the first tick.
        ThreadUtils.runOnUiThreadDelayed(() -> runTimer(finalIntervalSecond, gravity, doNotShowInGameScene,horizontalMargin,verticalMargin), finalIntervalSecond * 100L);
    }

    private static void runTimer(int intervalSecond, int gravity, boolean doNotShowInGameScene,int horizontalMargin,int verticalMargin) {

        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int type = SPUtils.getInt("native_show_scope", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",type=" + type);

                // Scope 0 behaves like 1, which always shows; 2 shows only in the game scene, 3
                // only outside it, and other values show nothing.
                if (type == 0) {
                    type = 1;
                }

                if (type == 1) {
                    show(gravity, horizontalMargin, verticalMargin);
                } else if (type == 2) {
                    if (isInGameScene) {
                        show(gravity, horizontalMargin, verticalMargin);
                    }
                } else if (type == 3) {
                    if (!isInGameScene) {
                        show(gravity, horizontalMargin, verticalMargin);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG + "cancel");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.e(TAG + "fail,e=" + t);
            }
        };

        // First tick after intervalSecond seconds, then one every intervalSecond seconds on a
        // single scheduled thread.
        ThreadUtils.executeBySingleAtFixRate(task, intervalSecond, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(int gravity, int horizontalMargin, int verticalMargin) {
        // The region is checked on every tick, so a change of region switches helpers without
        // restarting the timer.
        if(XlabHelper.notInShieldedArea()){
            //不在屏蔽区域
            if(XlabMean.checkNeedDialog()){
                //弹窗样式
                FeedDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, FeedAdHelper.TYPE_TIMER);
            }else {
                FeedAdHelper5.showAd(gravity, horizontalMargin, verticalMargin, FeedAdHelper.TYPE_TIMER);
            }
        }else {
            //屏蔽区域内使用原生广告
            NativeAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        }
    }
}
