/*
 * Routes game-side requests for ads, rewards, payment, promotion events and authentication dialogs
 * to the matching helper classes. Each public ...Mean method reads switches from SPUtils or
 * Config, picks a helper and usually posts the work to the UI thread through ThreadUtils, often
 * after a delay given in milliseconds. Numeric screen positions 1 to 7 become Android Gravity
 * flags through convertGravity before they reach the banner, native and feed helpers. Many entry
 * points first call isCdIng, which keeps a per-index call time in the shared lastTime array and
 * logs calls repeated within 500 ms. Reward and pay results reach the game either through an
 * XlabHelper.Action callback or through static fields that are polled: XlabHelper.CallBackFlag,
 * and payCallBackResult, which a PayResultWaiter thread watches.
 */
package com.gallavik;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.gallavik.ad.AdUtils;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.BannerAdHelper2;
import com.gallavik.ad.BannerAdHelper3;
import com.gallavik.ad.FeedAdHelper;
import com.gallavik.ad.FeedAdHelper2;
import com.gallavik.ad.FeedAdHelper3;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.ad.FeedDialogAdHelper;
import com.gallavik.ad.FeedInterstitialAdHelper;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.NativeAdTimer;
import com.gallavik.ad.NativeAdTimer2;
import com.gallavik.ad.NativeDialogAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.auth.Auth;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.game.TipsMean;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.zay.ZayActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;

public class XlabMean {

    /**
     * Pay outcome shared across threads: 1 means success and 2 means failure, and either value
     * ends the PayResultWaiter loop. showPayMean resets it to 0 before it opens the pay page.
     */
    public  static volatile int payCallBackResult = 0;
    /**
     * Cool-down window in milliseconds used by isCdIng: two calls with the same index less than
     * 500 ms apart are logged as frequent.
     */
    private static int builtInCd = 500;
    private static long lastTime07 = 0;
    private static long lastTime08 = 0;
    private static long lastTime09 = 0;
    private static long lastTime13 = 0;
    /**
     * Last accepted call time for each isCdIng index; the indexes used here run from 1 to 16.
     * Slots start at 0, so the first call for any index is never inside the window.
     */
    private static long[] lastTime = new long[50];
    /**
     * Set from a numeric string by setAdSwitchTypeMean, which showPayMean calls before it opens
     * the pay page.
     */
    public  static  int GameControlAdType = 0;
    /**
     * Values written to XlabHelper.CallBackFlag by the reward methods that take no callback: 1
     * while the ad is showing, 2 on success, 3 on failure.
     */
    public static final int REWARA_VIDEO_SHOW_ING = 1;
    public static final int REWARA_VIDEO_SHOW_SUCCESS = 2;
    public static final int REWARA_VIDEO_SHOW_FAIL = 3;
    /**
     * Plan codes returned by checkIsSpecial.
     */
    private static final int XiaoMiPlan = 1;
    private static final int NormalPlan = 0;
    private static final int MetaPlan = 2;
    /**
     * Set only by showBannerXiaoMiPlan, which clears it on its first call inside the allowed area;
     * nothing sets it back to true.
     */
    private static boolean isbannerFirst = true;


    public static int checkIsSpecial(){

        // Config.CHANNEL must contain an underscore, since a value with none splits into one
        // element and array[1] throws ArrayIndexOutOfBoundsException. Only the second part is
        // compared, and only an exact match picks XiaoMiPlan or MetaPlan; any other value gives
        // NormalPlan.
        String[] array = Config.CHANNEL.split("_");
        if(array[1].equals("xiaomi")){
            return XiaoMiPlan;
        }else if (array[1].equals("233")){
            return MetaPlan;
        }
        else {
            return NormalPlan;
        }
    }


    public static boolean checkNeedDialog(){
        // Only the stored string "1" turns dialog mode on; the default "0" and every other value
        // return false.
        String isNeedDialog = SPUtils.getString("native_use_dialog","0");
        LogUtils.d("isNeedDialog is " + isNeedDialog);
        if(isNeedDialog.equals("1")){
            LogUtils.d("checkNeedDialog ym is " + "true");
            return true;
        }
        return false;
    }


