/*
 * Gates startup on privacy consent. Once the agreed flag is stored, the callback runs at once.
 * Otherwise a dialog that cannot be cancelled is shown on the current activity. Agreeing stores
 * the flag and runs the callback; refusing finishes all activities and kills the process. With no
 * current activity nothing is shown, and the callback does not run.
 */
package com.gallavik.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;

import com.gallavik.Callback;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * 隐私协议：同意后记住，之后启动直接回调；不同意退出应用
 */
public class PrivacyAgreement {
    private static final String TAG = "PrivacyAgreement.";
    private static final String KEY_AGREED = "privacy_agreed";

    public static void showPrivacyAgreement(Callback callback) {
        if (SPUtils.getBoolean(KEY_AGREED, false)) {
            LogUtils.d(TAG + "agreed before");
            // Here the callback runs on the caller's thread; on a first launch it runs later, from
            // the dialog's button click.
            callback.callback();
            return;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎使用本游戏！我们会依据《用户协议》和《隐私政策》收集、使用必要的设备信息，"
                        + "用于提供游戏、广告与统计服务。请您阅读并同意后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    LogUtils.d(TAG + "agree");
                    // The flag is stored before the callback, so later launches skip the dialog
                    // whatever the callback does.
                    SPUtils.put(KEY_AGREED, true);
                    callback.callback();
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    LogUtils.d(TAG + "disagree,exit");
                    activity.finishAffinity();
                    // finishAffinity closes the task's activities first, then killProcess ends the
                    // process.
                    Process.killProcess(Process.myPid());
                })
                .show();
    }
}
