/*
 * Drives MainActivity through its views under Robolectric. Each job is checked by dialogs, toasts,
 * the clipboard, files, process state or lines in the xlab log. Every click is followed by an idle
 * so that posted work and background answers land before the asserts run.
 */
package com.gallavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.utils.SPUtils;
import com.gallavik.zay.ZayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The jobs of the demo screen, each started from its real buttons and spinners. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {

    /**
     * Joins every message logged under xlab, the tag LogUtils uses, so one contains check can span
     * lines.
     */
    private static String log() {
        return ShadowLog.getLogsForTag("xlab").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Clicks the view, then runs the looper for 300 ms so anything the click posted has finished.
     */
    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        TestApp.idle(300);
    }

    @Test
    public void abiLineAndAuthenticationDialogOnce() {
        MainActivity a = TestApp.startGame();
        assertEquals(Arrays.toString(Build.SUPPORTED_ABIS), ((TextView) a.findViewById(R.id.tv_framework)).getText().toString());
        // There is no dialog at 700 ms but one exists by 1500 ms, so the authentication prompt is
        // delayed after start.
        TestApp.idle(700);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestApp.idle(800);
        AlertDialog auth = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证", shadowOf(auth).getTitle().toString());
        ViewGroup form = (ViewGroup) shadowOf(auth).getView();
        // Confirming with both fields empty only shows a toast. With a name but no ID number the
        // dialog stays open. Only with both fields filled does it close.
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getChildAt(0)).setText("张三");
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(auth.isShowing());
        ((EditText) form.getChildAt(1)).setText("110101199001011234");
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(auth.isShowing());

        // A fresh game page must not prompt again. Two seconds later the latest dialog is still
        // the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle(2000);
        assertSame(auth, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void antiAddictionTipsShowOnce() {
        // Marking authentication done keeps its dialog away, so the first dialog shown is the tips
        // enabled by SHOW_ANTI_ADDICTION_TIPS.
        SPUtils.put("auth_done", true);
        SPUtils.put("SHOW_ANTI_ADDICTION_TIPS", true);
        TestApp.startGame();
        TestApp.idle(300);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏忠告", shadowOf(tips).getTitle().toString());
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle(2000);
        assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachSpinnerChoosesForItsOwnButton() {
        MainActivity a = TestApp.startGame();
        Spinner show = a.findViewById(R.id.spinner_show), hide = a.findViewById(R.id.spinner_hide);
        // The show spinner has 12 entries and the hide spinner 3. Using i % 3 walks the hide list
        // four times while show visits every entry, and no pairing may log type error.
        assertEquals(12, show.getCount());
        assertEquals(3, hide.getCount());
        for (int i = 0; i < 12; i++) {
            show.setSelection(i);
            hide.setSelection(i % 3);
            TestApp.idle(100);
            click(a, R.id.btn_show);
            click(a, R.id.btn_hide);
        }
        assertFalse(log().contains("type error"));
        show.setSelection(6); // 插屏广告
        TestApp.idle(100);
        hide.setSelection(1); // 原生广告
        TestApp.idle(100);
        // Clearing the log isolates this click. Show index 6 must raise a fullscreen call and no
        // banner call, and hide index 1 must hide the type 5 native ad.
        ShadowLog.clear();
        click(a, R.id.btn_show);
        assertTrue(log().contains("onEventCustom,AD_FULLSCREEN_CALL"));
        assertFalse(log().contains("AD_BANNER_CALL"));
        click(a, R.id.btn_hide);
        assertTrue(log().contains("hideNativeAdMean type5"));
    }

    @Test
    public void loginAndEventsAreReported() {
        MainActivity a = TestApp.startGame();
        // Resetting the flag first proves that the login click itself sets it.
        Constants.PREF_IS_LOGIN_END = false;
        click(a, R.id.btn_login);
        assertTrue(Constants.PREF_IS_LOGIN_END);

        ShadowLog.clear();
        click(a, R.id.btn_event_activation);
        click(a, R.id.btn_event_register);
        click(a, R.id.btn_event_register);
        click(a, R.id.btn_event_purchase);
        click(a, R.id.btn_event_custom);
        // Each report starts with XlabHelper.onEventCustom, which is 25 characters, so
        // substring(25) leaves only the event. The second register click adds no line, so
        // registration is reported once.
        assertEquals(Arrays.asList("EVENT_ACTIVATION", "EVENT_REGISTER", "EVENT_PURCHASE", "OPEN_GAME,USER=TOM"),
                ShadowLog.getLogsForTag("xlab").stream().filter(l -> l.msg.startsWith("XlabHelper.onEventCustom,"))
                        .map(l -> l.msg.substring(25)).collect(Collectors.toList()));
    }

    @Test
    public void unpaidPayReportsFalse() throws Exception {
        MainActivity a = TestApp.startGame();
        click(a, R.id.btn_pay);
        // The pay click sets iPayCallBack to 1 and starts ZayActivity. The test builds that page
        // itself from the captured intent.
        assertEquals(1, XlabHelper.iPayCallBack);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ZayActivity.class.getName(), intent.getComponent().getClassName());
        ZayActivity zay = Robolectric.buildActivity(ZayActivity.class, intent).setup().get();
        // The content frame's first child is ZayActivity's layout. Children 0, 1 and 2 are the
        // name, the price and the pay button.
        ViewGroup page = (ViewGroup) ((ViewGroup) zay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("测试物品", ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals("1", ((TextView) page.getChildAt(1)).getText().toString());
        page.getChildAt(2).performClick(); // 支付: the billing stand-in answers unpaid
        assertTrue(zay.isFinishing());
        // The loop sleeps without running the main looper, so the log line must come from another
        // thread. It polls up to 100 times at 50 ms, 5 seconds in all, and iPayCallBack then ends
        // at 3.
        for (int i = 0; i < 100 && !log().contains("pay result=false"); i++) {
            Thread.sleep(50);
        }
        assertTrue(log().contains("pay result=false"));
        assertEquals(3, XlabHelper.iPayCallBack);
    }

    @Test
    public void exitAndBackAskBeforeEnding() {
        MainActivity a = TestApp.startGame();
        click(a, R.id.btn_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertFalse(a.isFinishing());

        // Back raises a new dialog, separate from the declined exit one. Accepting it finishes the
        // page and kills the process.
        a.onBackPressed();
        TestApp.idle(100);
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(exit, back);
        back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashAndroidIdAndTestButtons() throws Exception {
        MainActivity a = TestApp.startGame();
        // The crash button throws IllegalArgumentException straight out of performClick, so it is
        // clicked directly rather than through click.
        assertThrows(IllegalArgumentException.class, () -> a.findViewById(R.id.btn_crash).performClick());

        Settings.System.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        click(a, R.id.btn_get_and_copy_android);
        assertEquals("Android id已复制：a1b2c3", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Test button 01 copies the testxx asset into the external files directory, and the copy
        // is compared byte for byte.
        click(a, R.id.btn_test_01);
        byte[] asset = a.getAssets().open("testxx").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(new File(a.getExternalFilesDir(null), "testxx").toPath()));

        ShadowLog.clear();
        click(a, R.id.btn_test_02);
        assertTrue(log().contains("GameSDK.init"));
    }
}