    /**
     * 展示半屏广告
     *
     * @param requestImmediately true 时固定延迟 500 毫秒展示
     * @param delay              requestImmediately 为 false 时的延迟时间
     */
    public static void showHalfInsertScreenMean(boolean requestImmediately, float delay) {
        // The event is logged before the cool-down check, so repeated calls each record
        // AD_FULLSCREEN_CALL.
        XlabHelper.onEventCustom("AD_FULLSCREEN_CALL");
        isCdIng( "showHalfInsertScreenMean", 1);
        if(requestImmediately){
            ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false),500);
        }else{
            // The cast truncates the float delay to whole milliseconds, e.g. 250.9 becomes 250.
            ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), (long) delay);
        }
    }


    /**
     * 横幅广告
     *
     * @param delay 展示时机
     * @param adType
     */
    public static void showBannerAdMean(int position, int delay,int adType, boolean isDialog, String title,boolean isSpecial, int x, int y, int w, int h) {
        // Forwards to the eight-argument overload; isDialog and title are not passed on.
        showBannerAdMean(position,delay,adType,isSpecial,x,y,w,h);
    }

    /**
     * 横幅广告
     *
     * @param delay 展示时机
     * @param type  0、1 使用横幅广告，其余使用信息流广告
     */
    public static void showBannerAdMean(int position, int delay,int type,boolean isSpecial, int x, int y, int w, int h) {
        XlabHelper.onEventCustom("AD_BANNER_CALL");
        // The stored is_banner_spot_use_feed value overrides the caller's type: "1" forces type 2
        // (feed path), "2" forces type 1 (banner path), and any other value leaves type as passed.
        String isUseFeed = SPUtils.getString("is_banner_spot_use_feed");
        if(isUseFeed.equals("1")){
            type = 2;
        }else if(isUseFeed.equals("2")){
            type = 1;
        }
        // A delay of 0 becomes 53 ms; any other value, including a negative one, is used as given.
        if(delay == 0){
            delay = 53;
        }
       // Types 0 and 1 go to BannerAdHelper; every other type, including the 2 set by the
       // override, takes the feed branches.
       if(type == 1 || type == 0){
           ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.showAd(convertGravity(position)), delay);
       }else {
           // The special branch only reports the requested rectangle as an ad event, e.g. x=10,
           // y=20, w=300, h=100 gives "Native_Special_type:4_x:10_y:20_h:100_w:300".
           if(isSpecial){
               ThreadUtils.runOnUiThreadDelayed(() -> {

                   GamePlan.ymAdEvent("showBannerAdMean","Native_Special_type:4_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
               }, delay);
           }else {
               ThreadUtils.runOnUiThreadDelayed(() -> {
                   // Orientation is read when the delayed task runs, not when it is scheduled; any
                   // AS_ORIENTATION value containing "landscape" counts as landscape.
                   boolean isPortrait = !SPUtils.getString("AS_ORIENTATION").contains("landscape");
                   String scene = "ShowFeedBottomBannerAd";
                   // Only positions 1 and 3 have landscape scene names; any position outside 1 to
                   // 7 keeps the portrait bottom-banner scene.
                   switch (position) {
                       case 1:
                           scene = isPortrait ? "ShowFeedTopBannerAd" : "ShowLandscapeFeedTopBannerAd";
                           break;
                       case 2:
                           scene = "ShowFeedCenterBannerAd";
                           break;
                       case 3:
                           scene = isPortrait ? "ShowFeedBottomBannerAd" : "ShowLandscapeFeedBottomBannerAd";
                           break;
                       case 4:
                           scene = "ShowFeedTopLeftBannerAd";
                           break;
                       case 5:
                           scene = "ShowFeedTopRightBannerAd";
                           break;
                       case 6:
                           scene = "ShowFeedBottomLeftBannerAd";
                           break;
                       case 7:
                           scene = "ShowFeedBottomRightBannerAd";
                           break;
                       default:
                           break;
                   }
                   XlabHelper.sendGameSpot(scene);
               }, delay);

           }
       }


    }

    /**
     * 移动横幅广告
     *
     * @param position
     */
    public static void moveBannerAdMean(int position, int delay) {
        isCdIng( "moveBannerAd", 2);


        // Under XiaoMiPlan the move depends on the shielded-area check; the other plans move
        // BannerAdHelper directly. In both cases delay goes to the helper instead of scheduling
        // the post.
        if(checkIsSpecial() == XiaoMiPlan){
            moveBannerXiaoMiPlan( position,  delay);

        }else {
            ThreadUtils.runOnUiThread(() -> BannerAdHelper.moveBanner(convertGravity(position), delay));
        }

    }

    /**
     * 隐藏横幅广告
     *
     * @param requested    为 false 时使用默认延迟
     * @param requestDelay 延迟时间
     */
    public static void hideBannerAdMean(boolean requested, float requestDelay) {
        isCdIng("hideBannerAd", 3);
        // When not requested the delay becomes 5 ms; otherwise requestDelay is truncated to whole
        // milliseconds.
        if (!requested) {
            requestDelay = 5;
        }
        // Each of the four helpers is hidden by its own posted task, all with the same delay.
        ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper2.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper3.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper4.hideAd(), (long) requestDelay);
    }

    public static void show2BannerAdMean(int position) {
        isCdIng( "show2BannerAd", 4);
        // Under XiaoMiPlan the pair is shown only outside the shielded area; the other plans show
        // it every time.
        if(checkIsSpecial() == XiaoMiPlan){
            if(XlabHelper.notInShieldedArea()){
                actionShow2BannerAd(position);
            }
        }else {
            actionShow2BannerAd(position);
        }


    }

    /**
     * Does nothing inside the shielded area. Position 1 goes to BannerAdHelper3 and every other
     * position to BannerAdHelper; isFull posts after the truncated delay, and otherwise the post
     * runs at once.
     */
    private static void showBannerXiaoMiPlan(boolean isFull, float delay, int position){

        if(XlabHelper.notInShieldedArea()){
            // The first call inside the allowed area also shows a top-centered BannerAdHelper3
            // banner. When position is 1, that banner is requested twice on this call.
            if(isbannerFirst){
                isbannerFirst = false;
                ThreadUtils.runOnUiThread(() -> BannerAdHelper3.showAd(convertGravity(1)));
            }
            if(position == 1){
                if (isFull){
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper3.showAd(convertGravity(position)), (long) delay);
                }else {
                    ThreadUtils.runOnUiThread(() -> BannerAdHelper3.showAd(convertGravity(position)));
                }

            }else {
                if (isFull){
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.showAd(convertGravity(position)), (long) delay);
                }else {
                    ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(convertGravity(position)));
                }
            }
        }
    }

    private static void moveBannerXiaoMiPlan(int position, int delay){

        // Follows the same routing as showBannerXiaoMiPlan: position 1 moves BannerAdHelper3,
        // every other position moves BannerAdHelper, and nothing happens inside the shielded area.
        if(XlabHelper.notInShieldedArea()){

            if(position == 1){
                ThreadUtils.runOnUiThread(() -> BannerAdHelper3.moveBanner(convertGravity(position),delay));
            }else {
                ThreadUtils.runOnUiThread(() -> BannerAdHelper.moveBanner(convertGravity(position), delay));

            }
        }
    }

    private static void actionShow2BannerAd(int position){
        // Only the vertical part comes from position (1 top, 2 center vertical, 3 bottom); any
        // other position uses Gravity.LEFT instead.
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case 3:
                gravity = Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.LEFT;
                break;
        }

        // The lambdas below can capture only effectively final locals, so gravity is copied into
        // finalGravity.
        int finalGravity = gravity;
        // Two banners share one row: BannerAdHelper at the start edge and BannerAdHelper2 at the
        // end edge.
        ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(finalGravity | Gravity.START));
        ThreadUtils.runOnUiThread(() -> BannerAdHelper2.showAd(finalGravity | Gravity.END));

    }

