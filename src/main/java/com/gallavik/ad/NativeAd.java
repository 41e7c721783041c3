/*
 * Wraps one native ad from the ad SDK through load, show and teardown. loadAd builds an ATNative
 * request with size extras and sets isLoaded when the SDK reports success. showAd then puts the
 * loaded ad view into an inflated layout inside the caller's parent, binds impression, click and
 * close listeners, and renders the ad. An impression clears the loaded flag, so after one
 * impression showAd does nothing until another load succeeds. A click or the close button runs
 * destroy, which nulls mATAd, so isLoaded() stays false until loadAd runs again.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.gallavik.R;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd.";
    /**
     * Set by the load callback and cleared on impression; isLoaded() also needs mATAd to be
     * non-null, so destroy makes the ad count as unloaded even while this flag is still true.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * The parent from the last showAd; destroy removes all of its children, so the ad layout
     * disappears on click or close.
     */
    private ViewGroup mParent;

    private ATNative mATAd;
    private ATNativeAdView mATAdView;
    private com.anythink.nativead.api.NativeAd mNativeAd;

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, String adId, AdLoadListener adLoadListener) {
        // Until the SDK is initialised, the whole call is posted again on the UI thread every 1000
        // ms with the same arguments, with no retry limit, and nothing is requested meanwhile.
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad is not init");
            ThreadUtils.runOnUiThreadDelayed(() -> {
                loadAd(activity, viewGroup, adId, adLoadListener);
            }, 1000);
            return;
        }
        LogUtils.d(TAG + "load " + adId);

        // Each call builds a new request object and, below, a new ad view, and the listener
        // reports to this call's adLoadListener only.
        mATAd = new ATNative(activity, adId, new ATNativeNetworkListener() {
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
                LogUtils.e(TAG + "onNativeAdLoadFail,code=" + adError.getCode() + "msg=" + adError.getDesc());
                if (adLoadListener != null) {
                    // The caller receives getFullErrorInfo rather than the short description, and
                    // the loaded flag stays false, so isLoaded() remains false.
                    adLoadListener.onError(adError.getFullErrorInfo());
                }
            }
        });

        mATAdView = new ATNativeAdView(activity);

        //Extra parameters
        int width = SizeUtils.dp2px(320);
        // Both sides are 320 dp converted to pixels for the screen density, so the requested ad
        // area is square.
        int height = SizeUtils.dp2px(320);
        Map<String, Object> localExtra = new HashMap<>();

        // The ad SDK reads these extras by key, so the key strings must stay exactly as written.
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);

        localExtra.put("tt_image_height", 0);

        localExtra.put("gdtad_height", ViewGroup.LayoutParams.WRAP_CONTENT);

        // The extras are set before makeAdRequest so that the request is made with them.
        mATAd.setLocalExtra(localExtra);
        mATAd.makeAdRequest();
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        LogUtils.d(TAG + "Show ad");
        // Returns without calling adShowListener when nothing is loaded, so a caller gets no error
        // in that case.
        if (!isLoaded()) {
            LogUtils.d(TAG + "Is unloaded");
            return;
        }

        this.mParent = parent;

        mNativeAd = mATAd.getNativeAd();


        if (mNativeAd == null) {
            LogUtils.d(TAG + "mNativeAd is null");
            // Unlike the SDK callbacks, these error paths call adShowListener without a null
            // check, so showAd needs a non-null listener.
            adShowListener.onError("mNativeAd is null");
            return;
        }

        if (mATAdView == null) {
            LogUtils.d(TAG + "mATAdView is null");
            adShowListener.onError("mATAdView is null");
            return;
        }

        // The ad view goes into fl_ad_container. The parent is cleared first so it holds only this
        // ad, and the ad view leaves the container of an earlier show that had no impression yet.
        View adContainer = AdUtils.getNativeView(TAG, activity, mParent, adShowListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        adContainer.setLayoutParams(layoutParams);

        FrameLayout flAdContainer = adContainer.findViewById(R.id.fl_ad_container);
        // A view can have only one parent; calling addView on a view that is still attached would
        // throw IllegalStateException.
        if (mATAdView.getParent() != null) {
            ((ViewGroup) mATAdView.getParent()).removeView(mATAdView);
        }
        flAdContainer.addView(mATAdView);

        mParent.removeAllViews();
        mParent.addView(adContainer);

        // The listeners are bound before renderAdView and prepare, so they are in place before the
        // ad is displayed.
        bindShowListener(activity, adShowListener);
        bindDislikeListener(activity, adShowListener);

        NativeRender nativeRender = new NativeRender();
        // The same NativeRender instance that fills mATAdView also supplies the click view handed
        // to prepare, and renderAdView runs first.
        mNativeAd.renderAdView(mATAdView, nativeRender);
        mNativeAd.prepare(mATAdView, nativeRender.getClickView(), null);
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {

    }

    @Override
    public boolean isLoaded() {
        // Both conditions must hold: destroy nulls mATAd, and an impression clears the flag.
        return mATAd != null && isLoaded.get();
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {
        // Assumes mNativeAd is set, as it is when showAd calls this after its null check.
        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdImpressed");
                // Clearing the flag here means the same ad can't be shown a second time; a new
                // loadAd is needed.
                isLoaded.set(false);
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdClicked");
                // A click destroys the ad and empties the parent, but adShowListener is not told,
                // unlike a close-button press.
                destroy();
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                LogUtils.d(TAG + "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                LogUtils.d(TAG + "onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                LogUtils.d(TAG + "onAdVideoProgress");
            }
        });
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {
        //ad Dislike
        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdCloseButtonClick");
                // destroy runs before onClose, so when the listener runs the parent is already
                // empty and mNativeAd is null.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }
        });
    }


    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        if (mParent != null) {
            mParent.removeAllViews();
        }
        // mATAd is nulled first, so isLoaded() is false at once; every field is checked before
        // use, so a second destroy only clears mParent again.
        mATAd = null;
        if (mNativeAd != null) {
            mNativeAd.destory();
            mNativeAd = null;
        }
        if (mATAdView != null) {
            mATAdView.destory();
            mATAdView = null;
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup view, String adId, AdShowListener adShowListener) {

    }

    @Override
    public void loadAndShowAd(Activity activity, String adId, ViewGroup viewGroup, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        // The wrapper forwards load results to adLoadListener and, on success, calls onLoaded
        // before showAd, so the caller sees the load succeed even if the show then fails.
        loadAd(activity, viewGroup, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                showAd(activity, viewGroup, adShowListener);
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(String errMsg) {
                if (adLoadListener != null) {
                    adLoadListener.onError(errMsg);
                }
            }
        });
    }
}
