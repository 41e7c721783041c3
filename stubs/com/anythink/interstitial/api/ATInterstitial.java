// Stand-in for the AnyThink ad SDK's interstitial (com.anythink.interstitial.api.ATInterstitial): show
// lays a teal full-screen overlay over the activity with a close control.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

public class ATInterstitial {
    private static final int COLOUR = 0xFF00838F;
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    /**
     * The context is ignored in this stub, unlike the SDK, which uses it to load the ad.
     */
    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATStandIn.answerLoad(placementId, () -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        }, error -> listener.onInterstitialAdLoadFail(error));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, "Interstitial");
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setOnClickListener(v -> listener.onInterstitialAdClicked(info));
        overlay.addView(ATStandIn.label(activity, "Interstitial ad · " + placementId, COLOUR));
        overlay.addView(ATStandIn.control(activity, "Close", v -> {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            listener.onInterstitialAdClose(info);
        }));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onInterstitialAdShow(info);
    }
}
