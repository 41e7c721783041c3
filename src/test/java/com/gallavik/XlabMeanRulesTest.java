/*
 * Checks, under Robolectric, game-facing rules of XlabMean and XlabHelper that read values saved
 * through SPUtils or Config. Each test writes its inputs first and then reads a static result, so
 * the order of the puts inside a test matters. Config.CHANNEL is static, so it is put back in a
 * finally block and this JVM does not keep the changed value.
 */
package com.gallavik;

import static org.junit.Assert.*;

import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The rules under the game-facing API that the demo screen does not reach. */
@RunWith(RobolectricTestRunner.class)
public class XlabMeanRulesTest {

    @Test
    public void shieldedAreaList() {
        assertTrue(XlabMean.notInShieldedAreaMean()); // no list
        SPUtils.put("AS_CITY", "Beijing");
        SPUtils.put("shielded_area", "[\"shang hai\",\"bei jing\"]");
        // With the city Beijing, the list entry "bei jing" is expected to count as a match.
        assertFalse(XlabMean.notInShieldedAreaMean());
        SPUtils.put("AS_CITY", "Wuhan");
        assertTrue(XlabMean.notInShieldedAreaMean());
        // Wuhan is still the saved city, and a list holding only "c n" is expected to give false
        // as well.
        SPUtils.put("shielded_area", "[\"c n\"]");
        assertFalse(XlabMean.notInShieldedAreaMean());
        // A saved value that is not a JSON array is expected to give false, unlike the case with
        // no list at all.
        SPUtils.put("shielded_area", "shanghai");
        assertFalse(XlabMean.notInShieldedAreaMean());
    }

    @Test
    public void channelParametersExitAndAdSwitch() {
        String channel = Config.CHANNEL;
        try {
            // The default channel's name is expected to be its text before the first underscore,
            // while the XiaoMi channel below gets another spelling.
            assertEquals(channel.split("_")[0], XlabMean.getChannelNameMean());
            assertTrue(XlabMean.appExitWithCallBackMean());
            Config.CHANNEL = "xiaomi_ranger";
            assertEquals("XiaoMi", XlabMean.getChannelNameMean());
            assertFalse(XlabMean.appExitWithCallBackMean());
        } finally {
            Config.CHANNEL = channel;
        }
        // Any key is expected to return the value saved under ENTICE_CLICK_TIME, here "30".
        SPUtils.put(XlabHelper.ENTICE_CLICK_TIME, "30");
        assertEquals("30", XlabMean.getControlParametersMean("any"));
        assertFalse(XlabMean.isRemoveAllAdMean());
        SPUtils.put("game_control_ad_switch", false);
        assertTrue(XlabMean.isRemoveAllAdMean());
    }

    @Test
    public void payResultCodes() {
        List<Boolean> results = new ArrayList<>();
        // Worked case: result 1 tells the listener true and sets iPayCallBack to 2, and result 2
        // tells it false and sets 3, so the list ends as true, false.
        XlabMean.payCallBackResult = 1;
        // run() is called directly on the test thread, so each result is recorded before the next
        // line.
        new XlabMean.PayResultWaiter(results::add).run();
        assertEquals(2, XlabHelper.iPayCallBack);
        XlabMean.payCallBackResult = 2;
        new XlabMean.PayResultWaiter(results::add).run();
        assertEquals(3, XlabHelper.iPayCallBack);
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void repeatedCallsWithinHalfASecondAreLoggedAsFrequent() throws Exception {
        XlabHelper.hideSquareAd();
        XlabHelper.hideSquareAd();
        // The first two calls fall within 500 ms and log once, and the third comes 600 ms later,
        // so exactly one such log line is expected.
        Thread.sleep(600);
        XlabHelper.hideSquareAd();
        assertEquals(1, ShadowLog.getLogsForTag("xlab").stream().filter(l -> l.msg.equals("hideNativeAd frequently")).count());
    }
}
