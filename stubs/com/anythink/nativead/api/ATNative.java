// Stand-in for the AnyThink ad SDK's native loader (com.anythink.nativead.api.ATNative): a request
// yields one NativeAd, handed out once by getNativeAd.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATStandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // The stand-in's views take their size from the renderer's layout, so size hints are not needed.
    }

    public void makeAdRequest() {
        ATStandIn.answerLoad(placementId, () -> {
            nativeAd = new NativeAd(new CustomNativeAd(placementId));
            listener.onNativeAdLoaded();
        }, listener::onNativeAdLoadFail);
    }

    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
