/*
 * Tests the AdUtils and XlabMean rules that the ad jobs rest on, setting SPUtils, Constants and
 * Config statics before each check. The Config id arrays are put back in finally blocks. Results
 * are read straight from static calls, except in the cooldown test, which idles the main looper
 * and watches views and logs like AdJobsTest.
 */
package com.gallavik.ad;

import static com.gallavik.ad.AdJobsTest.await;
import static com.gallavik.ad.AdJobsTest.feedViews;
import static com.gallavik.ad.AdJobsTest.nativeViews;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.TestApp;
import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * R is the reward-video type string here, not the resource class, which this file does not
     * import.
     */
    private static final String B = AdUtils.BannerAd, R = AdUtils.RewardVideoAd;

    @Test
    public void canShowAdSwitches() {
        assertTrue(AdUtils.canShowAd("t", B));
        // With PREF_CAN_SHOW_AD false, no type can show, reward videos included.
        Constants.PREF_CAN_SHOW_AD = false;
        assertFalse(AdUtils.canShowAd("t", B) || AdUtils.canShowAd("t", R));
        Constants.PREF_CAN_SHOW_AD = true;
        // Turning the game switch off blocks banners but not reward videos, the same split as the
        // examine and cooldown rules below.
        SPUtils.put("game_control_ad_switch", false);
        assertFalse(AdUtils.canShowAd("t", B));
        assertTrue(AdUtils.canShowAd("t", R));
        SPUtils.put("game_control_ad_switch", true);
        // is_examine holds a country list, and the saved country CN is expected to match the entry
        // "cn".
        SPUtils.put("is_examine", "us,cn");
        SPUtils.put("AS_COUNTRY", "CN");
        assertFalse(AdUtils.canShowAd("t", B));
        assertTrue(AdUtils.canShowAd("t", R));
        SPUtils.put("AS_COUNTRY", "JP");
        assertTrue(AdUtils.canShowAd("t", B));
        // first_show_ad_cd 5 blocks banners until 5000 ms of idled time have passed, so the value
        // is expected to count seconds.
        SPUtils.put("first_show_ad_cd", 5);
        assertFalse(AdUtils.canShowAd("t", B));
        assertTrue(AdUtils.canShowAd("t", R));
        TestApp.idle(5000);
        assertTrue(AdUtils.canShowAd("t", B));
    }

    @Test
    public void examineGrantsRewardOnceWhileUnloaded() {
        String[] ids = Config.AD_ID_REWARD_ARR;
        Config.AD_ID_REWARD_ARR = new String[]{"0"};  // its loads fail
        try {
            TestApp.startGame();
            // In examine mode, with every reward load failing, one reward is still granted within
            // 3 s.
            SPUtils.put("is_examine", "1");
            List<Boolean> results = new ArrayList<>();
            XlabHelper.showRewardVideoAd(results::add, 1);
            TestApp.idle(3000);
            assertEquals(List.of(true), results);
        } finally {
            Config.AD_ID_REWARD_ARR = ids;
        }
    }

    @Test
    public void feedAndMoreIdRotation() {
        String[] feed = Config.AD_ID_FEED_ARR, half = Config.AD_ID_HALFINTER_ARR;
        try {
            // Entries read as kind:ids, with the ids joined by underscores. Below, an entry
            // without a colon serves any kind, here "square".
            Config.AD_ID_FEED_ARR = new String[]{"banner:b1_b2_b3", "square:s1", "banner2:x1"};
            // getFeedIdLoopNum is static, so it is reset to make each rotation start at the first
            // id.
            AdUtils.getFeedIdLoopNum = 0;
            // Worked case: starting from 0, four calls give b1, b2, b3, then wrap to b1.
            assertEquals("b1 b2 b3 b1", ids(4, () -> AdUtils.getFeedId("banner", false)));
            assertEquals("s1", AdUtils.getFeedId("square", false));
            // true with 0 gives the last id, b3, while false with 0 never gives b3 in 20 calls.
            assertEquals("b3", AdUtils.getFeedId("banner", true, 0));
            assertFalse(ids(20, () -> AdUtils.getFeedId("banner", false, 0)).contains("b3"));
            Config.AD_ID_FEED_ARR = new String[]{"p1", "p2"};
            AdUtils.getFeedIdLoopNum = 0;
            assertEquals("p1 p2 p1", ids(3, () -> AdUtils.getFeedId("square", false)));
            Config.AD_ID_HALFINTER_ARR = new String[]{"h1", "h2", "h3"};
            assertEquals("h2 h3 h1 h2", ids(4, () -> AdUtils.getMoreId("halfInter", 1)));
            assertEquals("0", AdUtils.getMoreId("other", 1));
        } finally {
            Config.AD_ID_FEED_ARR = feed;
            Config.AD_ID_HALFINTER_ARR = half;
        }
    }

    private static String ids(int n, Supplier<String> next) {
        return IntStream.range(0, n).mapToObj(i -> next.get()).collect(Collectors.joining(" "));
    }

    @Test
    public void analysisSpecialAdPresetsAndOverrides() {
        // The first seven values are style, x, y, height, width, refresh and more, in the order
        // the override keys below show. Style 3 presets 20, 100, 80, 80, 0, 1.
        assertArrayEquals(new int[]{3, 20, 100, 80, 80, 0, 1}, special(3, "0"));
        assertArrayEquals(new int[]{4, 0, 0, 320, 0, 0, 1}, special(4, "0"));
        assertArrayEquals(new int[]{5, 0, 0, 320, 0, 0, 1}, special(5, "0"));
        // The keys in the data string replace the preset, and the unknown piece "junk" is skipped.
        assertArrayEquals(new int[]{3, -10, 200, 90, 60, 7, 0}, special(3, "Native_Special_junk_x:-10_y:200_h:90_w:60_refresh:7_more:0"));
        SPUtils.put("AS_ORIENTATION", "landscape");
        SPUtils.put("feed_refresh_square", 9);
        // In landscape, style 4 becomes y -1, height 80 and width 400, and feed_refresh_square 9
        // sets the refresh.
        assertArrayEquals(new int[]{4, 0, -1, 80, 400, 9, 1}, special(4, "0"));
        // With data "type:1", the numbers 1 to 7 that were passed come back unchanged.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7},
                Arrays.copyOf(AdUtils.analysisSpecialAd("t", 0, 1, 2, 3, 4, 5, 6, 7, "type:1"), 7));
    }

    private static int[] special(int style, String data) {
        return Arrays.copyOf(AdUtils.analysisSpecialAd("t", style, 0, 0, 0, 0, 0, 0, 0, data), 7);
    }

    @Test
    public void convertGravityMapsPositions() {
        // Positions 0 to 7 map in order, and both 0 and 2 give centre.
        int[] expected = {Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
                Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};
        for (int position = 0; position < expected.length; position++) {
            assertEquals(expected[position], XlabMean.convertGravity(position));
        }
        // 99 gives centre, but 101 comes back as is, so some values outside 0 to 7 pass through as
        // raw gravities.
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(99));
        assertEquals(101, XlabMean.convertGravity(101));
    }

    /** The timers run on for the rest of this JVM, so both are started here, after the spot shows. */
    @Test
    public void nativeCooldownBlocksSpotShowsNotTimers() {
        Activity a = TestApp.startGame();
        XlabHelper.showNativeAd(2);
        await(() -> nativeViews(a).size() == 1);
        XlabHelper.hideNativeAd();
        TestApp.idle(500);
        // A show straight after the hide falls inside the native cooldown, so nothing appears in 3
        // s and the interval log is written.
        XlabHelper.showNativeAd(2);
        TestApp.idle(3000);
        assertEquals(0, nativeViews(a).size());
        assertTrue(ShadowLog.getLogsForTag("xlab").stream().anyMatch(l -> l.msg.startsWith("NativeAdHelper.show.Interval too short")));
        // A timer start is expected to show the ad despite that cooldown.
        XlabMean.intervalNativeAdMean(1, 2, false, 0, 0);
        await(() -> nativeViews(a).size() == 1);
        // nativity_timer_use_feed 1 makes the next timer show a feed view instead.
        SPUtils.put("nativity_timer_use_feed", 1);
        XlabMean.intervalNativeAdMean(1, 2, false, 0, 0);
        await(() -> feedViews(a).size() == 1);
    }
}
