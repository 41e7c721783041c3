/*
 * Starts a repeating timer that tries to show a native ad at a fixed interval, either in dialog
 * form or as a plain native ad, chosen by XlabMean.checkNeedDialog() on each tick. start settles
 * the interval, letting a stored native_interval override the argument, and schedules runTimer
 * after a delay. Each tick then picks a show scope from native_show_scope and the in-game flag.
 * All shows pass TYPE_TIMER, so NativeAdHelper skips its spot cooldown.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdTimer {
    private final static String TAG = "NativeAdTimer. ";

    private final static AtomicBoolean running = new AtomicBoolean();

    public static void start(int intervalSecond, int gravity, boolean doNotShowInGameScene,int horizontalMargin,int verticalMargin) {
        // running is claimed before the -1 check and is not cleared in this class, so even a
        // disabled start blocks every later start call.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        // A stored native_interval of -1 disables the timer, a positive value replaces
        // intervalSecond, and 0 keeps the caller's value.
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

        final int finalIntervalSecond = intervalSecond;
        LogUtils.d(TAG + "run intervalSecond=" + finalIntervalSecond);
        // The start delay is intervalSecond × 100 ms, so 30 s gives 3000 ms; runTimer then waits
        // one full interval before its first tick.
        ThreadUtils.runOnUiThreadDelayed(() -> runTimer(finalIntervalSecond, gravity, doNotShowInGameScene,horizontalMargin,verticalMargin), finalIntervalSecond * 100L);
    }

    private static void runTimer(int intervalSecond, int gravity, boolean doNotShowInGameScene,int horizontalMargin,int verticalMargin) {

        // doInBackground does nothing; each tick's work is in onSuccess.
        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success.");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int type = SPUtils.getInt("native_show_scope", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",type=" + type);

                //友盟未配置间隔时，按 doNotShowInGameScene 决定展示范围
                if (SPUtils.getInt("native_interval") == 0){
                    if (doNotShowInGameScene) {
                        type = 3;
                    } else {
                        type = 1;
                    }
                }

                // Scope 0 behaves like 1, which always shows; 2 shows only in the game scene, 3
                // only outside it, and any other value shows nothing.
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

        // Fixed rate: the first tick comes intervalSecond seconds after runTimer, then one every
        // intervalSecond seconds.
        ThreadUtils.executeBySingleAtFixRate(task, intervalSecond, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(int gravity, int horizontalMargin, int verticalMargin) {
        if (XlabMean.checkNeedDialog()) {
            //弹窗样式
            NativeDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        } else {
            //普通原生
            NativeAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        }
    }
}
