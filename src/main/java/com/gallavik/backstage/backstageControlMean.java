/*
 * Helpers for backend switches: read a key as text, roll a percentage chance, and log a switch
 * value.
 */
package com.gallavik.backstage;

import com.gallavik.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * 后台控制数据的读取与开关执行
 */
public class backstageControlMean {

    private static final String TAG = "backstageControlMean.";
    private static final Random random = new Random();

    /**
     * 取键的文本值，数字也转成文本；键不存在时抛出 JSONException
     */
    public static String getJSONString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getString(key);
    }

    /**
     * 按百分比概率执行：0 从不，100 总是
     */
    public static boolean randomExecute(int chancePercent) {
        // nextInt(100) gives 0 to 99, so a chance of 30 passes for 30 of the 100 values; negative
        // chances never pass, and 100 or more always pass.
        return random.nextInt(100) < chancePercent;
    }

    /**
     * 执行一个后台开关。目前只下发 show_text_but（进入游戏时读取），本包没有对应的界面，只记录开关值
     */
    public static void ControlMean(String name, String text, int value) {
        LogUtils.d(TAG + "ControlMean,name=" + name + ",text=" + text + ",value=" + value);
    }
}
