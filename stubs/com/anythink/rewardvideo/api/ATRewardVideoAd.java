// Stand-in for the AnyThink ad SDK's reward video (com.anythink.rewardvideo.api.ATRewardVideoAd): show
// lays a purple full-screen overlay over the activity, "plays" for VIDEO_MS, rewards, then can be closed.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

public class ATRewardVideoAd {
    private static final int COLOUR = 0xFF6A1B9A;
    /**
     * A fixed play time in this stub. In the SDK, play end and the reward follow the network's
     * real video.
     */
    private static final long VIDEO_MS = 3000;
    private final String placementId;
    private ATRewardVideoExListener listener;
    private boolean ready;

    /**
     * The context is ignored in this stub, unlike the SDK.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATStandIn.answerLoad(placementId, () -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }, error -> listener.onRewardedVideoAdFailed(error));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, "RewardedVideo");
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        TextView video = ATStandIn.label(activity, "Reward video · " + placementId + "\nplaying…", COLOUR);
        TextView close = ATStandIn.control(activity, "Close", v -> {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            listener.onRewardedVideoAdClosed(info);
        });
        close.setVisibility(View.GONE);
        overlay.addView(video);
        overlay.addView(close);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onRewardedVideoAdPlayStart(info);
        ATStandIn.later(() -> {
            video.setText("Reward video · " + placementId + "\nreward earned");
            close.setVisibility(View.VISIBLE);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        }, VIDEO_MS);
    }
}
