/*
 * Reads native ad settings from JSON stored under "native_config": a gameCD multiplied by 1000,
 * and an icon flag read from the key "hideIicon". Each returns a fallback when parsing fails.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class NativeConfig {

    /**
     * 原生广告配置
     */
    private static final int gameCD = 500;

    public static String getData(){
        return SPUtils.getString("native_config");
    }

    public static int getGameCD(){
        int value ;
        try {
            JSONObject jsonObject = new JSONObject(getData());
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "gameCD"));
        } catch (Exception e) {
            // As in InterConfig, the fallback of 500 is returned without the 1000 factor that a
            // stored value gets.
            return gameCD;
        }
        return value*1000;
    }

    public static int getIsHideIcon(){
        int value ;
        try {
            JSONObject jsonObject = new JSONObject(getData());
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "hideIicon"));
        } catch (Exception e) {
            // Falls back to 0 whenever parsing throws.
            value=0;
        }
        return value;
    }

}
