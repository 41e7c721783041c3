/*
 * Drives startup from the splash screen into the game. When the splash activity resumes, once per
 * instance, it shows the privacy agreement and then requests permissions. After that it
 * initialises the SDKs and starts loadAd, which waits for resources and then lets loadSplashAd
 * decide, by channel and stored flag, whether to show a splash ad. Every outcome of the splash
 * step, including a timeout watchdog, ends in launch. launch waits on login and channel readiness,
 * starts a repeating network check and opens the game through gotoGame, either directly or through
 * a feed splash ad. The shared state is the static fields below, read and written by runnables
 * posted through ThreadUtils.
 */
package com.gallavik.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.ad.AdLoadListener;
import com.gallavik.ad.AdShowListener;
import com.gallavik.ad.AdUtils;
import com.gallavik.ad.FeedSplashAdHelper;
import com.gallavik.ad.SplashAd;
import com.gallavik.auth.Auth;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.game.GameSDK;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.NetCheckUtil;
import com.gallavik.utils.PermissionUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.utils.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityTracker {

    private static final String TAG = "ActivityTracker.";
    /**
     * Holds the hash of the last splash instance handled (an int widened to long), so repeated
     * resumes of the same instance do not show the agreement again.
     */
    private static final AtomicLong currentActivityHashCode = new AtomicLong(0);
    public static boolean isHavePrivacy = false; //是否同意了隐私
    private static boolean isInit = false; // 是否请求了权限并且初始化了SDK
    private static boolean isLogin = false; // 是否登录结束 true结束
    /**
     * Defaults to 8000 ms and is raised to 12000 ms for channels containing the substring checked
     * in loadSplashAd; it is never reset.
     */
    private static long adTimeOut = 8000L;  //开屏等待结束
    private static boolean isFirstLogin = true;
    private static int checkLoginMax = 5; //检查登录的最大次数
    /**
     * With the check num <= max, launch is retried for counts 0 to 5, so at most six retries
     * follow a failed login check.
     */
    private static int checkLoginNum = 0; // 已经检查的次数
    /**
     * Set when a splash load starts and cleared when it loads, errors or times out, so a second
     * loadSplashAd call does not stack another ad.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean(); //是否正在显示AD
    public static boolean isXiaomiInitEnd = false; // 小米是否初始化完成
    /**
     * Set by launch and read by the watchdog in checkIsGoEnd, so the timeout does nothing once the
     * game launch has begun.
     */
    private static boolean isGOEnd = false; //是否拉起结束
    /**
     * Keeps the network check from stacking a new dialog every 10 s while one is already open.
     */
    private static boolean isShowingDialog = false; //是否弹出网络提示框
    private static boolean isFirstGotoGame = true;
    private static Activity mActivity;

    public static void onActivityResumed(Activity activity){
        LogUtils.d(TAG + "launcherActivityName = " + "com.gallavik.ui.SplashActivity");
        if (activity.getClass().getName().equals("com.gallavik.ui.SplashActivity")) {
            LogUtils.d(TAG + "User agreement");
            long newHash = activity.hashCode();
            // A resume of the same instance, such as after the permission dialog returns, exits
            // here.
            if(currentActivityHashCode.get()==newHash){
                return;
            }
            LogUtils.d(TAG + "Show agreement");
            currentActivityHashCode.set(newHash);
            // 展示隐私协议
            showPrivacyAgreement(activity);
        }
    }


    private static void showPrivacyAgreement(final Activity activity) {

        PrivacyAgreement.showPrivacyAgreement(()->{

            // An empty default means later starts still pass through PermissionUtils.request with
            // nothing to ask, so the init chain below runs on every launch.
            String[] permissions = {};

            boolean isFirst = SPUtils.getBoolean("is_first", true);

            LogUtils.d(TAG + "Show Permission is " + isFirst);
            if (isFirst) { //  只是第1此安装 才申请权限
                // Storage permissions are requested only on the first install, when this returns
                // true and checkObb is true; otherwise the array stays empty.
                if (PromoSDK.doNotRequestLocationPermission()) {
                    if(GameSDK.checkObb()){
                        LogUtils.d(TAG + "Request permission");
                        permissions = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                    } else {
                        LogUtils.d(TAG + "Permission is null");
                        permissions = new String[]{};
                    }
                }

                LogUtils.d(TAG + "permissions=" + permissions.toString());

            }

            PermissionUtils.request(activity, permissions, req -> {

                LogUtils.d(TAG + "onRequestPermissionsResult");

                // The SDKs are initialised before loadAd. isInit is set only after loadAd returns,
                // and launch on one channel keeps retrying every 500 ms until it is set.
                isHavePrivacy = true;
                //初始化 sdk
                PromoSDK.init(activity.getApplicationContext());
                //初始化友盟
                Xlab.initUmeng(activity.getApplicationContext());
                //初始化ad
                Xlab.initAdSDK(activity.getApplicationContext());

                //初始化全埋点统计
                Xlab.initEvent(activity.getApplicationContext());

                //初始化实名认证
                Auth.init(activity.getApplicationContext());

                saveDebugId(activity);

                //初始化游戏SDK
                GameSDK.init(activity.getApplicationContext());

                loadAd(activity);

                isInit = true;
                // Clearing "is_first" after init makes later starts skip the permission branch.
                SPUtils.put("is_first", false);

            });


        });
    }

    private static void saveDebugId(Activity activity){
        // The id is stored under "debugId" in preferences and logged.
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SPUtils.put("debugId", androidId);
        LogUtils.d(true, ActivityTracker.TAG + "androidId=" + androidId);
    }

    /**
     * <内部接口、拉起广告>
     */
    private static void loadAd(Activity activity) {

        // Polls every 1000 ms until the resources are ready. The return also skips cacheAd, so
        // only the final, non-waiting call caches ads.
        if (GameSDK.checkObb() && !GameSDK.checkObbEnd()) {
            //下载资源中
            LogUtils.d(TAG + "Obb is not ready");
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity), 1000L);
            return;
        } else {
            loadSplashAd(activity);

        }

        Xlab.cacheAd();
    }

    private static void loadSplashAd(Activity activity) {
        LogUtils.d(TAG + "Show splash AD");
        try {

            //屏幕方向
            int screenOrientation = activity.getRequestedOrientation();
            LogUtils.d(TAG + "screenOrientation=" + screenOrientation);

            // For the one channel excluded by the else-if below, the key stays false and no splash
            // ad is shown.
            boolean isShowSplashKey = false;

            // 横竖屏 在游戏中设置
            if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
                // 小米渠道开屏开关
                isShowSplashKey = SPUtils.getBoolean("kaiping_key", false);
                //小米的竖屏不显示开屏
                if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == screenOrientation ||  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT== screenOrientation) {
                    isShowSplashKey = false;
                    LogUtils.d(TAG + "Splash kaiping_key always is false");
                }

            }else if(!Config.CHANNEL.equals("bytedance_233")){
                isShowSplashKey = SPUtils.getBoolean("kaiping_key", true);
            }


            if (!isShowSplashKey) {
                LogUtils.d(TAG + "PREF_KAIPING_KEY is " + isShowSplashKey + ",not show splash AD");

                // Without a splash ad, the game launches after a fixed 2000 ms.
                ThreadUtils.runOnUiThreadDelayed(() -> launch(activity), 2000L);
                return;
            }

            if(Config.CHANNEL.contains("vivo")){
                adTimeOut = 12000L;
            }

            LogUtils.d(TAG + "Splash count down " + adTimeOut);
            // Watchdog: after adTimeOut, checkIsGoEnd launches the game if launch has not yet set
            // isGOEnd. It is scheduled before every path below, including the early returns.
            ThreadUtils.runOnUiThreadDelayed(() -> checkIsGoEnd(activity), adTimeOut);

            // This channel opens a separate splash activity by name and returns. If the class is
            // missing, the error is only logged and the watchdog above remains the way forward.
            if (Config.CHANNEL.equals("huawei_huawei")) {
                try {
                    LogUtils.d(TAG + "goto huawei");
                    Intent intent = new Intent(activity, Class.forName("com.gallavik.ad.SplashActivity"));
                    activity.startActivity(intent);
                } catch(ClassNotFoundException e) {
                    LogUtils.d(TAG + "Splash huawei error,e=" + e);
                }

                return;
            }

            if (mAdLoading.get()) {
                LogUtils.d(TAG + "Splash is showing");
                return;
            }
            mAdLoading.set(true);


            FrameLayout layout = new FrameLayout(activity);
            // A full-screen FrameLayout is added on top of the current content to hold the ad.
            activity.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            new SplashAd().loadAndShowAd(activity, Config.AD_ID_SPLASH, layout, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(TAG + "Splash AD loaded");
                    mAdLoading.set(false);
                }

                @Override
                public void onError(String e) {
                    LogUtils.d(TAG + "Splash AD error,e=" + e);
                    mAdLoading.set(false);
                    // Load error, load timeout, close and show error all call launch, and the
                    // watchdog may call it too; gotoGame's isFirstGotoGame flag absorbs the
                    // duplicates.
                    launch(activity);
                }

                @Override
                public void onTimeout() {
                    LogUtils.d(TAG + "Splash AD timeout");
                    mAdLoading.set(false);
                    launch(activity);
                }
            }, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "Splash AD shown");
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "Splash AD close");
                    launch(activity);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "Splash AD rewarded");
                }

                @Override
                public void onError(String e) {
                    LogUtils.d(TAG + "Splash AD error,e=" + e);
                    launch(activity);
                }
            });


        } catch (Exception e) {
            // Any exception while setting up the splash falls back to an immediate launch.
            LogUtils.e(TAG + "Show splash AD error,e=" + e);
            launch(activity);
        }
    }

    private static void checkIsGoEnd(Activity activity) {
        if(!isGOEnd){
            LogUtils.d(TAG + "Splash timeout");

            // For channels containing this substring, a timeout does nothing, and only the ad
            // callbacks can start the game.
            if(Config.CHANNEL.contains("xiaomi")){
                // 小米渠道超时不主动拉起
            }
            else if(Config.CHANNEL.contains("oppo")){
                // The launch runs after an extra 100 ms delay for channels containing this
                // substring.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    LogUtils.d(TAG + "Splash timeout and goto launch");
                    launch(activity);
                }, 100);
            }
            else {
                LogUtils.d(TAG + "Splash timeout and goto launch");
                launch(activity);
            }
        }

    }

    /**
     * <检查登录>
     */
    private static boolean checkLogin(Activity activity) {
        LogUtils.d(TAG + "checkLogin is " + Constants.PREF_IS_LOGIN_END);
        // Gating applies only when the config string contains "true". login is called once, after
        // 5 ms, because isFirstLogin is cleared. launch is then re-run after 1000 ms, and each
        // re-run re-enters this check. After the count passes 5, nothing relaunches while login
        // stays unfinished.
        if (Config.IS_LOGIN_IN_SPLASH.contains("true")) {
            if (!Constants.PREF_IS_LOGIN_END) {
                LogUtils.d(TAG + "goto login");

                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if(isFirstLogin){
                        isFirstLogin = false;
                        PromoSDK.login(activity,null);
                    }
                }, 5);

                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (checkLoginNum <= checkLoginMax) {
                        checkLoginNum += 1;
                        launch(activity);
                    }
                }, 1000L);

                return false;
            }
        }
        return true;
    }

    /**
     * <拉起游戏>
     */
    public static void launch(Activity activity) {

        //是否登录
        if (!checkLogin(activity)) {
            return;
        }

        //小米的SDK初始化
        if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
            // Retries every 500 ms with no limit until both isInit and the externally set
            // isXiaomiInitEnd are true.
            if(!isInit || !isXiaomiInitEnd) {
                LogUtils.d(TAG + "Xiaomi not ready");
                final Activity retryActivity = activity;
                ThreadUtils.runOnUiThreadDelayed(() -> launch(retryActivity), 500L);
                return;
            }
        }


        // The game-over flag stops launch outright.
        if (SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER) {
            LogUtils.d(TAG + "Launch.Splash is game over");
            return;
        }
        // When the passed activity is finishing or destroyed, the current SplashActivity instance
        // is used instead; if none exists, launch stops.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "Launch.Activity is finishing or destroyed");
            if (SplashActivity.getSplashActivity() == null) {
                LogUtils.d(TAG + "Launch.SplashActivity is null");
                return;
            } else {
                LogUtils.d(TAG + "Launch.User splashActivity");
                activity = SplashActivity.getSplashActivity();
            }

        }

        // 检测网络状态
        ThreadUtils.runOnUiThreadDelayed(()->{
            if (SPUtils.getInt("not_net_can_play", 0) == 0) {
                // 检测网络状态，每隔10秒检测一次
                LogUtils.d(TAG + "checkNetAlways");
                checkNetAlways();
            } else {
                LogUtils.d(TAG + "notCheckNetAlways");
            }
        },5*1000);

        Constants.PREF_IS_GOTO_GAME = true;

        String activityName = AppUtils.getUnityActivityName();
        LogUtils.d(TAG + "Launch.goto " + activityName);

        // Falls back to a fixed class name when the helper returns an empty name.
        if (activityName.isEmpty()) {
            activityName = "com.unity3d.player.UnityPlayerActivity";
        }

        // Set before the game starts so that a watchdog firing later does nothing.
        isGOEnd = true;

        // When "is_show_feed_splash" is 1, the target activity is handed to the feed splash
        // helper, which is shown bottom-centre 100 ms later; otherwise gotoGame runs directly.
        if (SPUtils.getInt("is_show_feed_splash", 0) == 1) {
            LogUtils.d(TAG + "Launch.goto feed splash");
            FeedSplashAdHelper.setGotoActivity(activityName);
            ThreadUtils.runOnUiThreadDelayed(() -> FeedSplashAdHelper.showAd(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0), 100L);

        } else {
            LogUtils.d(TAG + "Launch.goto " + activityName);

            gotoGame(activity,activityName);

        }
    }

    private static void checkNetAlways() {

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Reschedules itself before checking, so the 10 s loop continues even if the check below
        // throws; nothing here stops it.
        ThreadUtils.runOnUiThreadDelayed(() -> checkNetAlways(), 10000);

        // The dialog appears only when the network is down and the app is in the foreground.
        if (!NetCheckUtil.checkNet(activity) && !ActivityLifecycleTracker.isInBackground()) {
            LogUtils.d(TAG + "checkNetAlways is false");
            //弹出提示
            showNetTipsDialog();
        }
    }

    private static void showNetTipsDialog() {
        try {

            if(isShowingDialog){
                LogUtils.d(TAG + "isShowingDialog is "+isShowingDialog);
                return;
            }

            Activity activity = ActivityLifecycleTracker.getCurrentActivity();

            String title = "温馨提示：";
            String msg = "网络异常，请重新检查网络！";
            String confirm = "我知道了";
            String cancel = "退出游戏";

            // Outside channels get English strings in place of the default text.
            if (AdUtils.isOutChannel()) {
                title = "reminder:";
                msg = "Network abnormality, please recheck the network!";
                confirm = "I Know";
                cancel = "Exit the game";
            }

            Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(title).setMessage(msg);
            // 设置点击屏幕Dialog不消失
            builder.setCancelable(false);
            // isShowingDialog is cleared before the re-check, so the recursive call is not blocked
            // and re-shows the dialog while still offline.
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isShowingDialog = false;
                    if(!NetCheckUtil.checkNet(activity)){
                        showNetTipsDialog();
                    }
                }
            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowingDialog = false;
                    // Finishes the activity captured when the dialog was built, not whichever one
                    // is current when the button is tapped.
                    activity.finish();
                }
            });

            builder.show();
            // Set only after show succeeds; if building or showing throws, the catch logs it and
            // the flag keeps its old value.
            isShowingDialog = true;

        } catch (Exception e) {
            LogUtils.d(TAG + "showNetTipsDialog is error = " + e);
        }
    }


    public static void gotoGame(Activity activity,String activityName){

        try {
            LogUtils.d(TAG + "gotoGame,activity is " + activity.getClass().getName());
            // Acts only from the splash activity and only once, so repeated launch calls from ad
            // callbacks and the watchdog do nothing after the first.
            if (activity.getClass().getName().contains("com.gallavik.ui.SplashActivity")&&isFirstGotoGame) {

                    isFirstGotoGame = false;
                    TimeUtils.setFirstOpenTime();//启动时间

                    // Login is scheduled 1500 ms later, on the same splash activity that is
                    // finished a few lines below.
                    ThreadUtils.runOnUiThreadDelayed(() -> PromoSDK.login(activity,null),1500);

                    // If the name does not resolve, the catch only logs it. isFirstGotoGame is
                    // already false by then, so no later call tries again.
                    Intent intent = new Intent(activity, Class.forName(activityName));
                    activity.startActivity(intent);
                    // Passes the stored int "show_text_but" together with the fixed key.
                    backstageControlMean.ControlMean("show_text_but","",SPUtils.getInt("show_text_but"));

                    // The splash is finished after the game activity has been started.
                    activity.finish();
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG + "gotoGame error,e=" + e);
        }

    }


}
