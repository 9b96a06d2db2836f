/*
 * Formats the current time and builds a per-day folder name from it.
 */
package com.brivodex.shipin.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTimeInString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /**
     * Today's folder name for uploads, e.g. "20240131/".
     */
    public static String getCurrentTimeFolder() {
        // The date uses the device's default time zone, which SimpleDateFormat applies unless told
        // otherwise.
        return getCurrentTimeInString(new SimpleDateFormat("yyyyMMdd", Locale.CHINA)) + File.separator;
    }
}
