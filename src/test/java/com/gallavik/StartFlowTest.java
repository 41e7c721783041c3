/*
 * Walks the start-up flow from SplashActivity under Robolectric. It covers the privacy dialog's
 * buttons, the splash ad and the move to MainActivity, and the storage request on a first run
 * whose meta-data asks for an obb. It also covers the dialog a game page shows with no network.
 * Every dialog press is followed by a 500 ms idle, and progress is read from exact xlab log lines.
 */
package com.gallavik;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The start-up flow: privacy dialog, permissions, init, splash ad, then the game. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * setup runs create, start and resume, so the flow has already begun when this returns.
     */
    private static SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Presses a button on the newest dialog and returns that dialog, so later asserts can compare
     * by identity.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        TestApp.idle(500);
        return dialog;
    }

    @Test
    public void agreeShowsSplashAdThenOpensGame() {
        SplashActivity splash = startSplash();
        AlertDialog privacy = click(BUTTON_POSITIVE);
        assertTrue(logged("ActivityTracker.Splash AD shown"));
        // Once the ad is shown the game has not started yet. After another 4.5 s the splash
        // finishes and starts MainActivity.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestApp.idle(4500);
        assertNull(shadowOf(splash).getLastRequestedPermission()); // no obb: nothing asked
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The new game page becomes the tracker's current activity once it has resumed.
        assertSame(game, ActivityLifecycleTracker.getCurrentActivity());

        // A second start: the stored agreement skips the dialog and the flow goes on.
        startSplash();
        // The latest dialog is still the earlier privacy one, so no new dialog was built, and the
        // log shows the permission step being skipped.
        assertSame(privacy, ShadowAlertDialog.getLatestDialog());
        assertTrue(logged("ActivityTracker.Show Permission is false"));
    }

    @Test
    public void disagreeEndsTheApp() {
        SplashActivity splash = startSplash();
        // Declining privacy finishes the splash and kills the process.
        click(BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void firstRunWithObbAsksStorageFromSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AS_NEED_OBB", "true");
        // Puts AS_NEED_OBB set to true into the installed app's meta-data before the splash
        // starts, so the flow sees an obb as needed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SplashActivity splash = startSplash();
        click(BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertTrue(SPUtils.getBoolean("is_first", true)); // waits for the answer
        // The grant goes through the splash page, which passes it to PermissionUtils, and only
        // then is is_first cleared.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(SPUtils.getBoolean("is_first", true));
    }

    @Test
    public void offlineGameShowsNetworkDialog() {
        MainActivity game = TestApp.startGame();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. launch is called again because
        // the page has already resumed, and the dialog must appear within six seconds.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityTracker.launch(game);
        TestApp.idle(6000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络异常，请重新检查网络！", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Uses an exact match, not contains, so the expected text must be the whole message.
     */
    private static boolean logged(String line) {
        return ShadowLog.getLogsForTag("xlab").stream().anyMatch(l -> l.msg.equals(line));
    }
}
