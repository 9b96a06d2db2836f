package com.brivodex.shipin.utils;

import android.content.Context;

import com.brivodex.shipin.config.SPConfig;

public class TokenUtils {

    /**
     * The stored login token, "" when none.
     */
    public static String getToken(Context context) {
        // The String default makes SPUtils read a string, so the cast holds.
        return (String) SPUtils.get(context, SPConfig.TOKEN, "");
    }
}
