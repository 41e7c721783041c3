/*
 * Static helpers that the ad classes share. They decide whether an ad may show, pick a placement
 * ID from the configured lists, turn position and size strings into layout values, and build
 * native ad views with a configurable close button. Decisions read settings stored in SPUtils and
 * ID arrays from Config. Several static fields keep state across calls: the last canShowAd result,
 * the first-show cooldown flags, and the round-robin counters for getFeedId and getMoreId. Because
 * of this, results depend on the order and number of earlier calls.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告工具
 */
public class AdUtils {
    /**
     * Ad type keys. canShowAd compares its adType argument with RewardVideoAd, and getFeedId
     * matches a key against the prefix of typed entries such as FeedAd5:id.
     */
    public static final String FeedAd = "FeedAd";
    public static final String FeedInterstitialAd = "FeedInterstitialAd";
    public static final String FeedSplashAd = "FeedSplashAd";
    public static final String FeedAd2 = "FeedAd2";
    public static final String FeedAd3 = "FeedAd3";
    public static final String NativeAd = "NativeAd";
    public static final String FeedAd4 = "FeedAd4";

    public static final String FeedAd5 = "FeedAd5";
    public static final String FeedDialogAd = "FeedDialogAd";


    public static final String NativeDialogAd = "NativeAd";
    public static final String InterstitialAd = "InterstitialAd";
    public static final String HalfInterstitialAd = "HalfInterstitialAd";
    public static final String RewardVideoAd = "RewardVideoAd";
    public static final String BannerAd = "BannerAd";

    public static final String feedIdTypeSplash = "splash";
    public static final String feedIdTypeNative = "native";
    public static final String feedIdTypeBanner = "banner";
    public static final String feedIdTypeSquare = "square";

    /**
     * Separator read by getParaValue between a key and its value, as in reward_:_5.
     */
    public static final String paraSplitTag = "_:_";
    /**
     * Holds the result of the latest canShowAd call. It is reset to true at the start of each call
     * and cleared by any check that blocks.
     */
    private static boolean canShowAdBack = true;
    /**
     * Set once per process when the cooldown task is scheduled, so the delay counts from the first
     * blocked call only.
     */
    private static boolean firstShowCdStarted = false;
    /**
     * Set by the delayed task when the cooldown ends. From then on the first_show_ad_cd check no
     * longer blocks.
     */
    private static boolean firstShowCdOver = false;
    /**
     * Per-type call counters for getMoreId, in slots 0 (native) to 4 (banner). Each counter is
     * also the round-robin position for its type.
     */
    private static int[] idNum = new int[10]; //计算各个ID展示次数

