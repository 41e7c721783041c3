/*
 * Copies each top-level key of a JSON object string into SPUtils, keeping ints, longs and booleans
 * typed and storing every other value as text, so other code can read settings by key.
 * isCheckBackstageOver is a public static flag that callers share.
 */
package com.gallavik.backstage;

import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 后台控制数据：每个键按它的 JSON 类型存进 SPUtils，各处再用 SPUtils 读取
 */
public class backstageControl {

    private static final String TAG = "backstageControl.";

    /**
     * 后台检查是否结束（成功、失败或不请求都算结束）
     */
    public static boolean isCheckBackstageOver = false;

    /**
     * 保存后台数据：int、long、boolean 原样保存，字符串和其他值（对象、数组）存为 JSON 文本
     */
    public static void saveControlData(String data) throws JSONException {
        // Malformed data throws here, before any key has been stored.
        JSONObject jsonObject = new JSONObject(data);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof Integer) {
                SPUtils.put(key, (int) value);
            } else if (value instanceof Long) {
                SPUtils.put(key, (long) value);
            } else if (value instanceof Boolean) {
                SPUtils.put(key, (boolean) value);
            } else {
                SPUtils.put(key, value.toString());
            }
        }
        LogUtils.d(TAG + "saveControlData,keys=" + jsonObject.length());
    }
}
