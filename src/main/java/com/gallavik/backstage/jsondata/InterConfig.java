/*
 * Reads the interstitial gameCD from JSON stored under "inter_config" and multiplies the stored
 * value by 1000.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class InterConfig {
    /**
     * 插屏广告配置
     */
    private static final int gameCD = 500;

    public static String getData(){
        return SPUtils.getString("inter_config");
    }

    public static int getGameCD(){
        int value ;
        try {
            JSONObject jsonObject = new JSONObject(getData());
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "gameCD"));
        } catch (Exception e) {
            // The fallback of 500 skips the 1000 factor, so a stored 2 gives 2000, but a parse
            // failure gives 500.
            return gameCD;
        }
        return value*1000;
    }

}