    /**
     * 先判断能否展示广告，return true就是能展示，其他都是false
     *
     * @param tag    标记，方便观察log
     * @param adType 广告类型，格式是AdUtils.FeedAd4这样
     * @return 是否能展示广告
     */
    public static boolean canShowAd(String tag, String adType) {
        // The checks run in sequence and each can only clear the flag, so one failing check blocks
        // the ad. Later checks still run and log.
        canShowAdBack = true;
        if (!Constants.PREF_CAN_SHOW_AD) { //是否显示广告
            LogUtils.d(tag + "show.Ym switch is close,can not show");
            canShowAdBack = false;//ym关控制
        }
        // The game master switch and the examine check both exempt RewardVideoAd. The Ym switch
        // above blocks every type.
        if (!SPUtils.getBoolean("game_control_ad_switch", true)) { //游戏总控是否开启，默认是开启
            if (!adType.equals(RewardVideoAd)) {
                LogUtils.d(tag + "show.Game switch is close,can not show");
                canShowAdBack = false;//游戏总控制
            }
        }

        if (isExamine()) { //是否是过包
            LogUtils.d(tag + "is Examine");
            if (!adType.equals(RewardVideoAd)) {
                LogUtils.d(tag + "show.Game is examine,can not show");
                canShowAdBack = false;//过包控制
            }
        }

        // first_show_ad_cd is in seconds. For example, a value of 30 blocks non-reward ads for 30
        // s from the first blocked call, which becomes 30000 ms for the UI-thread delay.
        int firstShowCd = SPUtils.getInt("first_show_ad_cd", 0);
        if (firstShowCd > 0 && !firstShowCdOver) {
            LogUtils.d(tag + "openCd=" + firstShowCd + ",ad is close");
            if (!adType.equals(RewardVideoAd)) { //激励视频不受冷却限制
                // Only a call that passed every earlier check starts the cooldown, so a call
                // already blocked by a switch does not start the timer.
                if (canShowAdBack) { //等于true才需要处理
                    canShowAdBack = false;
                    if (!firstShowCdStarted) { //冷却只从第一次调用起计时一次
                        firstShowCdStarted = true;
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            LogUtils.d(tag + "openCd=" + firstShowCd + ",ad is open");
                            firstShowCdOver = true;
                        }, firstShowCd * 1000L);
                    }
                }
            }
        }
        return canShowAdBack;
    }

    /**
     * Round-robin position for getFeedId. One counter is shared by every adType, so calls for
     * different types advance the same index.
     */
    public static int getFeedIdLoopNum;

    public static String getFeedId(String adType, boolean needLastId) {
        return getFeedId(adType, needLastId, 1);
    }

    /**
     * 广告ID列表，多个以_分割；第一项包含":"时按"类型:ID"格式取对应类型的ID
     *
     * @param adType      广告类型，例如FeedAd5
     * @param needLastId  需要最后的ID
     * @param idGetFormat 从广告ID中取出广告的模式，0是随机模式，1是轮询模式
     * @return 返回一个广告ID
     */
    public static String getFeedId(String adType, boolean needLastId, int idGetFormat) {
        // "0" is returned when no ID is configured, or when typed entries exist but none matches
        // adType.
        String adFeedId = "0";
        if (Config.AD_ID_FEED_ARR.length == 0) {
            LogUtils.d("getFeedId." + "id is null");
            return adFeedId;
        }
        String typeEntry = "";
        String[] idArr = Config.AD_ID_FEED_ARR;//正常都是ARR数组
        // If the first entry holds a colon, the whole array is read as typed entries such as
        // FeedAd5:a_b. Every entry is scanned and the last one whose prefix matches wins. For
        // example, FeedAd5:a_b gives idArr {a, b}, and an unmatched type leaves {"0"}.
        if (Config.AD_ID_FEED_ARR[0].contains(":")) {
            LogUtils.d("getFeedId.id type is " + adType);
            idArr = new String[]{adFeedId};//没有该类型的ID时返回"0"
            int length = Config.AD_ID_FEED_ARR.length;
            for (int i = 0; i < length; i++) {
                typeEntry = Config.AD_ID_FEED_ARR[i];
                if (typeEntry.startsWith(adType + ":")) {
                    // split(":")[1] keeps only the text between the first and second colon.
                    String typeIds = typeEntry.split(":")[1];
                    if (typeIds.contains("_")) {
                        idArr = typeIds.split("_");
                    } else {
                        idArr = new String[]{typeIds};
                    }
                }
            }
        }

        int length = idArr.length;
        if (length == 1) {
            adFeedId = idArr[0];
        } else {
            // Taking the last ID needs at least three IDs; with exactly two, needLastId has no
            // effect.
            boolean needUseLastId = needLastId && length > 2;
            // Any idGetFormat other than 0 or 1 leaves the result "0" for lists of two or more
            // IDs.
            if (idGetFormat == 0) {
                if (needUseLastId) {
                    LogUtils.d("getFeedId." + "needUseLastId");
                    adFeedId = idArr[length - 1];//取最后1个
                } else {
                    if (length > 1) {
                        if (length > 2) {
                            LogUtils.d("getFeedId." + "idArr.length-1");
                            // With three or more IDs, the random pick skips the last one, which is
                            // kept for needLastId. For example, a length of 4 gives an index from
                            // 0 to 2.
                            adFeedId = idArr[(int) (Math.random() * (idArr.length - 1))];//除最后1个外随机抽一个
                        } else {
                            LogUtils.d("getFeedId." + "idArr.length");
                            adFeedId = idArr[(int) (Math.random() * (idArr.length))];//随机抽一个
                        }
                    } else if (length == 1) { //只有1个广告，就直接用第一个
                        LogUtils.d("getFeedId." + "idArr[0]");
                        adFeedId = idArr[0];
                    } else { //获取不到广告ID，就用默认的
                        LogUtils.d("getFeedId." + "AD_ID_FEED");
                        adFeedId = Config.AD_ID_FEED;
                    }
                }
            } else if (idGetFormat == 1) {
                // The reset before reading covers an index left over from a longer list of another
                // type. For example, with three IDs, successive calls return idArr[0], [1], [2]
                // and then wrap to [0].
                if (getFeedIdLoopNum >= length) {
                    getFeedIdLoopNum = 0;
                }
                adFeedId = idArr[getFeedIdLoopNum];
                if (++getFeedIdLoopNum >= length) {
                    getFeedIdLoopNum = 0;
                }
            }
        }
        LogUtils.d("getFeedId.getAdIdFeedArr,feed id is " + adFeedId);
        return adFeedId;
    }


    /**
     * 获取更多广告ID
     *
     * @param adType   广告类型，native原生，inter插屏，halfInter半屏，reward激励视频，banner底部条幅
     * @param idFormat 从广告ID中取出广告的模式，0是随机模式，1是轮询模式
     * @return 返回一个广告ID
     */
    public static String getMoreId(String adType, int idFormat) {
        String adFeedId = "0";
        String[] idArr;
        int length;
        int addNum = 0;
        // Each branch picks the Config array and idNum slot for its type, then counts the call
        // before an ID is chosen. As a result, the counter grows in random mode too.
        if (adType.equals("native")) {
            idArr = Config.AD_ID_NATIVE_ARR;
            length = idArr.length;
            addNum = 0;
            idNum[addNum]++;
        } else if (adType.equals("inter")) {
            idArr = Config.AD_ID_INTER_ARR;
            length = idArr.length;
            addNum = 1;
            idNum[addNum]++;
        } else if (adType.equals("halfInter")) {
            idArr = Config.AD_ID_HALFINTER_ARR;
            length = idArr.length;
            addNum = 2;
            idNum[addNum]++;
        } else if (adType.equals("reward")) {
            idArr = Config.AD_ID_REWARD_ARR;
            length = idArr.length;
            addNum = 3;
            idNum[addNum]++;
        } else if (adType.equals("banner")) {
            idArr = Config.AD_ID_BANNER_ARR;
            length = idArr.length;
            addNum = 4;
            idNum[addNum]++;
        } else {
            // An unknown type returns "0" without touching any counter.
            LogUtils.d("getMoreId." + "AdType " + adType + " is error");
            return adFeedId;
        }
        if (length == 0) {
            LogUtils.d("getMoreId." + adType + " id is null");
            return adFeedId;
        }
        // A single ID is always returned directly, whatever idFormat is; any other idFormat with
        // two or more IDs returns "0".
        if (length == 1) {
            adFeedId = idArr[0];
        } else {
            if (idFormat == 0) {
                Random random = new Random();
                int randomNum = random.nextInt(length);
                LogUtils.d("getMoreId." + "randomNum=" + randomNum);
                adFeedId = idArr[randomNum];
            } else if (idFormat == 1) {
                // The counter is incremented before it is read, so round robin starts at index 1.
                // For example, with three IDs the calls return idArr[1], idArr[2], then idArr[0]
                // as the counter reaches 3 and is reset to 0, then idArr[1] again.
                if (idNum[addNum] < length) {
                    adFeedId = idArr[idNum[addNum]];
                } else {
                    adFeedId = idArr[0];
                    idNum[addNum] = 0;
                }
            }
        }
        return adFeedId;
    }

    /**
     * 从以_:_分割的数据中，取指定参数值
     *
     * @param data 原数据
     * @param para 参数
     * @return 参数值
     */
    public static String getParaValue(String data, String para) {
        String paraValue = "";
        // Returns an empty string for null or empty data, for data without the separator, or when
        // para does not equal the first field. For example, reward_:_5 with para reward gives 5,
        // and a_:_b_:_c with para a gives b.
        if (null != data && data.length() >= 1) {
            if (data.contains(paraSplitTag)) {
                String tagStr = data.split(paraSplitTag)[0];
                if (tagStr.equals(para)) {
                    paraValue = data.split(paraSplitTag)[1];
                }
            } else {
                paraValue = "";
            }
        }
        return paraValue;
    }

    /**
     * 处理广告特殊字段数据
     *
     * @param tag      标签
     * @param adStyle  预设样式，3=xml广告（游戏中间），4=unity原生广告，5=unity原生列表广告，其他不使用预设
     * @param iType    广告类型
     * @param iX,iY    广告位置
     * @param iH,iW    广告高宽
     * @param iRefresh 刷新间隔
     * @param iMore    more参数
     * @param data     广告的特殊字段，比如type:1_x:0_y:0_h:80_w:0，以_分割，每项是 键:值
     * @return 依次为type,x,y,h,w,refresh,more
     */
    public static int[] analysisSpecialAd(String tag, int adStyle, int iType, int iX, int iY, int iH,
                                          int iW, int iRefresh, int iMore, String data) {
        LogUtils.d(tag + "analysis ad data=" + data);
        // The array has ten slots but only slots 0 to 6 are filled below, so slots 7 to 9 stay 0.
        int[] adArr = new int[10];
        // Styles 3, 4 and 5 replace the caller's values with presets before parsing; any other
        // style keeps the values passed in. Fields parsed from data override either.
        switch (adStyle) {
            case 3://xml广告，游戏中间
                iType = 3;
                iX = 20;
                iY = 100;
                iH = 80;
                iW = 80;
                iMore = 1;
                iRefresh = 0;
                break;
            case 4://unity原生广告
                // The style 4 preset depends on orientation. Portrait fills the width at 320 dp
                // high with y 0. Landscape is 400 by 80 with y -1, which getSpecialLayoutParams
                // anchors to the bottom centre.
                if (AdUtils.isPortrait()) {
                    iType = 4;
                    iX = 0;
                    iY = 0;
                    iH = 320;
                    iW = 0;
                } else {
                    iType = 4;
                    iX = 0;
                    iY = -1;
                    iH = 80;
                    iW = 400;
                }
                iMore = 1;
                iRefresh = 0;
                break;
            case 5://unity原生广告,后面是unity列表自动加载
                iType = 5;
                iX = 0;
                iY = 0;
                iH = 320;
                iW = 0;
                iMore = 1;
                iRefresh = 0;
                break;
            default:
                adArr = new int[10];
                break;
        }
        try {
            // Fields are key:value pairs split on underscores, and unknown keys are skipped. For
            // example, type:1_x:0_y:0_h:80_w:0 sets type 1, x 0, y 0, h 80 and w 0, and leaves
            // refresh and more as they were.
            String[] dataArr = {data};
            if (data.contains("_")) {
                dataArr = data.split("_");
            }
            int dataArrLength = dataArr.length;
            for (int i = 0; i < dataArrLength; i++) {
                switch (dataArr[i].split(":")[0]) {
                    case "type":
                        iType = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "x":
                        iX = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "y":
                        iY = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "h":
                        iH = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "w":
                        iW = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "refresh":
                        iRefresh = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                    case "more":
                        iMore = Integer.parseInt(dataArr[i].split(":")[1]);
                        break;
                }
            }
            // A refresh of 0 after parsing falls back to the stored feed_refresh_square interval
            // in seconds, which defaults to 0.
            if (iRefresh == 0) {
                iRefresh = SPUtils.getInt("feed_refresh_square", 0);//刷新广告，间隔秒，0是不刷新
            }
        } catch (Exception e) {
            LogUtils.e(true, tag + "show.analysisSpecialAd error,e=" + e);
        }
        adArr[0] = iType;
        adArr[1] = iX;
        adArr[2] = iY;
        adArr[3] = iH;
        adArr[4] = iW;
        adArr[5] = iRefresh;
        adArr[6] = iMore;
        LogUtils.d(tag + "analysis ad data return,iType=" + iType + ",iX=" + iX + ",iY=" + iY + ",iH=" + iH + ",iW=" + iW + ",iMore=" + iMore + ",iRefresh=" + iRefresh);
        return adArr;
    }

    /**
     * 特殊广告（FeedAdHelper4等）的容器布局：由x、y、w、h（dp）得出宽高、边距和gravity
     */
    public static FrameLayout.LayoutParams getSpecialLayoutParams(int iX, int iY, int iW, int iH) {
        int width,height;
        // Sizes are in dp plus one. For example, 320 gives dp2px(321). 0 gives -1, which is
        // MATCH_PARENT.
        if (iW != 0){
            width = SizeUtils.dp2px(iW + 1);
        }else{
            width = -1;
        }
        if (iH != 0) {
            height = SizeUtils.dp2px(iH + 1);
        }else{
            height = -1;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);

        // The signs of iX and iY pick the anchor edge. Negative values measure from the right or
        // bottom as 1 - value, so -10 gives an 11 dp margin, the same as +10 from the left or top.
        if (iX > 0 && iY > 0){
            // Both positive anchors to the top-left by margins. For example, x 10 and y 20 give an
            // 11 dp left margin and a 21 dp top margin.
            layoutParams.leftMargin =  SizeUtils.dp2px(iX + 1);
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.TOP;

        }else if (iX < 0 && iY > 0){
            layoutParams.rightMargin =  SizeUtils.dp2px(1 - iX);
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.END | Gravity.TOP;

        }else if (iX > 0 && iY < 0){
            layoutParams.leftMargin =  SizeUtils.dp2px(iX + 1);
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;

        }else if (iX < 0 && iY < 0){
            layoutParams.rightMargin =  SizeUtils.dp2px(1 - iX);
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;

        }else if (iX == 0 && iY > 0){
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;

        }else if (iX == 0 && iY < 0){
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        }else if (iX > 0 && iY == 0){
            layoutParams.leftMargin =  SizeUtils.dp2px(iX + 1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

        }else if (iX < 0 && iY == 0){
            layoutParams.rightMargin =  SizeUtils.dp2px(1 - iX);
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        }else if (iX == 0 && iY == 0){
            // With both coordinates zero, the view is centred and no margin is set.
            layoutParams.gravity = Gravity.CENTER;
        }
        return layoutParams;
    }

    /**
     * 设置广告的关闭按钮大小和位置，大中小，这个只适用于 feed_ad_close_ 系列图片
     *
     * @param tag          标签
     * @param openIconFeed 关闭按钮
     * @param location     广告关闭按钮位置，1是左上，2是右上
     */
    public static void setFeedAdCloseBut(String tag, ImageView openIconFeed, int location) {
        try {
            // Both settings are stored as strings. feed_delay_show_close is in milliseconds and is
            // parsed first, so a non-numeric value throws before any image is set, and only the
            // catch runs.
            String closeSize = SPUtils.getString("feed_close_size", "1");//中
            int closeDelay = Integer.parseInt(SPUtils.getString("feed_delay_show_close", "0"));
            // Sizes 0, 1 and 2 are small, medium and large. Any other size, or a location other
            // than 1 or 2, leaves the current background in place.
            if (closeSize.equals("0")) {//小
                if (location == 1) {//左上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_1);
                } else if (location == 2) {//右上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_2);
                }
            } else if (closeSize.equals("1")) {//中
                if (location == 1) {//左上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_1_1);
                } else if (location == 2) {//右上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_2_1);
                }
            } else if (closeSize.equals("2")) {//大
                if (location == 1) {//左上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_1_2);
                } else if (location == 2) {//右上
                    openIconFeed.setBackgroundResource(R.drawable.ic_feed_ad_close_2_2);
                }
            }
            //延迟显示广告关闭按钮
            if (closeDelay > 0) {
                // The button is hidden, then made visible on the UI thread after the delay. For
                // example, 3000 shows it after three seconds.
                openIconFeed.setVisibility(View.GONE);
                ThreadUtils.runOnUiThreadDelayed(() -> openIconFeed.setVisibility(View.VISIBLE), closeDelay);
            }
        } catch (Exception e) {
            LogUtils.d(tag + "Set feed ad close but error,e=" + e);
        }
    }

    /**
     * 是否渠道列表
     *
     * @return false 普通渠道 true 投放渠道
     */
    public static boolean isOutChannel() {
        // Compares the AS_AD_CHANNEL ID with each entry of Config.OUT_CHANNEL. As a side effect,
        // it stores the answer as the string true or false under AS_IS_OUT_CHANNEL.
        String adChannel = Config.getId("AS_AD_CHANNEL");
        int length = Config.OUT_CHANNEL.length;
        for (int i = 0; i < length; i++) {
            if (Config.OUT_CHANNEL[i].equals(adChannel)) {
                SPUtils.put("AS_IS_OUT_CHANNEL", "true");
                return true;
            }
        }
        SPUtils.put("AS_IS_OUT_CHANNEL", "false");
        return false;
    }


    /**
     * 是否是过包，广告开关国家控制
     *
     * @return 是否过包
     */
    public static boolean isExamine() {
        // An is_examine value of 1 or 0 fixes the answer, and an empty value means false. Any
        // other value is read as region codes.
        String examine = SPUtils.getString("is_examine");
        if (examine.equals("1")) {
            return true;
        } else if (examine.equals("0")) {
            return false;
        } else {
            if (examine.length() == 0) {
                return false;
            }
        }
        String country = SPUtils.getString("AS_COUNTRY");  //国家码
        String city = SPUtils.getString("AS_CITY");  //城市
        LogUtils.d("isExamine.country=" + country + ",isExamine=" + examine);
        // A comma list matches either the stored country or the stored city, ignoring case. A
        // single value is compared with the country only. For example, XX,CityA is true for
        // country xx or city citya, while CityA alone matches only a country code of CityA.
        if (examine.contains(",")) {
            String[] examineArr = examine.split(",");
            int length = examineArr.length;
            for (int i = 0; i < length; i++) {
                if (examineArr[i].equalsIgnoreCase(country)) {
                    return true;
                }
                if (examineArr[i].equalsIgnoreCase(city)) {
                    return true;
                }
            }
        } else {
            if (examine.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取原生广告，视图根据一些控制参数自动生成
     *
     * @param tag      标签
     * @param activity 当前页面
     * @param parent   父布局
     * @param listener 广告事件监听器
     * @return 原生广告视图
     */
    public static View getNativeView(String tag, Activity activity, ViewGroup parent, final AdShowListener listener) {
        String nativeConfig = SPUtils.getString("native_config");
        LogUtils.d(tag + "NativeConfig=" + nativeConfig);
        //,{"showClose":1,"closeInsideAd":0}
        String showClose;
        String closeInsideAd;
        int closeChance;
        int closePosition;
        // Only a JSONException selects the defaults: close button shown, outside the ad, position
        // 2, closeChance 0.
        try {
            JSONObject nativeJson = new JSONObject(nativeConfig);
            showClose = backstageControlMean.getJSONString(nativeJson, "showClose");
            closeInsideAd = backstageControlMean.getJSONString(nativeJson, "closeInsideAd");
            closeChance = Integer.parseInt(backstageControlMean.getJSONString(nativeJson, "closeChance"));
            closePosition = Integer.parseInt(backstageControlMean.getJSONString(nativeJson, "closePosition"));
        } catch (JSONException e) {
            LogUtils.d(tag + "native_config not json,e=" + e);
            showClose = "1";
            closeInsideAd = "0";
            closePosition = 2;
            closeChance = 0;
        }
        // closeInsideAd "0" picks layout_native_ad; any other value picks layout_native_ad_inside.
        int adNativeRid = closeInsideAd.equals("0") ? R.layout.layout_native_ad : R.layout.layout_native_ad_inside;
        View view = LayoutInflater.from(activity).inflate(adNativeRid, parent, false);
        //广告隐藏所有关闭按钮
        int[] buttons = new int[]{R.id.iv_close_02, R.id.iv_close_01, R.id.iv_close_02, R.id.iv_close_03, R.id.iv_close_04};
        for (int rid : buttons) {
            ImageView ivClose = view.findViewById(rid);
            ivClose.setVisibility(View.GONE);
        }
        //广告根据后台配置显示指定关闭按钮
        int realPosition = closePosition;
        if (closePosition == 5) {  //随机
            Random r = new Random();
            realPosition = r.nextInt(5);
        }
        ImageView ivClose = view.findViewById(buttons[realPosition]);
        if (showClose.equals("0")) {  //广告关闭按钮不显示
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
        }
        //广告关闭按钮的点击受随机数控制
        if (backstageControlMean.randomExecute(closeChance)) {
            LogUtils.d(tag + "random true");
            ivClose.setClickable(false);
        } else {
            LogUtils.d(tag + "random false");
            ivClose.setOnClickListener(v -> {
                LogUtils.d(tag + "click close");
                if (listener != null) {
                    listener.onClose();
                }
            });
        }
        return view;
    }

    //竖屏
    public static boolean isPortrait() {
        // Portrait unless the stored AS_ORIENTATION contains landscape.
        return !SPUtils.getString("AS_ORIENTATION").contains("landscape");
    }

    /**
     * 判断当前页面是否是游戏页面
     *
     * @return 是否是游戏页面
     */
    public static boolean isGameActivity() {
        String[] gameActivityArr = new String[]{"com.crazy.craft.StartActivity", "com.kwad.sdk.api.proxy.app.FeedDownloadActivity"};
        String activityMain = AppUtils.getUnityActivityName();
        // Compares the current activity's class name with two fixed names and with the name
        // returned by AppUtils.getUnityActivityName. When nothing matches, it logs both names and
        // returns false.
        String activityNow = ActivityLifecycleTracker.getCurrentActivity().getClass().getName();
        for (String activityGame : gameActivityArr) {
            if (activityNow.equals(activityGame)) {
                return true;
            }
        }
        if (activityNow.equals(activityMain)) {
            return true;
        }
        LogUtils.e("activityMain=" + activityMain +"\n"+ "activityNow=" + activityNow);
        return false;
    }

}
