/*
 * Converts between date-time strings and epoch millisecond timestamps, and formats the current
 * time, using the device's default time zone. When the format is null or empty, the stamp and
 * current-date helpers use "yyyy-MM-dd HH:mm:ss". Each call creates its own SimpleDateFormat, so
 * no formatter instance is shared between the logger's threads.
 */
package com.welraria.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZBTimeUtil {

    /**
     * The input must match "yyyy-MM-dd HH:mm:ss"; otherwise parse throws ParseException to the
     * caller. The millisecond value comes back as a decimal string.
     */
    public static String dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        String res = String.valueOf(ts);
        return res;
    }

    /**
     * An unparsable pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String stampToDate(long timeStamp, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String res = simpleDateFormat.format(new Date(timeStamp));
        return res;
    }

    public static String stampToDate(long timeStamp) {
        return stampToDate(timeStamp, null);
    }

    public static String getCurrentDate(String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String res = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return res;
    }

    public static String getCurrentDate() {
        return getCurrentDate(null);
    }
}
