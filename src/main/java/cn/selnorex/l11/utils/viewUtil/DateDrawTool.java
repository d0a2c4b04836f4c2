package cn.selnorex.l11.utils.viewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the chart pages: the period a date falls in (1 day, 2 week from Monday,
 * 3 month), moving by whole periods, and the label shown in the date bar.
 */
public class DateDrawTool {

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * Returns 00:00:00 of the first day of the period that holds date.
     */
    public static Date getPeriodStart(Date date, int timeType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (timeType == 2) {
            // Monday = 0 ... Sunday = 6
            int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -offset);
        } else if (timeType == 3) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    /**
     * Moves date by count days, weeks or months.
     */
    public static Date addPeriod(Date date, int timeType, int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (timeType == 2) {
            calendar.add(Calendar.DAY_OF_MONTH, 7 * count);
        } else if (timeType == 3) {
            calendar.add(Calendar.MONTH, count);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, count);
        }
        return calendar.getTime();
    }

    /**
     * Number of days in the period that starts at start.
     */
    public static int getDayCount(Date start, int timeType) {
        if (timeType == 2) {
            return 7;
        } else if (timeType == 3) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return 1;
    }

    public static String getPeriodLabel(Date date, int timeType) {
        Date start = getPeriodStart(date, timeType);
        if (timeType == 2) {
            return format(start, "yyyy-MM-dd") + " ~ " + format(addPeriod(start, 1, 6), "MM-dd");
        } else if (timeType == 3) {
            return format(start, "yyyy-MM");
        }
        return format(start, "yyyy-MM-dd");
    }

    private static String format(Date date, String fmt) {
        return new SimpleDateFormat(fmt, Locale.getDefault()).format(date);
    }
}
