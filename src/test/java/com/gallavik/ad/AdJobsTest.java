package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.gallavik.Config;
import com.gallavik.R;
import com.gallavik.TestApp;
import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** The ad jobs on the demo screen, through XlabMean/XlabHelper, with the ad stand-in SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Test
    public void bannerShowsPairMovesAndHides() {
        Activity a = TestApp.startGame();
        XlabHelper.showBannerAd(3, 0, 1);
        await(() -> views(a, ATBannerView.class).size() == 1);
        // show2BannerAdMean adds a second ATBannerView, so two are in the tree at once.
        XlabMean.show2BannerAdMean(3);
        await(() -> views(a, ATBannerView.class).size() == 2);
        // Gravities are compared as a set, so the test checks where the two containers ended up
        // but not which banner went where.
        XlabMean.moveBannerAdMean(1, 10);
        assertEquals(Set.of(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.END), gravities(views(a, ATBannerView.class)));
        XlabHelper.hideBannerAd();
        // The hide is given 500 ms of idled time before the count is taken.
        TestApp.idle(500);
        assertEquals(0, views(a, ATBannerView.class).size());
    }

    /** BannerAdHelper3 serves no plan that a channel here reaches: it is called as XlabMean's XiaoMi plan does. */
    @Test
    public void bannersFollowANewGameActivity() {
        Activity a = TestApp.startGame();
        XlabHelper.showBannerAd(3, 0, 1);
        BannerAdHelper3.showAd(Gravity.TOP);  // its first show only attaches the container
        await(() -> views(a, ATBannerView.class).size() == 1);
        // The test expects both banners in the tree of the second activity, b, after the calls are
        // repeated there.
        Activity b = TestApp.startGame();
        XlabHelper.showBannerAd(3, 0, 1);
        BannerAdHelper3.showAd(Gravity.TOP);
        await(() -> views(b, ATBannerView.class).size() == 2);
    }

    @Test
    public void nativeAdShowsAndHides() {
        Activity a = TestApp.startGame();
        XlabHelper.showNativeAd(2);
        await(() -> nativeViews(a).size() == 1);
        XlabHelper.hideNativeAd();
        TestApp.idle(500);
        assertEquals(0, nativeViews(a).size());
    }

    @Test
    public void nativeDialogAdShowsInAdActivity() {
        Activity a = TestApp.startGame();
        // native_use_dialog "1" is expected to route the native ad into AdBaseActivity instead of
        // the game screen.
        SPUtils.put("native_use_dialog", "1");
        String[] ids = Config.AD_ID_NATIVE_ARR;
        Config.AD_ID_NATIVE_ARR = new String[]{"0"};  // loads fail until the retries run out
        XlabHelper.showNativeAd(2);
        TestApp.idle(6000);  // shown 2300 ms after the call, then five retries 500 ms apart
        // With the real ids back, the second call can load, and its dialog activity is looked for
        // as the next started intent.
        Config.AD_ID_NATIVE_ARR = ids;
        XlabHelper.showNativeAd(2);
        Intent next = null;
        for (int ms = 0; ms < 10000 && next == null; ms += 50) {  // built before the helper looks for it (500 ms)
            TestApp.idle(50);
            next = shadowOf(a).getNextStartedActivity();
        }
        // Robolectric does not launch a started intent by itself, so the dialog activity is built
        // from the captured intent and set up here.
        Activity dialog = Robolectric.buildActivity(AdBaseActivity.class, next).setup().get();
        await(() -> nativeViews(dialog).size() == 1);
        // The game screen holds no spot native ad, so the dialog took the place of the in-layout
        // ad.
        assertEquals(0, nativeViews(a).size());
    }

    @Test
    public void specialFeedAdsFromRectHideByType() {
        Activity a = TestApp.startGame();
        XlabHelper.showBannerAd(3.0, 0.0, 2.0, 1.0, -1.0, 0.0, 100.0);  // x 1, y -1
        XlabHelper.showNativeAd(2.0, 0.0, 2.0, 0.0, 0.0, 200.0, 320.0);  // x 0, y 0
        XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
        // These are the gravities of the three feed containers. The hides below show which call
        // made which: the banner rect is type4, the square is type3 and the native rect is type5.
        int type4 = Gravity.START | Gravity.BOTTOM, type5 = Gravity.CENTER, type3 = Gravity.END | Gravity.TOP;
        await(() -> feedViews(a).size() == 3);
        assertEquals(Set.of(type3, type4, type5), gravities(feedViews(a)));
        XlabMean.hideNativeAdMean(false, 0, "type4");
        TestApp.idle(500);
        assertEquals(Set.of(type3, type5), gravities(feedViews(a)));
        // hideSquareAd is expected to remove the top-end container, type3, and leave type5.
        XlabHelper.hideSquareAd();
        TestApp.idle(500);
        assertEquals(Set.of(type5), gravities(feedViews(a)));
        XlabHelper.hideNativeAd();
        TestApp.idle(500);
        assertEquals(0, feedViews(a).size());
        XlabHelper.showBannerAd(3.0, 0.0, 2.0, 1.0, -1.0, 0.0, 100.0);
        XlabHelper.showNativeAd(2.0, 0.0, 2.0, 0.0, 0.0, 200.0, 320.0);
        XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
        await(() -> feedViews(a).size() == 3);
        // AllExcludeType4 hides every feed spot except type4, the reverse of the earlier "type4"
        // call.
        XlabMean.hideNativeAdMean(false, 0, "AllExcludeType4");
        TestApp.idle(500);
        assertEquals(Set.of(type4), gravities(feedViews(a)));
    }

    @Test
    public void feedAdsAndFeedInterstitialShow() {
        Activity a = TestApp.startGame();
        // Each feed variant is cleared with the same hideNativeAd, so every one of them is
        // expected to answer the general native hide.
        Runnable[] shows = {() -> XlabMean.showNativeSquareAdMean(2, 0, "0"),
                () -> XlabMean.showNativeBannerAdMean(3, 0, "0"), () -> XlabMean.showNativeInsertAdMean(2, 0, "0")};
        for (Runnable show : shows) {
            show.run();
            await(() -> feedViews(a).size() == 1);
            XlabHelper.hideNativeAd();
            TestApp.idle(500);
            assertEquals(0, feedViews(a).size());
        }
        // The feed interstitial is expected to count as a feed view, outside fl_ad_container.
        XlabMean.showFeedInterstitialAdMean();
        await(() -> feedViews(a).size() == 1);
    }

    @Test
    public void interstitialsLoadAndShow() {
        Activity a = TestApp.startGame();
        assertFalse(XlabMean.isInterstitialAdLoadedMean());
        await(XlabMean::isInterstitialAdLoadedMean);
        XlabHelper.showInterstitialAd();
        await(() -> text(a, "Interstitial ad · " + Config.AD_ID_INTER_ARR[0]) != null);
        XlabHelper.showHalfInsertScreen();
        await(() -> text(a, "Interstitial ad · " + Config.AD_ID_HALFINTER_ARR[0]) != null);
    }

    @Test
    public void rewardVideoRewardsOnceAfterVideoAndClose() {
        Activity a = TestApp.startGame();
        assertFalse(XlabMean.isRewardVideoAdLoadedMean());
        await(XlabMean::isRewardVideoAdLoadedMean);
        List<Boolean> results = new ArrayList<>();
        XlabHelper.showRewardVideoAd(results::add, 1);
        await(() -> text(a, "reward earned") != null);
        // The result is checked only after Close. A one-item list also rules out a second reward.
        text(a, "Close").performClick();
        TestApp.idle(500);
        assertEquals(List.of(true), results);
        assertNull(text(a, "Reward video"));
    }

    @Test
    public void emptyPlacementIdTakesLoadErrorPath() {
        String[] ids = Config.AD_ID_INTER_ARR;
        Config.AD_ID_INTER_ARR = new String[]{"0"};
        try {
            Activity a = TestApp.startGame();
            XlabHelper.showInterstitialAd();
            // 4000 ms of idled time lets the failing load and its retries run out, after which no
            // interstitial text shows and the load error is logged.
            TestApp.idle(4000);
            assertNull(text(a, "Interstitial ad"));
            assertTrue(ShadowLog.getLogsForTag("xlab").stream().anyMatch(l -> l.msg.startsWith("InterstitialAdHelper.load.error")));
        } finally {
            Config.AD_ID_INTER_ARR = ids;
        }
    }

    @Test
    public void feedSplashShowsThenOpensGame() {
        TestApp.startGame();
        SPUtils.put("is_show_feed_splash", 1);
        // With is_show_feed_splash set to 1, the splash is built directly and passed to
        // ActivityTracker.launch, which starts its feed flow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityTracker.launch(splash);
        await(() -> feedViews(splash).size() == 1 && splash.findViewById(R.id.closeIv).isShown());
        splash.findViewById(R.id.closeIv).performClick();
        // Tapping close is expected to start MainActivity and finish the splash.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Polls up to 120 times with 250 ms of TestApp.idle between checks, about 30 s of idled time.
     * It then asserts once more, so a timeout fails on the last state.
     */
    static void await(BooleanSupplier ok) {
        for (int i = 0; i < 120 && !ok.getAsBoolean(); i++) {
            TestApp.idle(250);
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Walks depth-first from android.R.id.content and collects every view of cls, including the
     * root if it matches.
     */
    static <T extends View> List<T> views(Activity a, Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), cls, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> found) {
        if (cls.isInstance(v)) {
            found.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, found);
            }
        }
    }

    /** Native ads (NativeAd puts its view in the layout's fl_ad_container); the rest are feed ads. */
    static List<ATNativeAdView> nativeViews(Activity a) {
        List<ATNativeAdView> found = views(a, ATNativeAdView.class);
        // A view whose parent is not fl_ad_container is dropped here, and feedViews keeps exactly
        // those, so the two lists never overlap.
        found.removeIf(v -> ((View) v.getParent()).getId() != R.id.fl_ad_container);
        return found;
    }

    static List<ATNativeAdView> feedViews(Activity a) {
        List<ATNativeAdView> found = views(a, ATNativeAdView.class);
        found.removeIf(v -> ((View) v.getParent()).getId() == R.id.fl_ad_container);
        return found;
    }

    /** The gravity of each ad's helper container. */
    private static Set<Integer> gravities(List<? extends View> ads) {
        // The TreeSet sorts the gravities and drops duplicates, so two containers with the same
        // gravity count once.
        Set<Integer> set = new TreeSet<>();
        // Reads the gravity from the parent's FrameLayout.LayoutParams, so the cast throws if a
        // parent sits in another kind of layout.
        ads.forEach(v -> set.add(((FrameLayout.LayoutParams) ((View) v.getParent()).getLayoutParams()).gravity));
        return set;
    }

    static TextView text(Activity a, String part) {
        // Only shown TextViews count, and a partial text match is enough. The first match in tree
        // order is returned, or null when there is none.
        return views(a, TextView.class).stream().filter(t -> t.isShown() && t.getText().toString().contains(part)).findFirst().orElse(null);
    }
}
