package com.brivodex.shipin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.model.BaseModel;

public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens cls and closes the calling screen.
     */
    public static void startAct(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // Finished after the start, so back does not return to the caller.
        activity.finish();
    }

    /**
     * The versionName of the manifest, "" when it can't be read.
     */
    public static String longVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The url without its "/token/<value>" pair and without a trailing "/", so that a fresh token
     * can be appended.
     */
    public static String shenshuoUrlToken(String url) {
        String result = url.replaceAll("/token/[^/?#]*", "");
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Opens the login screen when the model is the server's not-logged-in answer.
     */
    public static void toLogin(BaseModel model) {
        if (model != null && model.isNoLogin()) {
            Context context = MyApplication.getMyApplication();
            // Started from the application context, which needs NEW_TASK to start an activity.
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
