/*
 * A test screen that wires buttons to the helper library's ad, login, payment, event-reporting,
 * crash and exit calls. The two spinners only record their selected index into ShowType and
 * HideType. The show and hide buttons then read those fields, so what appears or hides depends on
 * the last spinner choice rather than on the button. Once onCreate has queued it, the decor view
 * runs the authentication dialog and then the anti-addiction tips. Back press and the exit button
 * both end in appExit, and onStop stops asset music.
 */
package com.gallavik.hcrzzrr;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavik.Callback;
import com.gallavik.XlabHelper;
import com.gallavik.game.GameSDK;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.AssetsUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SoundUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.Arrays;

public class MainActivity extends Activity {
    private static final String TAG = "xlab";
    /**
     * Set to this in onCreate and used as the Context for toasts and SDK calls; it is null until
     * onCreate runs.
     */
    private Activity mActivity;
    /**
     * Each spinner writes its own field: ShowType is the index showAd uses, HideType the one
     * hideAd uses.
     */
    private int ShowType = 0;  // 0:默认
    /**
     * Both start at 0, so pressing a button before any spinner selection arrives uses case 0.
     */
    private int HideType = 0;  // 0:默认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mActivity = this;

        // 显示广告
        ((Spinner) findViewById(R.id.spinner_show)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "showAd type:" + position);
                // The position is stored without a range check; an index with no matching case in
                // showAd only logs an error.
                ShowType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 显示广告 按钮点击
        findViewById(R.id.btn_show).setOnClickListener(v -> showAd());

        // 影藏广告
        ((Spinner) findViewById(R.id.spinner_hide)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored unchecked like ShowType; hideAd logs an error for any index above 2.
                Log.d(TAG, "hideAd type:" + position);
                HideType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 影藏广告 按钮点击
        findViewById(R.id.btn_hide).setOnClickListener(v -> hideAd());

        // 登陆
        findViewById(R.id.btn_login).setOnClickListener(v -> login());

        // 支付
        findViewById(R.id.btn_pay).setOnClickListener(v -> pay());

        // 退出
        findViewById(R.id.btn_exit).setOnClickListener(v -> exit());

        // 激活事件
        findViewById(R.id.btn_event_activation).setOnClickListener(v -> eventActivation());

        // 注册事件
        findViewById(R.id.btn_event_register).setOnClickListener(v -> eventRegister());

        // 充值事件
        findViewById(R.id.btn_event_purchase).setOnClickListener(v -> eventPurchase());

        // 自定义事件
        findViewById(R.id.btn_event_custom).setOnClickListener(v -> eventCustom());

        // 抛异常
        findViewById(R.id.btn_crash).setOnClickListener(v -> crash());

        // 获取并复制Android Id
        findViewById(R.id.btn_get_and_copy_android).setOnClickListener(v -> getAndCopyAndroidId());

        // test 01
        findViewById(R.id.btn_test_01).setOnClickListener(v -> test01());

        // test 02
        findViewById(R.id.btn_test_02).setOnClickListener(v -> test02());


        ((TextView) findViewById(R.id.tv_framework)).setText(Arrays.toString(Build.SUPPORTED_ABIS));

        // post queues the runnable on the view's message queue, so both dialogs run after onCreate
        // has returned rather than inside it.
        getWindow().getDecorView().post(() -> {
            // 展示授权对话框
            XlabHelper.showAuthenticationDialog();

            // 展示防沉迷提示
            XlabHelper.showAntiAddictionTips();
        });
    }

