// Stand-in for the AnyThink ad SDK entry point (com.anythink.core.api.ATSDK): no networks, ads are local views.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    static boolean inited;
    static boolean networkLogDebug;
    static String channel;

    /**
     * Unlike the SDK, init contacts no server; it only sets the flag loads check.
     */
    public static void init(Context context, String appId, String appKey) {
        inited = true;
        log("init appId=" + appId + ", appKey=" + appKey);
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
        log("integration check: stand-in SDK, no ad network adapters");
    }

    public static void setChannel(String channel) {
        ATSDK.channel = channel;
    }

    static void log(String msg) {
        if (networkLogDebug) {
            Log.d("anythink", msg);
        }
    }
}
