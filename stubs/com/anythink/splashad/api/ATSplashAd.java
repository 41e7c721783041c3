// Stand-in for the AnyThink ad SDK's splash ad (com.anythink.splashad.api.ATSplashAd): show fills the
// container with an orange splash that is dismissed by "Skip" or after SHOW_MS.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

import java.util.Map;

public class ATSplashAd {
    private static final int COLOUR = 0xFFE65100;
    private static final long SHOW_MS = 3000;
    private final String placementId;
    private final ATSplashExListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // The stand-in's splash fills the container it is shown in, so size hints are not needed.
    }

    public void loadAd() {
        ATStandIn.answerLoad(placementId, () -> {
            ready = true;
            listener.onAdLoaded(false);
        }, listener::onNoAdError);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, "Splash");
        boolean[] dismissed = {false};
        Runnable dismiss = () -> {
            if (!dismissed[0]) {
                dismissed[0] = true;
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        };
        FrameLayout splash = new FrameLayout(activity);
        splash.addView(ATStandIn.label(activity, "Splash ad · " + placementId, COLOUR));
        splash.addView(ATStandIn.control(activity, "Skip", v -> dismiss.run()));
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(info);
        ATStandIn.later(dismiss, SHOW_MS);
    }
}
