/*
 * Reads timer settings from a JSON object passed in by the caller. Each getter reads one key
 * through backstageControlMean.getJSONString and returns a fixed fallback when that call, or the
 * integer parse, throws.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;

import org.json.JSONObject;

public class timerConfig {

    /**
     * Both num and time fall back to 0, so a stored "abc" and a stored "0" give the same result.
     */
    public static int getNum(JSONObject jsonObject) {
        int value ;
        try {
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "num"));
        } catch (Exception e) {
            value=0;
        }
        return value;
    }

    public static int getTime(JSONObject jsonObject) {
        int value;
        try {
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "time"));
        } catch (Exception e) {
            value=0;
        }
        return value;
    }

    /**
     * Only an exception triggers the "all" fallback; any string that getJSONString returns without
     * throwing is passed through unchanged.
     */
    public static String getScope(JSONObject jsonObject) {
        String value;
        try {
            value = backstageControlMean.getJSONString(jsonObject, "scope");
        } catch (Exception e) {
            value="all";
        }
        return value;
    }

    /**
     * ad1 and ad2 fall back to an empty string when reading the key throws.
     */
    public static String getAd1(JSONObject jsonObject) {
        String value;
        try {
            value = backstageControlMean.getJSONString(jsonObject, "ad1");
        } catch (Exception e) {
            value="";
        }
        return value;
    }

    public static String getAd2(JSONObject jsonObject) {
        String value;
        try {
            value = backstageControlMean.getJSONString(jsonObject, "ad2");
        } catch (Exception e) {
            value="";
        }
        return value;
    }

}
