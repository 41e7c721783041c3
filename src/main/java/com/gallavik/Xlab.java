/*
 * An Application subclass that keeps the application context in a static field and registers
 * ActivityLifecycleTracker, which the ad helpers ask for the current activity. The static init
 * methods are separate entry points. getContext returns null until onCreate has run, so anything
 * built from it, such as the helpers' static containers, must be created after that.
 */
package com.gallavik;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.gallavik.ad.AdSDK;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.backstage.backstageUtil;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;

/**
 * 应用入口：保存全局 context，注册页面生命周期监听
 */
public class Xlab extends Application {
    private static final String TAG = "Xlab.";
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to any activity.
        sContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 拉取后台控制数据
     */
    public static void initUmeng(Context context) {
        LogUtils.d(TAG + "initUmeng");
        backstageUtil.getAllData(context, null);
    }

    public static void initAdSDK(Context context) {
        AdSDK.init(context);
    }

    /**
     * 事件上报开始，事件由 XlabHelper.onEventCustom 记录
     */
    public static void initEvent(Context context) {
        XlabHelper.onEventCustom("APP_INIT_EVENT", "package", context.getPackageName());
    }

    /**
     * 预加载全屏广告
     */
    public static void cacheAd() {
        RewardVideoAdHelper.loadAd();
        InterstitialAdHelper.loadAd();
    }
}
