/*
 * Reads timer_config from SPUtils as a JSON array and starts one self-rescheduling UI-thread timer
 * for each entry. Each timer waits time seconds, then sends ad1 and ad2 through GamePlan.ymAdEvent
 * if scope is "all" or the game scene is active. It then reschedules itself with one fewer run,
 * stopping when num reaches zero. The timers run independently of each other.
 */
package com.gallavik.internal;

import com.gallavik.GamePlan;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.timerConfig;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台定时器：timer_config 的每一项每隔 time 秒触发一次，最多 num 次，依次发出 ad1、ad2 广告事件
 */
public class Umeng {

    private static final String TAG = "Umeng.";

    public static void startTimer() {
        String data = SPUtils.getString("timer_config");
        LogUtils.d(TAG + "startTimer,timer_config=" + data);
        // A missing or malformed config, or a bad entry, ends the loop in the catch; timers for
        // entries before a bad one have already started.
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                runTimer(timerConfig.getTime(jsonObject), timerConfig.getNum(jsonObject), timerConfig.getScope(jsonObject),
                        timerConfig.getAd1(jsonObject), timerConfig.getAd2(jsonObject));
            }
        } catch (JSONException e) {
            LogUtils.d(TAG + "timer_config not json,e=" + e);
        }
    }

    /**
     * scope 为 all 时总是展示，其他范围只在游戏场景内展示；不展示的一次也计入 num
     */
    private static void runTimer(int time, int num, String scope, String ad1, String ad2) {
        // Example: time 60 and num 3 fire at 60, 120 and 180 seconds; the fourth call gets 0 and
        // stops.
        if (num <= 0) {
            return;
        }
        // time * 1000L turns seconds into milliseconds using long arithmetic.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            boolean isInGameScene = XlabHelper.inGameScene.get();
            LogUtils.d(TAG + "timer,scope=" + scope + ",isInGameScene=" + isInGameScene + ",left=" + num);
            // scope must not be null; equals is case-sensitive, so "ALL" is treated as game-scene
            // only.
            if (scope.equals("all") || isInGameScene) {
                GamePlan.ymAdEvent(TAG + "timer", ad1);
                GamePlan.ymAdEvent(TAG + "timer", ad2);
            }
            runTimer(time, num - 1, scope, ad1, ad2);
        }, time * 1000L);
    }
}
