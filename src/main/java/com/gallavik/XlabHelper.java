/*
 * A static facade the game calls. Most methods pass straight through to the matching XlabMean
 * method, filling fixed defaults for the extra arguments, and a few act locally. rewarded and
 * rewardInterstitialCallBack write the reward outcome into CallBackFlag, where it stays until it
 * is overwritten. sendGameSpot looks up the ad event stored for a scene and hands it to GamePlan.
 * onEventCustom only logs. The overloads that take doubles truncate every value to int and pass a
 * flag meaning that an explicit rectangle was given.
 */
package com.gallavik;

import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏调用的接口，各方法交给 XlabMean 对应的 *Mean 实现
 */
public class XlabHelper {
    private static final String TAG = "XlabHelper.";

    public interface Action {
        void onReward(boolean success);
    }

    public static int CallBackFlag = 0; // 激励视频结果：XlabMean.REWARA_VIDEO_SHOW_*
    public static int iPayCallBack = 0; // 支付状态：1 支付中，2 成功，3 失败
    public static final AtomicBoolean inGameScene = new AtomicBoolean(false); // 游戏设置：是否在游戏场景中
    public static final String ENTICE_CLICK_TIME = "entice_click_time"; // 引导点击时间（在线参数）

    public static void log(String msg) {
        LogUtils.d(msg);
    }

    /**
     * 自定义事件上报：事件名加键值对参数
     */
    public static void onEventCustom(String event, String... keyValues) {
        StringBuilder params = new StringBuilder();
        // Arguments are read two at a time, and an odd trailing key is dropped: ("a","1","b") logs
        // only ,a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.append(",").append(keyValues[i]).append("=").append(keyValues[i + 1]);
        }
        LogUtils.d(TAG + "onEventCustom," + event + params);
    }

    public static boolean notInShieldedArea() {
        return XlabMean.notInShieldedAreaMean();
    }

    /**
     * 按场景取在线配置的广告事件（SP key 为场景名），没有配置时不展示
     */
    public static void sendGameSpot(String scene) {
        String adEvent = SPUtils.getString(scene);
        LogUtils.d(TAG + "sendGameSpot," + scene + "=" + adEvent);
        // An empty stored value means the scene has no ad event configured, so nothing is shown.
        if (!adEvent.isEmpty()) {
            GamePlan.ymAdEvent(scene, adEvent);
        }
    }

    public static void rewarded(boolean success) {
        // Maps success to XlabMean's success code and failure to its fail code.
        // rewardInterstitialCallBack always reports success.
        CallBackFlag = success ? XlabMean.REWARA_VIDEO_SHOW_SUCCESS : XlabMean.REWARA_VIDEO_SHOW_FAIL;
    }

    public static void rewardInterstitialCallBack() {
        LogUtils.d(TAG + "rewardInterstitialCallBack");
        rewarded(true);
    }

    public static void showBannerAd(int position, int delay, int type) {
        XlabMean.showBannerAdMean(position, delay, type, false, 0, 0, 0, 0);
    }

    /**
     * Each double is cast to int, which truncates toward zero, so 12.9 becomes 12. The true
     * argument tells XlabMean to use the given x, y, w and h.
     */
    public static void showBannerAd(double position, double delay, double type, double x, double y, double w, double h) {
        XlabMean.showBannerAdMean((int) position, (int) delay, (int) type, true, (int) x, (int) y, (int) w, (int) h);
    }

    public static void showNativeAd(int position, int delay, int type) {
        XlabMean.showNativeAdMean(position, delay, type, false, "", "", false, 0, 0, 0, 0);
    }

    public static void showNativeAd(double position, double delay, double type, double x, double y, double w, double h) {
        // Unlike the banner overload, the fourth argument stays false here. The true flag comes
        // after the two empty strings.
        XlabMean.showNativeAdMean((int) position, (int) delay, (int) type, false, "", "", true, (int) x, (int) y, (int) w, (int) h);
    }

    public static void showNativeAd(int position) {
        // Uses delay 0 and type 1.
        showNativeAd(position, 0, 1);
    }

    public static void showSquareAd(int position, int delay, int type, int x, int y, int w, int h) {
        XlabMean.showSquareAdMean(position, delay, type, x, y, w, h);
    }

    public static void showInterstitialAd() {
        XlabMean.showInterstitialAdMean(true, 0, false, false, "", "", false, "", "");
    }

    public static void showHalfInsertScreen() {
        XlabMean.showHalfInsertScreenMean(false, 0);
    }

    public static void showRewardVideoAd(Action action, int type) {
        XlabMean.showRewardVideoAdMean(action, type);
    }

    public static void hideBannerAd() {
        XlabMean.hideBannerAdMean(false, 0);
    }

    public static void hideNativeAd() {
        XlabMean.hideNativeAdMean(false, 0);
    }

    public static void hideSquareAd() {
        XlabMean.hideSquareAdMean(false, 0);
    }

    public static void showPay(String name, String price, String adSwitchType, Action action) {
        XlabMean.showPayMean(name, price, adSwitchType, action);
    }

    public static void appExit() {
        XlabMean.appExitMean();
    }

    public static void onEventActivation() {
        XlabMean.onEventActivationMean();
    }

    public static void onEventRegister() {
        XlabMean.onEventRegisterMean();
    }

    public static void onEventPurchase() {
        XlabMean.onEventPurchaseMean();
    }

    public static void showAuthenticationDialog() {
        XlabMean.showAuthenticationDialogMean();
    }

    public static void showAntiAddictionTips() {
        XlabMean.showAntiAddictionTipsMean();
    }
}
