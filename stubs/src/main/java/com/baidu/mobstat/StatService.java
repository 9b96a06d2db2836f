// Stand-in for Baidu Mobile Statistics: analytics is not rebuilt here; these calls do nothing
// but let the app run.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setDebugOn(boolean on) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setStartType(boolean sendOnStart) {
    }

    public static void autoTrace(Context context) {
    }

    public static void start(Context context) {
    }
}
