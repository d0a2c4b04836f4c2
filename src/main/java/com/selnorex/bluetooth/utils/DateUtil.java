package com.selnorex.bluetooth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * The band counts its wall clock as seconds in GMT+8; this gives the real epoch seconds of
     * that wall-clock time in the phone's zone.
     */
    public static long getLocalTimeStamp(long deviceTimeStamp) {
        long localOffset = TimeZone.getDefault().getOffset(deviceTimeStamp * 1000L) / 1000;
        return deviceTimeStamp + 8 * 3600 - localOffset;
    }

    public static Date timeStampToDate(long timeStamp) {
        return new Date(timeStamp);
    }

    public static String dateToSec(Date date) {
        return dateToStr(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToStr(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
