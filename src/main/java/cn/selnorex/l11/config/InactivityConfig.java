/*
 * Persists sedentary-reminder settings as separate keyed values through the storage instance from
 * BaseLocalConfig: a reminder interval, start and end times split into hours and minutes, a string
 * for the active days and an int flag for whether setup succeeded. Each getter pairs with a setter
 * on the same key and falls back to a fixed default when nothing is saved, so the unset window
 * runs from 9:00 to 18:00.
 */
package cn.selnorex.l11.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 久坐提醒本地配置
 */

public class InactivityConfig extends BaseLocalConfig {

    /**
     * These strings are the persisted identifiers; renaming one leaves values already saved under
     * the old name unread.
     */
    private static String INACTIVITY_INTERVAL_TIME = "INACTIVITY_INTERVAL_TIME";        //提醒间隔时间
    private static String INACTIVITY_START_TIME_HOURS = "INACTIVITY_START_TIME_HOURS";  //提醒起始时间（小时）
    private static String INACTIVITY_START_TIME_MINUTES = "INACTIVITY_START_TIME_MINUTES";  //提醒起始时间（分钟）
    private static String INACTIVITY_END_TIME_HOURS = "INACTIVITY_END_TIME_HOURS";          //提醒结束时间（小时）
    private static String INACTIVITY_END_TIME_MINUTES = "INACTIVITY_END_TIME_MINUTES";      //提醒结束时间（分钟）

    /**
     * Stored as a free-form string; no format is enforced here.
     */
    private static String INACTIVITY_WEEK = "INACTIVITY_WEEK";                         //提醒可用周期
    private static String INACTIVITY_SET_OK = "INACTIVITY_SET_OK";                      //提醒是否设置成功


    public static int getInactivityIntervalTime() {
        // Defaults to 1; the value is stored and returned without any unit conversion or range
        // check.
        return getInstance().getInt(INACTIVITY_INTERVAL_TIME, 1);
    }

    public static void setInactivityIntervalTime(int inactivityIntervalTime) {
        getInstance().saveInt(INACTIVITY_INTERVAL_TIME, inactivityIntervalTime);
    }

    public static int getInactivityStartTimeHours() {
        return getInstance().getInt(INACTIVITY_START_TIME_HOURS, 9);
    }

    public static void setInactivityStartTimeHours(int inactivityStartTimeHours) {
        getInstance().saveInt(INACTIVITY_START_TIME_HOURS, inactivityStartTimeHours);
    }

    public static int getInactivityStartTimeMinutes() {
        return getInstance().getInt(INACTIVITY_START_TIME_MINUTES, 0);
    }

    public static void setInactivityStartTimeMinutes(int inactivityStartTimeMinutes) {
        getInstance().saveInt(INACTIVITY_START_TIME_MINUTES, inactivityStartTimeMinutes);
    }

    public static int getInactivityEndTimeHours() {
        return getInstance().getInt(INACTIVITY_END_TIME_HOURS, 18);
    }

    public static void setInactivityEndTimeHours(int inactivityEndTimeHours) {
        getInstance().saveInt(INACTIVITY_END_TIME_HOURS, inactivityEndTimeHours);
    }

    public static int getInactivityEndTimeMinutes() {
        return getInstance().getInt(INACTIVITY_END_TIME_MINUTES, 0);
    }

    public static void setInactivityEndTimeMinutes(int inactivityEndTimeMinutes) {
        getInstance().saveInt(INACTIVITY_END_TIME_MINUTES, inactivityEndTimeMinutes);
    }

    public static String getInactivityWeek() {
        // Returns the empty string when no days have been saved.
        return getInstance().getString(INACTIVITY_WEEK, "");
    }

    public static void setInactivityWeek(String inactivityWeek) {
        getInstance().saveString(INACTIVITY_WEEK, inactivityWeek);
    }

    public static int getInactivitySetOk() {
        // Returns 0 until a value is saved; any int is accepted, not only 0 or 1.
        return getInstance().getInt(INACTIVITY_SET_OK, 0);
    }

    public static void setInactivitySetOk(int inactivitySetOk) {
        getInstance().saveInt(INACTIVITY_SET_OK, inactivitySetOk);
    }
}
