/*
 * Picks the message by exception type in a fixed order: not logged in, the app's own exception,
 * any I/O failure, then a general fallback.
 */
package com.brivodex.shipin.http;

import android.content.Context;

import com.brivodex.shipin.R;
import com.brivodex.shipin.exception.MyException;
import com.brivodex.shipin.exception.NoLoginException;

import java.io.IOException;

/**
 * Turns a failed request into the text shown to the user.
 */
public class ExceptionHelper {

    public static String getMessage(Exception e, Context context) {
        if (e instanceof NoLoginException) {
            // Without a message this falls back to the tips_login string. A MyException with no
            // message falls through to the checks below.
            return e.getMessage() == null ? context.getString(R.string.tips_login) : e.getMessage();
        }
        if (e instanceof MyException && e.getMessage() != null) {
            return e.getMessage();
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        return "请求失败，请稍后重试";
    }
}
