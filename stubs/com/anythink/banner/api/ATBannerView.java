// Stand-in for the AnyThink ad SDK's banner view (com.anythink.banner.api.ATBannerView): a loaded
// banner is a blue bar with its placement and a close control; it counts as shown once attached.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

public class ATBannerView extends FrameLayout {
    private static final int COLOUR = 0xFF1565C0;
    private String placementId;
    private ATBannerListener listener;
    private ATAdInfo info;
    private boolean ready;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which requests ads over the network, this load only asks ATStandIn, which
     * decides from initialisation and the placement id.
     */
    public void loadAd() {
        ATStandIn.answerLoad(placementId, () -> {
            info = new ATAdInfo(placementId, "Banner");
            removeAllViews();
            addView(ATStandIn.label(getContext(), "Banner ad · " + placementId, COLOUR));
            addView(ATStandIn.control(getContext(), "Close", v -> {
                if (listener != null) {
                    listener.onBannerClose(info);
                }
            }));
            setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClicked(info);
                }
            });
            ready = true;
            if (listener != null) {
                listener.onBannerLoaded();
            }
        }, error -> {
            if (listener != null) {
                listener.onBannerFailed(error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            ready = false;
            if (listener != null) {
                listener.onBannerShow(info);
            }
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAllViews();
    }
}
