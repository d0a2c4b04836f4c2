/*
 * Keeps the phone-model report state in BaseLocalConfig: a reported flag that defaults to false
 * and two time values that default to 0 until first saved.
 */
package cn.selnorex.netlib.config;

/**
 * 手机型号上报的状态
 */
public class PhoneModeConfig extends BaseLocalConfig {
    private static final String KEY_REPORTED = "phone_mode_reported";
    private static final String KEY_SYNCHRO_TIME = "phone_mode_synchro_time";
    private static final String KEY_REPORT_TIME = "phone_mode_report_time";

    public static boolean isReported() {
        return getInstance().getBoolean(KEY_REPORTED, false);
    }

    public static void setReported(boolean reported) {
        getInstance().saveBoolean(KEY_REPORTED, reported);
    }

    /**
     * 0 is also what comes back when nothing was saved, so callers cannot tell that apart from a
     * saved 0.
     */
    public static long getSynchroTime() {
        return getInstance().getLong(KEY_SYNCHRO_TIME, 0);
    }

    public static void setSynchroTime(long time) {
        getInstance().saveLong(KEY_SYNCHRO_TIME, time);
    }

    public static long getDataReportTime() {
        return getInstance().getLong(KEY_REPORT_TIME, 0);
    }

    public static void setDataReportTime(long time) {
        getInstance().saveLong(KEY_REPORT_TIME, time);
    }
}
