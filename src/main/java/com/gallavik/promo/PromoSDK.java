/*
 * Channel layer with no accounts. login only marks login as finished and runs the callback.
 * appExit asks for confirmation before ending the app. Each onEvent method reports one fixed
 * custom event name, with no parameters, through XlabHelper.
 */
package com.gallavik.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;

import com.gallavik.Callback;
import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

/**
 * 渠道 SDK（本包为 ranger，代码中没有渠道账号体系）：登录即结束，事件按自定义事件上报
 */
public class PromoSDK {
    private static final String TAG = "PromoSDK.";

    public static void init(Context context) {
        // Only logs the channel value from Config; nothing is set up.
        LogUtils.d(TAG + "init," + Config.getId("AS_PROMO_CHANNEL"));
    }

    public static void login(Activity activity, Callback callback) {
        LogUtils.d(TAG + "login end");
        // Set before the callback, so code run by the callback already sees login as finished.
        Constants.PREF_IS_LOGIN_END = true;
        // A null callback is allowed; login still completes.
        if (callback != null) {
            callback.callback();
        }
    }

    /**
     * 退出确认，确定后结束应用
     */
    public static void appExit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    LogUtils.d(TAG + "appExit");
                    activity.finishAffinity();
                    // Same exit path as refusing the privacy dialog: finish all activities, then
                    // kill the process.
                    Process.killProcess(Process.myPid());
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 本渠道不申请定位权限
     */
    public static boolean doNotRequestLocationPermission() {
        return true;
    }

    public static void onEventActivation() {
        XlabHelper.onEventCustom("EVENT_ACTIVATION");
    }

    public static void onEventRegister() {
        XlabHelper.onEventCustom("EVENT_REGISTER");
    }

    public static void onEventPurchase() {
        XlabHelper.onEventCustom("EVENT_PURCHASE");
    }

    public static void onNextDayStay() {
        XlabHelper.onEventCustom("EVENT_NEXT_DAY_STAY");
    }

    public static void onWatchAppAd() {
        XlabHelper.onEventCustom("EVENT_WATCH_APP_AD");
    }
}
