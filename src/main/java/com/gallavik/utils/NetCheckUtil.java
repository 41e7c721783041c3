/*
 * Reports whether the device has a connected network, using the application context when none is
 * given.
 */
package com.gallavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavik.Xlab;

public class NetCheckUtil {
    /**
     * 是否联网；context 为空时用应用的
     */
    public static boolean checkNet(Context context) {
        if (context == null) {
            context = Xlab.getContext();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false. A network that is present but not yet connected also
        // gives false.
        return info != null && info.isConnected();
    }
}
