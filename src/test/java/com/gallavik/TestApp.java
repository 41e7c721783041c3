package com.gallavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavik.ad.AdSDK;
import com.gallavik.backstage.backstageUtil;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.internal.ActivityTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Shared test steps: the app past the privacy agreement with its ad SDK started, and the main
 * looper run together with real time (loads and fetches answer from other threads).
 */
public class TestApp {

    /** No run reaches the fixed backstage host: a closed local port unless a test sets its own. */
    static {
        backstageUtil.BASE_URL = "http://127.0.0.1:9";
    }

    public static MainActivity startGame() {
        ActivityTracker.isHavePrivacy = true;
        AdSDK.init(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle(long millis) {
        for (long ms = 0; ms < millis; ms += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
