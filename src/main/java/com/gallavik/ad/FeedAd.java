/*
 * Wraps an AnyThink native ad behind the Ad interface. loadAd waits for AdSDK to initialize, then
 * creates an ATNative request whose callbacks set a per-instance loaded flag and notify the
 * caller. showAd takes the loaded ad, destroys the previous one, places a single ATNativeAdView in
 * the container, routes impression, click and close-button events to the show listener, and
 * renders with NativeDemoRender. Static fields hold settings shared by all instances: feed type,
 * UI id, parameter string, last show listener, and a layout that analysisSpecialAd parses from an
 * underscore-separated key:value string.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAd implements Ad {
    private static final String TAG = "FeedAd.";
    /**
     * Static and overwritten by each show that supplies a listener, so it holds the most recent
     * one across all instances.
     */
    public static AdShowListener mAdShowListener;
    /**
     * Last parameter string passed to showAd; the overload without params stores "_default_".
     */
    public static String mPara;
    /**
     * This field and the layout values below are written by analysisSpecialAd, which first resets
     * each one to its default.
     */
    public static int iType;
    public static int iX;
    public static int iY;
    public static int iH;
    public static int iW;
    public static int iRefresh;
    public static int iMore;
    public static int useUIId;
    /**
     * Per instance. Set to true on load success and cleared when a show takes the loaded ad or a
     * load fails.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Container from the last showAd, kept so that destroy can clear it.
     */
    private ViewGroup mParent;

    private com.anythink.nativead.api.NativeAd mNativeAd;

    public static final int TYPE_FEED_AD = 0;
    public static final int TYPE_FEED_INTERSTITIAL_AD = 1;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_A = 2;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_B = 3;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_C = 4;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_D = 5;
    public static final int TYPE_FEED_SPECIAL_SPLASH = 6;
    /**
     * Static, so setType affects every instance; isInsert reads it.
     */
    private static int type;

    /**
     * Defaults that analysisSpecialAd applies before parsing; iType_ignore has the same value as
     * TYPE_FEED_SPECIAL_AD_PLAN_B.
     */
    public static final int iType_ignore = 3;
    public static final int iX_ignore = 20;
    public static final int iY_ignore = 100;
    public static final int iH_ignore = 80;
    public static final int iW_ignore = 80;
    public static final int iRefresh_ignore = 0;
    public static final int iMore_ignore = 1;

    public static void setType(int type) {
        LogUtils.d("setType=" + type);
        FeedAd.type = type;
    }
    public static int getType(){
        return type;
    }
    public static void setUseUI(int useUIId) {
        LogUtils.d("setUseUI=" + useUIId);
        FeedAd.useUIId = useUIId;
    }
    public static int getUseUIId(){
        return useUIId;
    }

    public static void setPara(String lPara) {
        LogUtils.d("mPara=" + lPara);
        mPara = lPara;
    }
    public static String getPara(){
        return mPara;
    }

    @Override
    public void bindLoadListener(final Activity activity, final AdLoadListener adLoadListener) {
    }

    @Override
    public void bindDislikeListener(final Activity activity, final AdShowListener listener) {
    }

    @Override
    public void bindShowListener(final Activity activity, final AdShowListener listener) {
    }

    /**
     * Replaced by each load that reaches the SDK; showAd takes its ad from the latest one.
     */
    private ATNative atNatives;
    /**
     * Created with each load and reused by showAd as the one view placed in the container.
     */
    ATNativeAdView anyThinkNativeAdView;

    @Override
    public void loadAd(final Activity activity, final ViewGroup container, final String adId, final AdLoadListener adLoadListener) {
        try {
            if (!AdSDK.isInit()) {
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, container, adId, adLoadListener), 1000L);
                return;
            }
            LogUtils.d(TAG + "load.");
            atNatives = new ATNative(activity, adId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    LogUtils.d(TAG + "onNativeAdLoaded");
                    isLoaded.set(true);
                    if (adLoadListener != null) {
                        adLoadListener.onLoaded();
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    LogUtils.d(TAG + "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                    isLoaded.set(false);
                    if (adLoadListener != null) {
                        adLoadListener.onError(adError.getFullErrorInfo());
                    }
                }
            });
            // The view is built before the request is sent, so it exists when showAd runs after
            // the load callback.
            anyThinkNativeAdView = new ATNativeAdView(activity);
            atNatives.makeAdRequest();
        } catch (Exception e) {
            LogUtils.e(TAG + "FeedAd error,e=" + e);
        }
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup container, final AdShowListener listener) {
        showAd(activity, container, "_default_", listener);
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup container, final String params, final AdShowListener adShowListener) {
        try {
            if (!isLoaded()) {
                LogUtils.d(TAG + "show.not load");
                return;
            }
            if (atNatives == null) {
                LogUtils.d(TAG + "show.atNatives is null");
                return;
            }

            // Stored before the activity check, so destroy clears this container even when the
            // show stops there.
            mParent = container;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "show.activity is finishing");
                return;
            }

            if (adShowListener != null) {
                mAdShowListener = adShowListener;
            }
            setPara(params);
            // Taking the ad clears isLoaded, so a second show without a new load stops at the
            // first check.
            final com.anythink.nativead.api.NativeAd nativeAd = atNatives.getNativeAd();
            isLoaded.set(false);
            LogUtils.d(TAG + "show.nativeAd=" + nativeAd);

            // Only one native ad is held; the previous one is destroyed before it is replaced.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;

            // The view is emptied of the old render and added only when it has no parent, so
            // repeated shows into one container never add it twice.
            if (anyThinkNativeAdView != null) {
                anyThinkNativeAdView.removeAllViews();
                if (anyThinkNativeAdView.getParent() == null) {
                    container.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }

            LogUtils.d(TAG + "show.");
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdImpressed:\n" + entity.toString());

                    LogUtils.d(TAG + "onAdShow");
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    // A click is reported to the caller as onClose.
                    LogUtils.d(TAG + "native ad onAdClicked:\n" + entity.toString());
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    LogUtils.d(TAG + "native ad onAdVideoProgress:" + progress);
                }
            });

            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdCloseButtonClick");
                    // Detaches the ad view itself, then reports the close the same way a click is
                    // reported.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });

            // Rendering and prepare run last, after both listeners are set.
            final NativeDemoRender adRender = new NativeDemoRender(activity);
            nativeAd.renderAdView(anyThinkNativeAdView, adRender);
            nativeAd.prepare(anyThinkNativeAdView);
        } catch (Exception e) {
            LogUtils.d(TAG + "error,e=" + e);
            // Any failure during show is reported through the caller's onError with the exception
            // message.
            if (adShowListener != null) {
                adShowListener.onError(e.getMessage());
            }
        }
    }

    @Override
    public void loadAndShowAd(final Activity activity, final String adId, final ViewGroup container, final AdLoadListener adLoadListener, final AdShowListener adShowListener) {
        loadAd(activity, container, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                showAd(activity, container, adShowListener);
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onError(String errorMsg) {
                if (adLoadListener != null) {
                    adLoadListener.onError(errorMsg);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        if (mParent != null) {
            mParent.removeAllViews();
        }
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
    }

    /**
     * Splits on "_" into key:value pairs and returns the value of the last pair whose key matches.
     * For example, "type:2_x:30" with key "x" gives 30. A missing key or null params gives 0. A
     * pair without a value or with a non-integer value throws, which ends the scan and keeps
     * whatever value was already found.
     */
    public static int getParaIntValue(String params, String key) {
        LogUtils.d(TAG + "getParaIntValue=" + params);
        int value = 0;
        if (params == null) {
            return value;
        }
        try {
            final String[] paras = params.split("_");
            for (int i = 0; i < paras.length; i++) {
                if (key.equals(paras[i].split(":")[0])) {
                    value = Integer.parseInt(paras[i].split(":")[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + "getParaIntValue error,e=" + e);
        }
        LogUtils.d(TAG + "getParaIntValue " + key + " = " + value);
        return value;
    }

    /**
     * Resets every layout field to its default before parsing, so keys absent from AdMsg never
     * keep values from an earlier call.
     */
    public static void analysisSpecialAd(String AdMsg) {
        //默认初值
        iType = FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_B;
        iX = iX_ignore;
        iY = iY_ignore;
        iH = iH_ignore;
        iW = iW_ignore;
        iRefresh = iRefresh_ignore;
        iMore = iMore_ignore;

        try {
            // A null current activity throws here; the catch keeps the defaults and skips all
            // parsing.
            int screenOrientation = ActivityLifecycleTracker.getCurrentActivity().getRequestedOrientation();
            LogUtils.d(TAG + "screenOrientation=" + screenOrientation);
            // Only the two portrait orientations count, so hp and wp are ignored in landscape,
            // unspecified or any other orientation.
            boolean isPortraitAD = (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            if (isPortraitAD) {
                LogUtils.d(TAG + "isPortrait=" + false);
            }

            LogUtils.d(TAG + "AdMsg=" + AdMsg);
            final String[] paras = AdMsg.split("_");
            for (int i = 0; i < paras.length; i++) {
                LogUtils.d(TAG + "paras=" + paras[i]);

                // Later pairs overwrite earlier ones, so in portrait "h:90_hp:120" leaves iH at
                // 120 while "hp:120_h:90" leaves 90. Unknown keys are skipped. A pair without a
                // value or with a non-integer value throws and ends parsing, keeping the fields
                // set so far.
                switch (paras[i].split(":")[0]) {
                    case "type":
                        iType = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iType=" + iType);
                        break;

                    case "x":
                        iX = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iX=" + iX);
                        break;

                    case "y":
                        iY = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iY=" + iY);
                        break;

                    //h for all screen layout
                    case "h":
                        iH = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iH=" + iH);
                        break;

                    //for portrait ad screen
                    case "hp":
                        // The value is read before the orientation check, so a malformed hp pair
                        // ends parsing even outside portrait.
                        String strH = paras[i].split(":")[1];
                        if (isPortraitAD) {
                            iH = Integer.parseInt(strH);
                            LogUtils.d(TAG + "iHp=" + iH);
                        }
                        break;
                    //w for all screen layout
                    case "w":
                        iW = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iW=" + iW);
                        break;
                    //for portrait ad screen
                    case "wp":
                        String strW = paras[i].split(":")[1];
                        if (isPortraitAD) {
                            iW = Integer.parseInt(strW);
                            LogUtils.d(TAG + "iWp=" + iW);
                        }
                        break;

                    //0  or not for not refresh
                    case "refresh":
                        iRefresh = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iRefresh=" + iRefresh);
                        break;

                    //1  or not for more game
                    case "more":
                        iMore = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iMore=" + iMore);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(true, TAG + "analysisSpecialAd error,e=" + e);
        }
    }

    /**
     * True for feed, feed interstitial, plan A and plan D; false for plan B, plan C, splash and
     * any other value.
     */
    private boolean isInsert(){
        return type == FeedAd.TYPE_FEED_AD || type == FeedAd.TYPE_FEED_INTERSTITIAL_AD
                || type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_A || type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_D;
    }
}