///////////////////////////////原生广告//////////////////////////////////////////////////////////////

    /**
     * 原生广告（可先弹窗再展示）
     *
     * @param position  展示位置
     * @param delay     展示时机
     * @param type      展示类型
     * @param isDialog  true：先弹窗，点击后再展示广告
     * @param title     弹框标题
     * @param message   弹框信息
     * @param isSpecial
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public static void  showNativeAdMean(int position, int delay, int type, boolean isDialog, String title, String message, boolean isSpecial, int x, int y, int w, int h) {

        isCdIng("showNativeAd", 5);

        // With isDialog the ad waits until the user clicks the dialog; if the dialog is never
        // clicked, no ad is requested.
        if (isDialog) {
            TipsMean.ShowShowGameUiDialog(title, message, new TipsMean.ShowGameUiDialogListener() {
                @Override
                public void onClick() {
                    // title, message and isSpecial stop here; the seven-argument overload decides
                    // which ad kind to show.
                    showNativeAdMean(position,delay,type,x,y,w,h);
                }
            });
        } else {
            showNativeAdMean(position,delay,type,x,y,w,h);
        }
    }

    /**
     * 原生广告
     *
     * @param position 展示位置
     * @param delay    展示时机
     * @param type     展示类型：1 普通原生，3 按在线概率改用插屏，其余使用信息流
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public static void showNativeAdMean(int position, int delay, int type, int x, int y, int w, int h) {
        XlabHelper.onEventCustom("AD_NATIVE_CALL");

        // Type 3 draws a number from 0 to 99 and switches to an interstitial when it is below
        // two_ad_insert_chance. A chance of 30 sends draws 0 to 29, or 30 percent, to the
        // interstitial. A chance of 0 never switches, and 100 or more always does.
        if(type == 3){
            int insertChance = SPUtils.getInt("two_ad_insert_chance");
            XlabHelper.log("showNativeAdMean.online chance is " + insertChance);
            Random random = new Random();
            int number = random.nextInt(100);
            XlabHelper.log("showNativeAdMean.randow is " + insertChance);
            if(number<insertChance){
                XlabHelper.log("showNativeAdMean." + "use inter ad");
                XlabHelper.showInterstitialAd();
                return;
            }
        }

        // The feed override runs after the type 3 draw, so a stored "2" can still turn a type 3
        // call that drew a high number into a normal native ad.
        String isUseFeed = SPUtils.getString("is_native_spot_use_feed");
        if(isUseFeed.equals("1")){
            type = 2;
        }else if(isUseFeed.equals("2")){
            type = 1;
        }
        if(type == 1){
            // This call uses default mode, no size limits and id "0", which lacks "Special". For
            // positions under 100 it therefore ends in NativeAdHelper or NativeDialogAdHelper.
            showNativeAdMean(true,position,delay,0,0,"0");
        }else {
            XlabHelper.log("showNativeAdMean." + "use feed ad");

            // A rectangle with every field at 0 means no custom placement and sends a feed scene
            // chosen by orientation. If any field is non-zero, the rectangle is reported as a type
            // 5 special event instead.
            if(x == 0 &&y== 0 &&w== 0 && h== 0){
                boolean isPortrait = AdUtils.isPortrait();
                XlabHelper.sendGameSpot(isPortrait ?  "ShowFeedNativeAd" : "ShowLandscapeFeedNativeAd");
            }else {
                GamePlan.ymAdEvent("showNativeAdMean","Native_Special_type:5_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
            }
        }




    }

    /**
     * Two tests pick one of four helpers. An id containing "Special", or a position of 100 or
     * more, selects the feed helpers; checkNeedDialog then picks the dialog or plain variant.
     */
    public static void showNativeAdMean(boolean isDefaultMode, int position, float delay, int height, int width, String id) {

        if (!isDefaultMode) {
            // In non-default mode the caller's delay is replaced by 10 ms.
            delay = 10;
        }

        if(!id.contains("Special") && position<100)  //not special, use normal native ad
        {
            if(checkNeedDialog()){
                XlabHelper.log("showNativeAdMean." + "use normal ad");
                // The native dialog ad always waits a fixed 2300 ms, whatever delay was passed.
                ThreadUtils.runOnUiThreadDelayed(() -> NativeDialogAdHelper.showAd(convertGravity(position), height, width), 2300);
            }else {
                XlabHelper.log("showNativeAdMean." + "use normal dialog ad");
                ThreadUtils.runOnUiThreadDelayed(() -> NativeAdHelper.showAd(convertGravity(position), height, width), (long) delay);
            }
        }else {
            if(checkNeedDialog()){
                XlabHelper.log("showNativeAdMean." + "use feed dialog ad");
                // Positions of 100 and above pass through convertGravity unchanged, so a position
                // such as 101 reaches the feed helpers as the raw value.
                ThreadUtils.runOnUiThreadDelayed(() -> FeedDialogAdHelper.showAd(convertGravity(position), height, width,0, id), (long) delay);
            }else {
                XlabHelper.log("showNativeAdMean." + "use feed ad");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), height, width,0, id), (long) delay);
            }
        }

    }

    public static void showSquareAdMean(int position, int delay,int type, int x, int y, int w, int h) {
        // Type 1 only logs that the normal square ad is not supported; other types report the
        // rectangle as a type 3 special event. No cool-down check runs here.
        if(type == 1){
            LogUtils.d(true,"SquareAd暂不支持TYPE_NORMAL");
        }else {
            GamePlan.ymAdEvent("showSquareAdMean","Native_Special_type:3_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
        }

    }


    /**
     * 信息流广告
     *
     * @param position
     * @param id       指定广告的id
     */
    public static void showNativeSquareAdMean(int position, float delay, String id) {
        isCdIng("showNativeSquareAd", 6);
        // A delay of 0 becomes 10 ms; FeedAdHelper gets no size limits and the caller's id.
        if (delay == 0) {
            delay = 10;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0,0, id), (long) delay);
    }

    /**
     * 信息流广告
     *
     * @param position
     * @param id       指定广告的id
     */
    public static void showNativeBannerAdMean(int position, float delay, String id) {
        isCdIng("showNativeBannerAd", 7);
        // Same flow as showNativeSquareAdMean, with its own cool-down index.
        if (delay == 0) {
            delay = 10;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0,0, id), (long) delay);
    }

    /**
     * 信息流广告
     *
     * @param position
     * @param id       指定广告的id
     */
    public static void showNativeInsertAdMean(int position, float delay, String id) {
        isCdIng("showNativeInsertAd", 8);
        // Same flow as showNativeSquareAdMean, with its own cool-down index.
        if (delay == 0) {
            delay = 10;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0,0, id), (long) delay);
    }

    /**
     * 隐藏原生广告
     *
     * @param requested    为 false 时使用默认延迟
     * @param requestDelay 延迟时间
     */
    public static void hideNativeAdMean(boolean requested, float requestDelay) {
       // The plain native hide also hides FeedAdHelper5 through the "type5" case.
       hideNativeAdMean(requested, requestDelay, "type5");
    }
    public static void hideSquareAdMean(boolean requested, float requestDelay) {
        // The square hide also hides FeedAdHelper3 through the "type3" case.
        hideNativeAdMean(requested, requestDelay, "type3");
    }

    /**
     * 隐藏原生广告
     *
     * @param requested    为 false 时使用默认延迟
     * @param requestDelay 延迟时间
     * @param adType       All、type3、type4、type5、AllExcludeType4
     */
    public static void hideNativeAdMean(boolean requested, float requestDelay, String adType) {
        isCdIng("hideNativeAd", 9);
        // When not requested the delay becomes 10 ms; otherwise requestDelay is truncated to whole
        // milliseconds.
        if (!requested) {
            requestDelay = 10;
        }
        // These four helpers are hidden for every adType; the switch below only adds
        // FeedAdHelper3, 4 or 5.
        ThreadUtils.runOnUiThreadDelayed(() -> NativeAdHelper.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper2.hideAd(), (long) requestDelay);
        ThreadUtils.runOnUiThreadDelayed(() -> FeedDialogAdHelper.hideAd(), (long) requestDelay);
        // An unknown adType string hides only the four common helpers. A null adType throws
        // NullPointerException, because a switch on a String calls hashCode.
        switch (adType){
            case "All":{
                XlabHelper.log("hideNativeAdMean All");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper3.hideAd(), (long) requestDelay);
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper4.hideAd(), (long) requestDelay);
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper5.hideAd(), (long) requestDelay);
                break;
            }case "type3":{
                XlabHelper.log("hideNativeAdMean type3");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper3.hideAd(), (long) requestDelay);
                break;}
            case "type4":{
                XlabHelper.log("hideNativeAdMean type4");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper4.hideAd(), (long) requestDelay);
                break;}
            case "type5":{
                XlabHelper.log("hideNativeAdMean type5");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper5.hideAd(), (long) requestDelay);
                break;}
            case "AllExcludeType4":{
                XlabHelper.log("hideNativeAdMean AllExcludeType4");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper3.hideAd(), (long) requestDelay);
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper5.hideAd(), (long) requestDelay);
                break;}

        }
    }

    /**
     * 展示原生自动填充插屏广告
     *
     */
    public static void showFeedInterstitialAdMean() {
        isCdIng("showFeedInterstitialAd", 10);
        ThreadUtils.runOnUiThread(() -> FeedInterstitialAdHelper.showAd());
    }

    /**
     * 插屏广告是否已加载，未加载时发起加载
     *
     * @return
     */
    public static boolean isInterstitialAdLoadedMean() {
        // Returns the state from before any load. When the ad is missing, a load is started and
        // false is still returned, so callers have to ask again later.
        boolean isLoaded = InterstitialAdHelper.isAdLoaded();
        if (!isLoaded) {
            InterstitialAdHelper.loadAd();
        }
        return isLoaded;
    }

    /**
     * 展示插屏广告
     *
     * @param delay        延迟时间，为 0 时使用默认值
     * @param isTip        传给插屏广告的第一个参数
     * @param spName       事件名
     * @param callEvent    事件值
     * @param isDialog     true:先弹窗,在弹广告
     * @param customTitle  isDialog为true时有效  弹窗标题
     * @param customDialog isDialog为true时有效  弹窗内容
     */
    public static void showInterstitialAdMean(boolean isLoadingAd, float delay, boolean isTip, boolean isEventName, String spName, String callEvent, boolean isDialog, String customTitle, String customDialog) {
        isCdIng("showInterstitialAd", 11);
        XlabHelper.onEventCustom("AD_FULLSCREEN_CALL");
        // A delay of 0 becomes 12 ms; isLoadingAd and isEventName do not affect the result.
        if(delay == 0){
            delay = 12;
        }
        if(isDialog){
            // The dialog listener can capture only effectively final locals, so the possibly
            // changed delay is copied.
            float finalDelay = delay;
            TipsMean.ShowShowGameUiDialog(customTitle, customDialog, new TipsMean.ShowGameUiDialogListener() {
                @Override
                public void onClick() {
                    // The interstitial is shown only after the dialog is clicked, and the delay
                    // counts from that click.
                    ThreadUtils.runOnUiThreadDelayed(() -> InterstitialAdHelper.showAd(isTip, 0, spName, callEvent), (long) finalDelay);

                }
            });
        }else {
            ThreadUtils.runOnUiThreadDelayed(() -> InterstitialAdHelper.showAd(isTip, 0, spName, callEvent), (long) delay);
        }
    }

    /**
     * 激励视频广告是否已加载，未加载时发起加载；广告id为"0"时直接返回true
     *
     * @return
     */
    public static boolean isRewardVideoAdLoadedMean() {
        // isLoaded is read before the id check, so with id "0" the method returns true without
        // starting a load. Otherwise a missing ad starts a load and false is returned.
        boolean isLoaded = RewardVideoAdHelper.isAdLoaded();

        if (Config.AD_ID_REWARD_VIDEO.equals("0")) {
            XlabHelper.log("Reward video id is 0" );
            return true;
        }
        if(!isLoaded){
            RewardVideoAdHelper.loadAd();
        }
        return isLoaded;
    }


    /**
     * 定时原生广告
     *
     * @param intervalTime 时间间隔
     * @param isRollLoop   是否轮播
     */
    public static void intervalNativeAdMean(int intervalTime,int position, boolean isRollLoop, int setSpecialNativity,int nativityHeight) {
        isCdIng("intervalNativeAd", 12);
        // XiaoMiPlan always uses NativeAdTimer2. The other plans use it only when
        // nativity_timer_use_feed is 1, and NativeAdTimer otherwise; only position is converted
        // before it is passed on.
        int timerUseFeed = SPUtils.getInt("nativity_timer_use_feed",0);
        if(checkIsSpecial() == XiaoMiPlan){
            ThreadUtils.runOnUiThread(() -> NativeAdTimer2.start(intervalTime, convertGravity(position), isRollLoop, setSpecialNativity,nativityHeight));

        }else {
            if(timerUseFeed == 1){
                ThreadUtils.runOnUiThread(() -> NativeAdTimer2.start(intervalTime, convertGravity(position), isRollLoop, setSpecialNativity,nativityHeight));
            }else {
                ThreadUtils.runOnUiThread(() -> NativeAdTimer.start(intervalTime, convertGravity(position), isRollLoop, setSpecialNativity,nativityHeight));
            }
        }
    }

    public static boolean notInShieldedAreaMean() {//false 在不展示区域  true 在启用区域
        // An empty shielded_area setting means no restriction and returns true. Otherwise the
        // setting is parsed as a JSON array, and any exception during parsing or matching falls
        // through to false.
        String shielded_area = SPUtils.getString("shielded_area","");
        if(shielded_area.equals("")){
            XlabHelper.log("notInShieldedAreaMean." + "Is null,true");
            return true;
        }
        try{
            JSONArray jsonArray = new JSONArray(shielded_area);
            for (int i = 0;i< jsonArray.length();i++){

                String c =jsonArray.getString(i);
                if(c == null){
                    XlabHelper.log("notInShieldedAreaMean." + "c is null,false");
                    return false;
                }
                // Outside-channel builds compare the stored AS_COUNTRY with each entry, ignoring
                // case. The other builds compare Auth.getCurCity() with the entry after removing
                // its spaces.
                if(AdUtils.isOutChannel()){//海外
                    String now_country =SPUtils.getString("AS_COUNTRY");
                    if(now_country.equalsIgnoreCase(c)){
                        XlabHelper.log("notInShieldedAreaMean." + "country.false" );
                        return false;
                    }
                }else{//国内
                    String now_city = Auth.getCurCity();
                    // Spaces are removed only from the entry, not from the city. An entry of "cn"
                    // matches every city, so ["cn"] always returns false on this branch.
                    if(now_city.equalsIgnoreCase(c.replace(" ","")) || "cn".equals(c.replace(" ",""))){
                        XlabHelper.log("notInShieldedAreaMean." + "city.false" );
                        return false;
                    }
                }
            }
            XlabHelper.log("notInShieldedAreaMean." + "true" );
            return true;
        }catch (Exception e){
            XlabHelper.log("notInShieldedAreaMean.error." + e);
        }
        XlabHelper.log("notInShieldedAreaMean." + "Is end,false");
        return false;

    }


    /**
     * Returns the first underscore-separated part of Config.CHANNEL, with one specific lowercase
     * value rewritten in mixed case. A channel with no underscore is returned whole.
     */
    public static String getChannelNameMean() {
        String channel = Config.CHANNEL;
        String[] array = channel.split("_");
        String channelName = array[0];
        if (channelName.equals("xiaomi")) {
            channelName = "XiaoMi";
        }
        XlabHelper.log("channelName is " + channelName);
        return channelName;
    }

    /**
     * 获取渠道控制参数
     *
     * @return 引导点击时间
     */
    public static String getControlParametersMean(String cKey) {
        // cKey is ignored; the value always comes from the XlabHelper.ENTICE_CLICK_TIME
        // preference.
        String time = SPUtils.getString(XlabHelper.ENTICE_CLICK_TIME);
        XlabHelper.log("Get control parameters = " + time);
        return time;
    }

    public static void onEventRegisterMean() {
        // The stored register flag keeps the register event to one report for as long as the
        // preferences last.
        if (!SPUtils.getBoolean("register",false)){
            SPUtils.put("register",true);
            PromoSDK.onEventRegister();
            XlabHelper.log("execute onEventRegister");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Only day-of-year is compared: opened on the day after install (day 40 after day 39, or
        // Jan 1 after Dec 31) fires once. Later days never fire, and the flag keeps it to a single
        // report.
        int today = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(new Date(AppUtils.getFirstInstallTime(Xlab.getContext())));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        int nextDay = cal.get(Calendar.DAY_OF_YEAR);
        if (!SPUtils.getBoolean("onNextDayStay", false) && today == nextDay) {
            SPUtils.put("onNextDayStay", true);
            PromoSDK.onNextDayStay();
            XlabHelper.log("execute onNextDayStay");
        }
    }

    public static void onEventPurchaseMean() {
        PromoSDK.onEventPurchase();
    }

    public static void onEventActivationMean() {
        PromoSDK.onEventActivation();
    }

    public static void appExitMean() {
        // The exit runs on the UI thread and is skipped when no activity is current.
        isCdIng( "appExit", 13);
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                return;
            }
            PromoSDK.appExit(activity);
        });
    }


    public static boolean appExitWithCallBackMean(){
        // For channels containing the plan name, the exit is handled here and false is returned;
        // for every other channel the method does nothing and returns true.
        if(Config.CHANNEL.contains("xiaomi")){
            XlabMean.appExitMean();
            return false;
        }else {
            return true;
        }
    }

    /**
     * 展示防沉迷提示
     */
    public static void showAntiAddictionTipsMean() {
        // SHOW_ANTI_ADDICTION_TIPS must be stored as true, and the showantiaddictiontips flag, set
        // after the tips are shown, limits them to one showing.
        if (!SPUtils.getBoolean("SHOW_ANTI_ADDICTION_TIPS", false)) {
            XlabHelper.log("showAntiAddictionTipsMean,PREF_SHOW_ANTI_ADDICTION_TIPS is false,return");
            return;
        }
        if (SPUtils.getBoolean("showantiaddictiontips", false)) {
            XlabHelper.log("showAntiAddictionTipsMean,PREF_SHOWANTIADDICTIONTIPS is true,return");
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                return;
            }
            Auth.showAntiAddictionTips(activity);
            // The flag is stored only after an activity was found, so a call made with no current
            // activity leaves the tips available for a later call.
            SPUtils.put("showantiaddictiontips", true);
        });
    }

    /**
     * 展示实名认证弹窗
     */
    public static void showAuthenticationDialogMean() {
        // Runs 1000 ms later on the UI thread. It is skipped when no activity is current or when
        // the AS_CHANNEL id contains the excluded channel name, and otherwise it passes the stored
        // AUTH_CITY, default empty.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {

                XlabHelper.log("show authentication dialog return");
                return;
            }
            if(Config.getId("AS_CHANNEL").contains("huawei")){
                XlabHelper.log("show authentication dialog return");
                return;
            }
            Auth.showAuthenticationDialog(activity, SPUtils.getString("AUTH_CITY", ""));


        }, 1000);
    }


    /**
     * 激励视频广告
     * <p>
     * 回调结果：true:成功；false:失败
     */
    public static void showRewardVideoAdMean(XlabHelper.Action action) {
        // For channels containing the plan name, the video is shown only when notInShieldedArea
        // returns false. Otherwise native ad type 2 is shown and success is reported at once.
        // Other channels always show the video, and action receives the helper's boolean.
        isCdIng("showRewardVideoAd", 14);
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);

        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE","1");
        ThreadUtils.runOnUiThread(() -> {
            // With reward id "0" the reward is granted at once. If action is null the code falls
            // through and still shows an ad.
            if (Config.AD_ID_REWARD_VIDEO.equals("0") && action != null) {
                action.onReward(true);
                return;
            }
            if(Config.CHANNEL.contains("xiaomi")){
                if(!XlabHelper.notInShieldedArea()){
                    RewardVideoAdHelper.showAd(aBoolean -> {
                        if (action != null) {
                            action.onReward(aBoolean);
                        }
                    });
                }else {
                    XlabHelper.log("showRewardVideoAd use NativeAd,and at once callback onReward true");
                    XlabHelper.showNativeAd(2);
                    if (action != null) {
                        action.onReward(true);
                    }
                }
            }else {
                RewardVideoAdHelper.showAd(aBoolean -> {
                    if (action != null) {
                        action.onReward(aBoolean);
                    }
                });
            }
        });

    }

    /**
     * 激励视频广告
     * <p>
     * 回调结果：true:成功；false:失败
     *
     * @param type 为 2 时在屏蔽区域内改用原生广告并直接回调成功
     */
    public static void showRewardVideoAdMean(XlabHelper.Action action, int type) {
        // Works like the one-argument version, except that type 2, not the channel, picks the
        // shielded-area branch, and no cool-down check runs.
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {
            if (Config.AD_ID_REWARD_VIDEO.equals("0") && action != null) {
                action.onReward(true);
                return;
            }
            if(type == 2){
                if(!XlabHelper.notInShieldedArea()){
                    RewardVideoAdHelper.showAd(aBoolean -> {
                        if (action != null) {
                            action.onReward(aBoolean);
                        }
                    });
                }else {
                    XlabHelper.log("showRewardVideoAd use NativeAd,and at once callback onReward true");
                    XlabHelper.showNativeAd(2);
                    if (action != null) {
                        action.onReward(true);
                    }
                }
            }else {
                // The non-type-2 path records AD_REWARD_CALL a second time, this time without
                // parameters.
                XlabHelper.onEventCustom("AD_REWARD_CALL");
                RewardVideoAdHelper.showAd(aBoolean -> {
                    if (action != null) {
                        action.onReward(aBoolean);
                    }
                });
            }
        });
    }

    public static void showRewardVideoAdImplMean(int type) {
        isCdIng("showRewardVideoAdImpl", 15);
        // Reports through XlabHelper.rewarded instead of an Action; with id "0" it rewards at
        // once.
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {
            XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
            if (Config.AD_ID_REWARD_VIDEO.equals("0")) {
                XlabHelper.rewarded(true);
                return;
            }
            if(type == 2){
                if(!XlabHelper.notInShieldedArea()){
                    RewardVideoAdHelper.showAd(XlabHelper::rewarded);
                }else {
                    XlabHelper.showNativeAd(2);
                    XlabHelper.rewarded(true);
                }
            }else {
                RewardVideoAdHelper.showAd(XlabHelper::rewarded);
            }

        });
    }

    public static void showRewardVideoAdMean() {
        isCdIng("showRewardVideoAd", 16);
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        XlabHelper.onEventCustom("AD_REWARD_CALL");
        // Polled form: CallBackFlag is set to showing before the post, and the ad result later
        // sets it to success or failure.
        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_ING;
        ThreadUtils.runOnUiThread(() -> RewardVideoAdHelper.showAd(aBoolean -> {
                    if (aBoolean) {
                        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_SUCCESS;
                    } else {
                        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_FAIL;
                    }
                })
        );
    }

    public static void showRewardVideoAdMean(int type) {
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        // No id "0" or shielded-area check here. Type 2 sets success right after it requests
        // native ad type 2, without any video.
        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_ING;
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {


            if(type == 2){
                XlabHelper.showNativeAd(2);
                XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_SUCCESS;
            }else {
                RewardVideoAdHelper.showAd(aBoolean -> {
                    if (aBoolean) {
                        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_SUCCESS;
                    } else {
                        XlabHelper.CallBackFlag = REWARA_VIDEO_SHOW_FAIL;
                    }
                });
            }

        });
    }




    /**
     * 打开支付页面
     * <p>
     * 回调结果：true:支付成功；false:支付失败
     *
     * @param goodsName    商品名称
     * @param goodsPrice   商品价格
     * @param adSwitchType 广告开关类型
     * @param payCallback  支付结果回调
     */
    public static void showPayMean(String goodsName, String goodsPrice,String adSwitchType, XlabHelper.Action payCallback) {
        // On the UI thread this opens ZayActivity with the goods extras and starts a
        // PayResultWaiter that passes the outcome to payCallback.
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            // With no current activity, nothing is launched and no waiting thread starts, so
            // payCallback is never called.
            if (activity == null) {
                LogUtils.d("showPayMean currentActivity is null,return");
                return;
            }

            // adSwitchType must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException before the pay page opens.
            setAdSwitchTypeMean(adSwitchType);
            // iPayCallBack goes from 1 while waiting to 2 on success or 3 on failure;
            // PayResultWaiter makes the later change.
            XlabHelper.iPayCallBack =1;

            // The reset before the page starts keeps a result from an earlier purchase from ending
            // the new wait at once.
            payCallBackResult = 0;
            Intent intent=new Intent();
            intent.putExtra("goods_name", goodsName);
            intent.putExtra("goods_price", goodsPrice);
            intent.setClass(activity, ZayActivity.class);
            activity.startActivity(intent);

            // Each call starts a new waiter thread. If showPayMean runs again before a result
            // arrives, every waiter still running reports the same next result.
            new Thread(new PayResultWaiter(payCallback)).start();

        });
    }

    /**
     * @param adType 广告开关类型
     */
    public static void setAdSwitchTypeMean(String adType) {
        // The whole string must parse as an int, e.g. "2" gives 2; null, "" or "2.0" throw
        // NumberFormatException.
        GameControlAdType =Integer.parseInt(adType);
    }

    // 等待支付结果：1 成功，2 失败
    static class PayResultWaiter implements Runnable
    {
        /**
         * May be null; in that case the result only updates XlabHelper.iPayCallBack.
         */
        XlabHelper.Action payCallback;

        PayResultWaiter(XlabHelper.Action action)
        {
            payCallback = action;
        }

        @Override
        public void run() {
            boolean bRunEnd = false;
            // Spins without sleeping until payCallBackResult becomes 1 or 2; the field is volatile,
            // so the pay page's write on the UI thread is seen here. Any other value, including
            // the 0 set by showPayMean, keeps it looping. The callback runs on this worker thread,
            // not the UI thread.
            while (!bRunEnd)
            {
                if (payCallBackResult == 1 ) {
                    // iPayCallBack is updated before the callback runs, so code polling it sees
                    // the outcome no later than the callback does.
                    XlabHelper.iPayCallBack =2;
                    if (payCallback!= null) {
                        payCallback.onReward(true);
                    }
                    bRunEnd = true;
                }else if (payCallBackResult ==2 ){
                    XlabHelper.iPayCallBack =3;
                    if (payCallback!= null) {
                        payCallback.onReward(false);
                    }bRunEnd = true;
                }
            }

        }
    }

    public static boolean isRemoveAllAdMean() {
        // Ads count as removed only when game_control_ad_switch is stored as false; a missing key
        // defaults to true, which gives false here.
        return !SPUtils.getBoolean("game_control_ad_switch",true);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 防重复调用
     *
     * @param tag
     * @param index
     * @return
     */
    private static boolean isCdIng(String tag, int index) {
        // Returns true and logs when less than builtInCd has passed since the last accepted call
        // for this index, and does not update the time then. E.g. for calls at 1000, 1300 and 1600
        // ms, 1300 is frequent (300 < 500) and 1600 is accepted (600 after 1000). index must be
        // within 0 to 49.
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastTime[index]) < builtInCd) {
            XlabHelper.log(tag + " frequently");
            return true;
        }
        lastTime[index] = nowTime;
        return false;
    }

    public static int convertGravity(int position) {
        // gravity starts as the raw position, and positions of 100 and above are returned as that
        // value.
        int gravity = position;
        // Positions 1 to 3 center horizontally at the top, middle and bottom; 4 to 7 are the
        // corners, e.g. 5 gives TOP | END.
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;

            case 2:
                gravity = Gravity.CENTER;
                break;

            case 3:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;

            case 4:
                gravity = Gravity.TOP | Gravity.START;
                break;

            case 5:
                gravity = Gravity.TOP | Gravity.END;
                break;

            case 6:
                gravity = Gravity.BOTTOM | Gravity.START;
                break;

            case 7:
                gravity = Gravity.BOTTOM | Gravity.END;
                break;

            default:
                // values from 100 on are passed through, other unknown positions are centered
                if (position < 100) {
                    gravity = Gravity.CENTER;
                }
                break;
        }
        return gravity;
    }

}