    //展示广告
    private void showAd() {
        // The case numbers are spinner positions, so reordering the spinner's entries changes
        // which ad each entry triggers.
        switch (ShowType) {
            case 0:
                // Cases 0 and 1 use the int overload and differ only in the last argument; case 2
                // uses the seven-value double overload.
                XlabHelper.showBannerAd(3, 0, 1);
                break;
            case 1:
                XlabHelper.showBannerAd(3, 0, 2);
                break;
            case 2:
                XlabHelper.showBannerAd(3.0, 0.0, 2.0, 1.0, -1.0, 0.0, 100.0);
                break;

            case 3:
                // The native-ad cases follow the same pattern as the banner cases: two int calls
                // differing in the last argument, then one seven-value double call.
                XlabHelper.showNativeAd(2, 0, 1);
                break;
            case 4:
                XlabHelper.showNativeAd(2, 0, 2);
                break;
            case 5:
                XlabHelper.showNativeAd(2.0, 0.0, 2.0, 0.0, 0.0, 200.0, 320.0);
                break;

            case 6:
                XlabHelper.showInterstitialAd(); //显示插屏广告
                break;
            case 7:
                XlabHelper.showHalfInsertScreen(); //显示半屏广告
                break;
            case 8:
                // The toast shows first, and the reward-interstitial callback is still invoked
                // even though no ad is shown.
                Toast.makeText(mActivity, "暂时没有 全屏图片广告", Toast.LENGTH_LONG).show();
                XlabHelper.rewardInterstitialCallBack();
                break;
            case 9:
                // 播放激励视频广告 并进行播放结果 回调
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean success) {
                        Log.e(TAG, "show reward video ad result=" + success);
                    }
                },1);

                // 测试激励视频播完 展示插屏
                // 20s后展示插屏广告，仅用于测试
                ThreadUtils.runOnUiThreadDelayed(()->{
                    XlabHelper.showInterstitialAd();
                },20*1000);
                break;
            case 10:
                // 播放激励视频广告 并获取视频播放结果 回调
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean success) {
                        Log.e(TAG, "show reward video ad result=" + success);
                    }
                },2);
                break;
            case 11: // 展示方形 Banner
                // Shown here and removed by case 2 of hideAd.
                XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
                break;
            default:
                Log.e(TAG, "showAd type error");
                break;
        }
    }

    private void hideAd() {
        // Only indices 0 to 2 of the hide spinner are handled.
        switch (HideType) {
            case 0:
                XlabHelper.hideBannerAd();
                break;
            case 1:
                XlabHelper.hideNativeAd();
                break;
            case 2:
                XlabHelper.hideSquareAd();
                break;
            default:
                Log.e(TAG, "hideAd type error");
                break;
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // The callback body is empty, so the login outcome is ignored on this screen.
        PromoSDK.login(mActivity, new Callback() {
            @Override
            public void callback() {

            }
        });
    }


    /**
     * 支付
     */
    private void pay() {
        // Name, amount and count are passed as strings; the result is only logged.
        XlabHelper.showPay("测试物品", "1", "1", new XlabHelper.Action() {
            @Override
            public void onReward(boolean success) {
                Log.d(TAG, "pay result=" + success);
            }
        });
    }


    /**
     * 退出
     */
    private void exit() {
        XlabHelper.appExit();
    }

    /**
     * 激活事件，内部调用
     */
    private void eventActivation() {
        XlabHelper.onEventActivation();
    }

    /**
     * 注册事件，内部调用
     */
    private void eventRegister() {
        XlabHelper.onEventRegister();
    }

    /**
     * 充值事件，内部调用
     */
    private void eventPurchase() {
        XlabHelper.onEventPurchase();
    }

    /**
     * 自定义事件
     */
    private void eventCustom() {
        XlabHelper.onEventCustom("OPEN_GAME", "USER", "TOM");
    }


    /**
     * 抛异常
     */
    private void crash() {
        // Thrown on the UI thread from the click handler and never caught, so it ends the app
        // process.
        throw new IllegalArgumentException("hello");
    }

    private void getAndCopyAndroidId() {
        // Reads the id through Settings.System with the Secure key name. The value is logged,
        // shown and copied, and a null id appears as the text "null" in the toast.
        String androidId = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.d("androidId: " + androidId);

        Toast.makeText(mActivity, "Android id已复制：" + androidId, Toast.LENGTH_LONG).show();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(getPackageName(), androidId));
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("onBackPressed");
        // super is not called, so the default back behaviour does not finish the activity; exiting
        // is left to appExit.
        XlabHelper.appExit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Stopping the asset music here keeps it from playing while the screen is hidden.
        SoundUtils.stopAssetMusics();

    }

    private void test01(){
        Log.d(TAG, "click test01");

        // Only the first argument is given; the other two are null.
        AssetsUtils.copyFileToSD("testxx",null,null);
    }

    private void test02(){
        Log.d(TAG, "click test02");
        // Unlike ActivityTracker, which passes the application context, this call passes the
        // activity and can run a second init.
        GameSDK.init(mActivity);
    }
}
