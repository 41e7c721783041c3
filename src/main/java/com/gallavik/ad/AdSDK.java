/*
 * Starts the ad SDK once per process, but only after the privacy flag in ActivityTracker is set;
 * until then init reschedules itself on the UI thread every 20 ms. The AtomicBoolean makes repeat
 * calls return early, and isInit lets loaders such as BannerAd wait until setup has begun.
 */
package com.gallavik.ad;

import android.app.Application;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.gallavik.Config;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告SDK
 */
public class AdSDK {
    private static final String TAG = "AdSDK.";
    private static final AtomicBoolean init = new AtomicBoolean();

    public static boolean isInit() {
        return init.get();
    }

    public static void init(final Context context) {
        if (!ActivityTracker.isHavePrivacy) {
            ThreadUtils.runOnUiThreadDelayed(() -> init(context),20);
            return;
        }
        LogUtils.d(TAG + "init.");
        // getAndSet raises the flag before the SDK calls below run, so a second caller returns
        // even while the first is still configuring.
        if (init.getAndSet(true)) {
            LogUtils.d(TAG + "already init.");
            return;
        }
        LogUtils.d(TAG + "start");
        ATSDK.setNetworkLogDebug(AppUtils.isAppDebug(context));
        ATSDK.integrationChecking(context);
        ATSDK.init(context, Config.AD_APP_ID, Config.AD_APP_KEY);
        ATSDK.setChannel(Config.CHANNEL);
    }

    public static void initInApp(Application application) {

    }
}
