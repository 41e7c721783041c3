/*
 * Tests the control-data fetch against local HTTP servers. backstageUtil.BASE_URL is pointed at a
 * loopback HttpServer, and the answers arrive on other threads, so the test thread polls them with
 * real sleeps. Robolectric's main looper is advanced by hand, to run timers posted to it after a
 * save. The shared log check reads the xlab tag, and failures are recorded through a listener into
 * a thread-safe list.
 */
package com.gallavik.backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavik.Xlab;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.backstage.jsondata.timerConfig;
import com.gallavik.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import controlserver.ControlServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackstageTest {

    @Test
    public void startUpFetchSavesControlDataAndStartsTimer() throws Exception {
        HttpServer server = ControlServer.start(0);
        try {
            useServer(server);
            Xlab.initUmeng(RuntimeEnvironment.getApplication());
            await(() -> SPUtils.getBoolean("isGetUmengSuccess", false));
            // The saved values show the server's answer was stored. gameCD is kept in seconds and
            // read in milliseconds, 2000 here, in the same way that "5" gives 5000 below.
            assertTrue(backstageControl.isCheckBackstageOver);
            assertEquals(30, SPUtils.getInt("banner_interval"));
            assertTrue(SPUtils.getBoolean("kaiping_key", false));
            assertEquals("0", SPUtils.getString("is_examine"));
            assertEquals(2000, NativeConfig.getGameCD());
            Thread.sleep(500); // the timer is posted right after the save, on the request thread
            // The timer starts 2 s after it is posted: it is not logged after 1900 ms of looper
            // time, and it is logged after 2100 ms.
            idle(1900);
            assertFalse(logged("Umeng.startTimer"));
            idle(200);
            assertTrue(logged("Umeng.startTimer"));
            idle(30_000); // timer_config: every 30 s, ad1 to GamePlan
            assertTrue(logged("GamePlan.ymAdEvent,tag=Umeng.timer,adEvent=Native_Special_type:5"));
        } finally {
            server.stop(0);
        }
    }

    /** isFirstGetAllData is static (one retry per process): reset by reflection to test both paths. */
    @Test
    public void failingServerIsRetriedOnceThenCheckEnds() throws Exception {
        // This server counts requests and answers with the status the loop sets. On 200 it sends a
        // body with c "1", which the client reports as failure code 1. Other statuses send no
        // body.
        AtomicInteger requests = new AtomicInteger();
        AtomicInteger status = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "{\"c\":\"1\",\"d\":\"\"}".getBytes();
            exchange.sendResponseHeaders(status.get(), status.get() == 200 ? body.length : -1);
            if (status.get() == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // A CopyOnWriteArrayList lets the request thread add while the test thread polls.
        List<String> told = new CopyOnWriteArrayList<>();
        try {
            useServer(server);
            for (int code : new int[] {200, 500}) {
                status.set(code);
                requests.set(0);
                // Each run must end the check and make exactly two requests, the first one and its
                // single retry.
                Field first = backstageUtil.class.getDeclaredField("isFirstGetAllData");
                first.setAccessible(true);
                first.set(null, true);
                // The flag is cleared so that the await sees this run's end, not the previous one.
                backstageControl.isCheckBackstageOver = false;
                backstageUtil.getAllData(RuntimeEnvironment.getApplication(), recorder(told));
                await(() -> backstageControl.isCheckBackstageOver);
                assertEquals(2, requests.get());
            }
            // The listener is told once per run, after the retry: "fail 1" for the 200 answer and
            // "error 500" for the 500.
            await(() -> told.size() == 2);
            assertEquals(List.of("fail 1", "error 500"), told);
            assertTrue(logged("getAllData onFail,code=1,"));
            assertTrue(logged("getAllData onError,code=500,"));
            assertFalse(SPUtils.getBoolean("isGetUmengSuccess", false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getTokenPostsThePair() throws Exception {
        HttpServer server = ControlServer.start(0);
        try {
            useServer(server);
            List<String> told = new CopyOnWriteArrayList<>();
            backstageUtil.getToken(null, recorder(told));
            await(() -> logged("backstageUtil.getToken onSuccess") && told.equals(List.of("success")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void configReadersFallBack() throws Exception {
        // tryMaxLoad "2" parses, but tryLoadCD "soon" does not, so the default of 3000 applies.
        SPUtils.put("ad_config", "{\"tryMaxLoad\":\"2\",\"tryLoadCD\":\"soon\"}");
        assertEquals(2, AdConfig.getTryMaxLoad());
        assertEquals(3000, AdConfig.getTryLoadCD());
        // With no inter_config saved, gameCD is 500. A saved "5" is read as seconds, giving 5000.
        assertEquals(500, InterConfig.getGameCD());
        SPUtils.put("inter_config", "{\"gameCD\":\"5\"}");
        assertEquals(5000, InterConfig.getGameCD());
        // A gameCD that does not parse falls back to 500, and getIsHideIcon reads the key
        // hideIicon.
        SPUtils.put("native_config", "{\"gameCD\":\"x\",\"hideIicon\":\"1\"}");
        assertEquals(500, NativeConfig.getGameCD());
        assertEquals(1, NativeConfig.getIsHideIcon());
        // timerConfig reads the given object: num "two" gives 0, a missing scope gives "all" and a
        // missing ad1 gives "".
        JSONObject timer = new JSONObject("{\"time\":\"30\",\"num\":\"two\",\"ad2\":\"b\"}");
        assertEquals(30, timerConfig.getTime(timer));
        assertEquals(0, timerConfig.getNum(timer));
        assertEquals("all", timerConfig.getScope(timer));
        assertEquals("", timerConfig.getAd1(timer));
        assertEquals("b", timerConfig.getAd2(timer));
    }

    /** A listener that records what the caller is told. */
    private static backstageUtil.OnHttpBackListener recorder(List<String> told) {
        return new backstageUtil.OnHttpBackListener() {
            public void onSuccess(String data) { told.add("success"); }
            public void onFail(String code, String message) { told.add("fail " + code); }
            public void onError(String code, String message) { told.add("error " + code); }
        };
    }

    private static void useServer(HttpServer server) {
        backstageUtil.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Up to 200 sleeps of 50 ms, 10 s in all, because the HTTP answers come from threads that
     * idling the looper does not drive.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long millis) {
        // Moves only the main looper's clock and runs the tasks due on it. It does not wait for
        // other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("xlab").stream().anyMatch(log -> log.msg.contains(text));
    }
}
