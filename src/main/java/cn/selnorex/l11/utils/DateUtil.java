/*
 * Converts between Date and text with SimpleDateFormat in Locale.US. Each call creates its own
 * formatter, so no formatter is shared between calls or threads.
 */
package cn.selnorex.l11.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 解析失败返回 null
     */
    public static Date strToDate(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(str);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String dateToStr(Date date, String format) {
        // A null date or a bad pattern throws here, since unlike strToDate this method catches
        // nothing.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String dateToSec(Date date) {
        return dateToStr(date, "yyyy-MM-dd HH:mm:ss");
    }
}
