/*
 * Shows a confirm and cancel alert over whichever page ActivityLifecycleTracker reports as
 * current. The work is moved to the main thread first, so callers may call from any thread.
 */
package com.gallavik.ui.game;

import android.app.Activity;
import android.app.AlertDialog;

import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

/**
 * 游戏内提示弹窗
 */
public class TipsMean {
    private static final String TAG = "TipsMean.";

    public interface ShowGameUiDialogListener {
        void onClick();
    }

    /**
     * 在当前页面弹出提示，点击确定后回调 onClick
     */
    public static void ShowShowGameUiDialog(String title, String message, ShowGameUiDialogListener listener) {
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            // With no current page the dialog is dropped quietly, and the listener is never
            // called.
            if (activity == null) {
                LogUtils.d(TAG + "ShowShowGameUiDialog,currentActivity is null");
                return;
            }
            // Only the confirm button calls the listener. Cancel just dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> listener.onClick())
                    .setNegativeButton("取消", null)
                    .show();
        });
    }
}
