/*
 * Wraps an AnyThink ATBannerView behind the Ad interface. loadAd builds a 320 dp wide banner and
 * starts loading, showAd puts the loaded view into the caller's container, and destroy removes and
 * releases it. Loading waits for AdSDK and retries every second until init has run. The isLoaded
 * flag is set by the load callback and cleared on show, so each load permits one successful
 * showAd. The view holds one listener at a time, so binding the show listener replaces the load
 * listener.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAd implements Ad {
    private static final String TAG = "BannerAd.";
    private ATBannerView mATAdView;
    private ViewGroup mParent;
    /**
     * True between onBannerLoaded and onBannerShow. isLoaded() also requires the view, so it reads
     * false after destroy.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String id, final AdLoadListener listener) {
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "not init.");
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, id, listener), 1000);
            return;
        }
        LogUtils.d(TAG + "load");
        // A new view is made on every load, and the placement ID passed in selects the ad unit.
        mATAdView = new ATBannerView(activity);
        mATAdView.setPlacementId(id);
        int width = SizeUtils.dp2px(320);
        // The height is width / 6.4, the 320 by 50 banner shape. For example, at density 2
        // dp2px(320) is 640 px, so the height is 100 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (width / 6.4f));
        layoutParams.gravity = Gravity.CENTER;
        mATAdView.setLayoutParams(layoutParams);
        // The listener is bound before loadAd so that onBannerLoaded can mark the ad as loaded.
        bindLoadListener(activity,listener);
        mATAdView.loadAd();
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup parent, final AdShowListener listener) {
        // Returns quietly when nothing is loaded or the activity is going away; the show listener
        // is not called in either case.
        if (!isLoaded()) {
            LogUtils.d(TAG + "is unloaded");
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "is finishing or destroyed");
            return;
        }
        LogUtils.d(TAG + "Show Ad");
        this.mParent = parent;
        // Binding here swaps in a listener with no load callback, so later load events reach no
        // AdLoadListener.
        bindShowListener(activity,listener);
        // The container is cleared first so that it holds only the banner.
        parent.removeAllViews();
        parent.addView(mATAdView);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String id, AdShowListener showListener) {

    }

    @Override
    public void loadAndShowAd(final Activity activity, String adId, final ViewGroup parent, final AdLoadListener adLoadListener, final AdShowListener adShowListener) {
        // Wraps the caller's load listener so that a successful load is reported and then shown at
        // once. Errors are forwarded, but timeouts are not.
        loadAd(activity, parent, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                showAd(activity,parent, adShowListener);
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
        return  mATAdView != null && isLoaded.get();
    }

    @Override
    public void bindLoadListener(final Activity activity, final AdLoadListener listener) {
        bindListener(listener,null);
    }

    @Override
    public void bindShowListener(final Activity activity, final AdShowListener listener) {
        bindListener(null,listener);
    }

    @Override
    public void bindDislikeListener(final Activity activity, final AdShowListener listener) {

    }

    /**
     * Exactly one of the two listeners is non-null per call, and callbacks meant for the null one
     * are skipped.
     */
    private void bindListener(final AdLoadListener adLoadListener, final AdShowListener adShowListener){
        mATAdView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogUtils.d(TAG + "onBannerLoaded");
                isLoaded.set(true);
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                LogUtils.e(TAG + "onBannerFailed: " + adError.getFullErrorInfo());
                if(adLoadListener != null){
                    adLoadListener.onError(adError.getFullErrorInfo());
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onBannerClicked");
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onBannerShow");
                isLoaded.set(false);
                if(adShowListener != null){
                    adShowListener.onShown();
                }
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onBannerClose");
                // The view is destroyed before the show listener receives onClose.
                destroy();
                if(adShowListener !=null){
                    adShowListener.onClose();
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onBannerAutoRefreshed");
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogUtils.e(TAG + "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
                // A failed auto-refresh is reported to the show listener as an error, not to a
                // load listener.
                if(adShowListener != null){
                    adShowListener.onError(adError.getFullErrorInfo());
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.e(TAG + "destroy()");
        // mParent is set only by showAd, so destroying a banner that was never shown leaves every
        // container untouched.
        if (mParent != null) {
            mParent.removeAllViews();
        }
        if (mATAdView != null) {
            mATAdView.destroy();
            // Clearing the field makes isLoaded return false, so showAd returns early until loadAd
            // runs again.
            mATAdView = null;
        }
    }
}
