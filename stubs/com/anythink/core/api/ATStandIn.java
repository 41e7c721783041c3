// Part of the AnyThink ad SDK stand-in (no SDK type): load answers and the views its ads show.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public final class ATStandIn {

    /** Runs r on the UI thread after ms milliseconds. */
    public static void later(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    /** Answers a load on the UI thread: onLoaded for an initialised SDK and a placement id other than "" and "0". */
    public static void answerLoad(String placementId, Runnable onLoaded, Consumer<AdError> onFail) {
        later(() -> {
            AdError error = !ATSDK.inited ? new AdError("2001", "SDK not initialised")
                    : placementId == null || placementId.isEmpty() || "0".equals(placementId)
                    ? new AdError("2002", "invalid placement id '" + placementId + "'") : null;
            ATSDK.log("load " + placementId + ": " + (error == null ? "loaded" : error.getFullErrorInfo()));
            if (error == null) {
                onLoaded.run();
            } else {
                onFail.accept(error);
            }
        }, 0);
    }

    /** A text filling its FrameLayout on a solid colour. */
    public static TextView label(Context context, String text, int colour) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(colour);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    /** A close/skip control at the top end of its FrameLayout. */
    public static TextView control(Context context, String text, View.OnClickListener onClick) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        tv.setBackgroundColor(0x99000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setOnClickListener(onClick);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return tv;
    }
}
