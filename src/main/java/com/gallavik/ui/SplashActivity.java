/*
 * Keeps a weak static handle to the splash page so other code can reach it, and hands permission
 * results on to PermissionUtils. getSplashActivity returns null once the page is gone, finishing
 * or destroyed. onDestroy sets SPLASH_ACTIVITY_IS_GAMEOVER only when Constants.PREF_IS_GOTO_GAME
 * is already true, so that flag must be set before the page is destroyed.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gallavik.Constants;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 启动页：隐私协议、权限、开屏广告由 ActivityTracker 在 onResume 时处理
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity.";
    public static boolean SPLASH_ACTIVITY_IS_GAMEOVER = false; // 拉起游戏后启动页已销毁
    /**
     * The reference is weak so this static field does not keep a destroyed page alive. It starts
     * empty, so getSplashActivity returns null before any onCreate has run.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = new WeakReference<>(this);
    }

    /**
     * 存活的启动页，没有时返回 null
     */
    public static Activity getSplashActivity() {
        Activity activity = sActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG + "onDestroy,isGotoGame=" + Constants.PREF_IS_GOTO_GAME);
        if (Constants.PREF_IS_GOTO_GAME) {
            SPLASH_ACTIVITY_IS_GAMEOVER = true;
        }
    }
}
