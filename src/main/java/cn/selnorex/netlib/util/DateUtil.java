/*
 * Formats dates and computes day boundaries and day offsets with Calendar in the device's default
 * time zone.
 */
package cn.selnorex.netlib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String dateToStr(Date date, String format) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe; Locale.US
        // keeps digits and month names fixed whatever the device language.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * 转成 yyyy-MM-dd HH:mm:ss
     */
    public static String dateToSec(Date date) {
        return dateToStr(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 当天 00:00:00
     */
    public static Date getCurrentDateStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天 23:59:59
     */
    public static Date getCurrentDateEndTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Built as the next midnight minus one second, so the result has zero milliseconds and a
        // time of 23:59:59.500 lies after it. Starting from the day start also gives the right end
        // on days that daylight saving lengthens or shortens.
        calendar.setTime(getCurrentDateStartTime(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTime();
    }

    /**
     * 往后 day 天（负数往前）
     */
    public static Date getNextDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }
}
