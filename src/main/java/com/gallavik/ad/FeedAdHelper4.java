/*
 * Loads and shows one feed banner ad over the current activity, keeping all state in static
 * fields. loadAd creates a FeedAd inside one shared FrameLayout container; when the load succeeds
 * and a show is pending, its listener replays showAd with the layout values the last showAd call
 * stored. showAd checks the show gate, waits until the game activity is in front, parses paras
 * into position, size and refresh values, and triggers a load if nothing is ready before it
 * attaches the container and shows. Load and show failures retry through counters that cap the
 * attempts, and hideAd tears the ad down and preloads the next one.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper4 {

    private static final String TAG = "FeedAdHelper4.";
    /**
     * The single ad instance shared by load and show; each load replaces it, and hideAd destroys
     * it.
     */
    private static FeedAd mAd;
    /**
     * Claimed by getAndSet in loadAd and cleared in each load callback, so only one load runs at a
     * time.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Created once with the application context and reused for every ad, so it must be detached
     * from its old parent before it is added again.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set on load success and cleared by every show callback, so a loaded ad is shown once and the
     * next show needs a new load.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    public static boolean isNeedTryLoadAgain = false;
    public static int tryMaxLoadNum = 1;
    private static int tryLoadCD = 3000;
    /**
     * Counts load retries since the last successful load; only onLoaded resets it.
     */
    private static int tryLoadNum = 0;
    public static int showMaxLoadNum = 1;
    /**
     * Counts loads started by showAd while no ad was ready; an external showAd call or a ready ad
     * resets it.
     */
    private static int showLoadNum = 0;
    public static boolean isNeedTryShowAgain =  true;
    public static int tryMaxShowNum =  1;
    private static int tryShowNum =  0;
    /**
     * mIsTry and the fields below it hold the last showAd request, which onLoaded replays when
     * mNeedShow is true.
     */
    private static boolean mIsTry =  false;
    private static int mGravity =  0;
    private static int mHorizontalMargin =  0;
    private static int mVerticalMargin =  0;
    private static int mType =  0;
    private static String mParas;
    private static boolean mNeedShow =  false;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;
    /**
     * Counts waitAd polls. At its initial 50 waitAd schedules no poll, and it is set to 0 once the
     * game activity is found.
     */
    public static int waitMaxTime = 50;
    private static boolean isShowing = false;
    /**
     * Lets the first refresh timer re-show the ad even when the show that started it was not
     * TYPE_REFRESH.
     */
    private static boolean isFirstStartRefresh = true;
    /**
     * iType through iMore are replaced by AdUtils.analysisSpecialAd on each show, and their
     * previous values are passed back in.
     */
    private static int iType = 0;
    private static int iX = 0;
    private static int iY = 0;
    private static int iH = 0;
    private static int iW = 0;
    private static int iRefresh = 0;
    private static int iMore = 0;

    private static final String UploadEvent = "FeedBanner";

    public static void loadAd(){
        loadAd(false,false);
    }

    public static void loadAd(final boolean needShow, final boolean useLastId) {
        // Uses zero layout values and "0" paras; these reach only the retry path, because a show
        // after loading uses the stored m* fields.
        loadAd(needShow, useLastId,0,0,0,0,"0");
    }

    public static void loadAd(final boolean needShow, final boolean useLastId , final int gravity,
            final int horizontalMargin, final int verticalMargin,final int type,final String paras) {
        loadAd(needShow,useLastId, gravity,horizontalMargin, verticalMargin,type,paras,false);
    }

    public static void loadAd(final boolean needShow, final boolean useLastId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras, final boolean isFromShow) {
        //记录加载时状态
        mNeedShow = needShow;

        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }

        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }

        // Checked after the null-activity return, so the early returns above never leave the
        // loading flag set.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }

        if (mAd != null) {
            LogUtils.d(TAG + "load.mAd destroy and new");
            mAd.destroy();
            mAd = null;
        }

        mAd = new FeedAd();
        // useLastId picks between reusing the previous banner id and requesting another.
        String feedId = AdUtils.getFeedId(AdUtils.feedIdTypeBanner, useLastId);
        LogUtils.d(TAG + "load.feedId is " + feedId);

        LogUtils.d(TAG + "load.start load");
        XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD");
        mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                tryLoadNum = 0;
                XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_SUCCESS");
                // Reads the static mNeedShow rather than the captured needShow, so the latest
                // loadAd caller decides; the replay also passes mIsTry, which keeps showLoadNum
                // when the request came through a retry.
                if(mNeedShow) {
                    LogUtils.d(TAG + "load.needShow is " +mNeedShow);
                    showAd(mGravity, mHorizontalMargin, mVerticalMargin, mType, mParas,mIsTry);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
                uploadPlatform.uploadAdData(UploadEvent, "Load error", e);
                XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_FAIL", "AD_PARA_MSG", e);
                // useNewId is true here, so the retry calls loadAd with useLastId false.
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
            }
        });
    }

    /**
     * Reads the limit and delay from AdConfig on each failure. With a maximum of 2 and a delay of
     * 3000, the first two failures retry after 3 s each with tryLoadNum at 1 and then 2, and a
     * third failure stops until a success resets the count.
     */
    private static void tryLoadAgain(final boolean isNeedTry,final boolean needShow, final boolean useNewId ,final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        tryMaxLoadNum = AdConfig.getTryMaxLoad();
        tryLoadCD = AdConfig.getTryLoadCD();
        if (isNeedTry && tryLoadNum < tryMaxLoadNum) {
            tryLoadNum++;
            if(!useNewId){
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum );
                ThreadUtils.runOnUiThreadDelayed(() ->{
                        FeedAdHelper4.loadAd(needShow,true, gravity, horizontalMargin, verticalMargin, type, paras);
                }, tryLoadCD);
            }else{
                LogUtils.e(TAG + "load error.try load " + tryLoadNum );
                ThreadUtils.runOnUiThreadDelayed(() ->{
                        FeedAdHelper4.loadAd(needShow,false, gravity, horizontalMargin, verticalMargin, type, paras);
                }, tryLoadCD);
            }
        }
    }

    /**
     * Polls once a second until the current activity is the game activity, then shows with
     * isFromLoad true. Starting from waitMaxTime 0, it schedules at most 50 polls, about 50
     * seconds.
     */
    private static void waitAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if(currentActivity != null && currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())){
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(() ->{
                FeedAdHelper4.showAd(gravity, horizontalMargin, verticalMargin, type, paras,true);
            }, 1);
        }else{
            if (waitMaxTime < 50){
                waitMaxTime++;
                ThreadUtils.runOnUiThreadDelayed(() ->{
                    FeedAdHelper4.waitAd(gravity, horizontalMargin, verticalMargin, type, paras);
                }, 1000);
            }
        }
    }

    public static boolean isAdLoaded() {
        // All three conditions are needed, because isLoaded is cleared on show while mAd may still
        // report itself loaded.
        return null != mAd && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        showAd(gravity,horizontalMargin, verticalMargin, type,paras,false);
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras, boolean isFromLoad) {
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin+ ",type=" + type+ ",paras" + paras);
        //记录展示条件
        mGravity = gravity;
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        mType = type;
        mParas = paras;

        mIsTry = isFromLoad;
        // A call from outside resets the load count; retries and load replays keep it, so loads
        // triggered by showing stay capped.
        if(!isFromLoad){
            showLoadNum = 0;
        }

        //判断是否可展示
        if(!AdUtils.canShowAd(TAG, AdUtils.FeedAd4)){
            XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }


        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null,return");
            return;
        }

        if(!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\n"+ "game activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
            // Not in the game activity yet, so the show is handed to the waitAd polling loop.
            waitAd(gravity, horizontalMargin,verticalMargin,type,paras);
            return;
        }

        if(mAd == null){
            // A fresh instance here is unloaded, so the isAdLoaded check below goes to the load
            // branch.
            mAd = new FeedAd();
        }

        // Result order is type, x, y, height, width, refresh seconds and the "more" flag.
        int[] params = AdUtils.analysisSpecialAd(TAG,4,iType,iX,iY,iH,iW,iRefresh,iMore,paras);
        iType = params[0];
        iX = params[1];
        iY = params[2];
        iH = params[3];
        iW = params[4];
        iRefresh = params[5];
        iMore = params[6];

        FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_C);

        // An ad already on screen blocks new shows except TYPE_REFRESH. For a refresh, hideAd
        // starts loadAd(false,false); the load call in the branch below then sets mNeedShow true
        // and returns because a load is in flight, so that load shows the ad when it finishes.
        if(isShowing){
            if(type == TYPE_REFRESH){
                LogUtils.d(TAG + "show.refresh");
                hideAd();
            }else {
                LogUtils.d(TAG + "show.showing");
                return;
            }
        }

        // With showMaxLoadNum 1, the first call that finds nothing ready starts a load; a replayed
        // call that still finds nothing returns without loading again.
        if (!isAdLoaded()) {
            if(showLoadNum < showMaxLoadNum){
                showLoadNum++;
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(true,false, gravity, horizontalMargin ,verticalMargin, type, paras,true);
            }else{
                LogUtils.d(TAG + "show.Is unload,return");

            }
            return;
        }else{
            showLoadNum = 0;
        }

        //定时刷新
        if( iRefresh >= 5){
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirstStartRefresh || type == TYPE_REFRESH){
                        isFirstStartRefresh = false;
                        showAd(gravity, horizontalMargin, verticalMargin, TYPE_REFRESH, paras);
                    }
                }
            }, iRefresh*1000L);
        }

        FrameLayout.LayoutParams layoutParams = AdUtils.getSpecialLayoutParams(iX, iY, iW, iH);

        //清空，防止重复添加子view
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, layoutParams);

        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);

        XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW");
        mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                //展示后消除标志位
                isLoaded.set(false);
                tryShowNum = 0;
                // Gravity 101 with iMore 1 leaves isShowing false, so later shows of any type are
                // not blocked by the showing check.
                if(gravity == 101 && iMore == 1){
                    isShowing = false;
                }else{
                    isShowing = true;
                }
                XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_SUCCESS");
                // Only spot shows record their time under FEED_SHOW_TIME.
                if(type == TYPE_SPOT){
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
            }
            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isLoaded.set(false);
                // hideAd then destroys the ad, detaches the container and starts a preload.
                isShowing = false;
                hideAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isLoaded.set(false);
                // Unlike onClose, this keeps isShowing true, so only refresh shows can replace the
                // ad.
                isShowing = true;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError" + e);
                isLoaded.set(false);
                isShowing = false;
                uploadPlatform.uploadAdData(UploadEvent, "Show error", e);
                XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_FAIL", "AD_PARA_MSG", e);
                // The retry happens at once with isFromLoad true, so showLoadNum keeps counting.
                tryShowAgain(isNeedTryShowAgain, e,   gravity,  horizontalMargin,  verticalMargin,  type,  paras,true);

            }
        });
    }

    /**
     * Retries at once with isFromLoad true. tryShowNum is reset when an ad is shown, so at most
     * tryMaxShowNum retries happen between two shows.
     */
    private static void tryShowAgain(boolean isNeedTry, String error, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras,boolean isTry) {
        if(isNeedTry && tryShowNum < tryMaxShowNum){
            tryShowNum++;
            LogUtils.e(TAG + "show." + error + " error.try again."  + tryShowNum );
            showAd(gravity, horizontalMargin, verticalMargin, type, paras,true);
        }
    }

    public static void hideAd() {
        // Destroys the ad, detaches the container and clears isShowing, then preloads with
        // needShow false so the next show can use a ready ad.
        LogUtils.d(TAG + "show ad,hide");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        isShowing = false;
        loadAd();
    }

    public static void goneAd() {
        // Hides only the container's visibility; the ad, isShowing and the refresh timer stay as
        // they were.
        if (mAd != null) {
            mContainer.setVisibility(View.GONE);
        }
    }

    public static void visibleAd() {
        if (mAd != null) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }
}
