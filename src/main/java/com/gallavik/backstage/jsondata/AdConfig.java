/*
 * Reads ad retry settings from the JSON string stored under "ad_config" in SPUtils. Each getter
 * falls back to its class constant when the stored text, the key or the number cannot be parsed.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

public class AdConfig {
    public static final int tryMaxLoad = 1;
    /**
     * Returned as is, like the stored tryLoadCD value; neither is scaled, unlike the gameCD
     * getters in the other config classes.
     */
    public static final int tryLoadCD = 3*1000;

    public static String getData(){
        return SPUtils.getString("ad_config");
    }

    public static int getTryMaxLoad(){
        int value ;
        try {
            JSONObject jsonObject = new JSONObject(getData());
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "tryMaxLoad"));
        } catch (Exception e) {
            value = tryMaxLoad;
        }
        return value;
    }

    public static int getTryLoadCD(){
        int value ;
        try {
            JSONObject jsonObject = new JSONObject(getData());
            value = Integer.parseInt(backstageControlMean.getJSONString(jsonObject, "tryLoadCD"));
        } catch (Exception e) {
            value = tryLoadCD;
        }
        return value;
    }

}
