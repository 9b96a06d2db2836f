// Stand-in for the JPush SDK: push is not rebuilt here; these calls do nothing but let the app run.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
