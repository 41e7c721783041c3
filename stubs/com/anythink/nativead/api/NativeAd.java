// Stand-in for the AnyThink ad SDK's loaded native ad (com.anythink.nativead.api.NativeAd): renders
// through the caller's renderer, reports the impression on prepare, and closes through the dislike listener.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private static final int NETWORK_FIRM_ID = 0; // the stand-in is its own (only) network
    private final CustomNativeAd customNativeAd;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;

    public NativeAd(CustomNativeAd customNativeAd) {
        this.customNativeAd = customNativeAd;
        this.info = new ATAdInfo(customNativeAd.getPlacementId(), "Native");
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View content = renderer.createView(view.getContext(), NETWORK_FIRM_ID);
        renderer.renderAdView(content, customNativeAd);
        view.addView(content);
    }

    public void prepare(ATNativeAdView view) {
        prepare(view, null, null);
    }

    /** Binds the close view (the renderer's via ExtraInfo, else a control at closeParams or the top end) and the click views, then reports the impression. */
    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams closeParams) {
        View close = customNativeAd.getExtraInfo() == null ? null : customNativeAd.getExtraInfo().getCloseView();
        if (close == null) {
            close = ATStandIn.control(view.getContext(), "Close", null);
            if (closeParams != null) {
                close.setLayoutParams(closeParams);
            }
            view.addView(close);
        }
        close.setOnClickListener(v -> {
            if (dislikeListener != null) {
                dislikeListener.onAdCloseButtonClick(view, info);
            }
        });
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onAdClicked(view, info);
                    }
                });
            }
        }
        if (eventListener != null) {
            eventListener.onAdImpressed(view, info);
        }
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }
}
