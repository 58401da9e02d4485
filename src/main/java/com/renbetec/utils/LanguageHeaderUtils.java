/*
 * Derives a language value from the stored app language header preference, defaulting to en-us.
 */
package com.renbetec.utils;

import android.text.TextUtils;

import com.renbetec.baselib.util.PrefUtil;

public class LanguageHeaderUtils {
    public static String getLanguageHeader(){
        String type = PrefUtil.getString("user_config", "config_app_language_header","en-US");
        if(type != null){
            // Only these two keep their region, lowercased, so zh-CN gives zh-cn; any other tag
            // keeps just its first part, so pt-BR gives pt.
            if("en-US".equals(type) || "zh-CN".equals(type)){
                return type.toLowerCase();
            }else{
                String[] tokens = type.split("-");
                if(tokens != null && tokens.length > 0){
                    if(!TextUtils.isEmpty(tokens[0])){
                        return tokens[0];
                    }
                }
            }
        }
        // Reached when the preference is null or its first part is empty, as for "" or a value
        // starting with a hyphen.
        return "en-US".toLowerCase();
    }
}
