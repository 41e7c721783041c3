package com.gallavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gallavik.backstage.backstageUtil;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.sun.net.httpserver.HttpServer;

import controlserver.ControlServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The README's start command, not a test: starts the control-server stand-in on a free local
 * port, points backstageUtil at it, then starts the manifest's Application and launcher activity
 * under Robolectric as a phone does, runs the main looper for -Dapp.seconds (default 10) and
 * prints the app's log. It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = ControlServer.start(0);
        backstageUtil.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        for (long ms = 0; ms < Long.getLong("app.seconds", 10) * 1000; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== current activity: " + ActivityLifecycleTracker.getCurrentActivity());
        System.out.println("== dialog showing: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        server.stop(0);
    }
}
