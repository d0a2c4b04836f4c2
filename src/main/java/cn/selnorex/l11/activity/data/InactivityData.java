/*
 * Keeps one inactivity setting (an interval, a start and an end hour and minute, a week string and
 * a set flag) in static fields, so every instance and caller shares the same values; clearData
 * resets them and toString joins them for logging.
 */
package cn.selnorex.l11.activity.data;

public class InactivityData {
    private static final long serialVersionUID = 1L;

    public InactivityData() {
        super();
    }

    public static int inactivity_interval_time = 0;
    public static int inactivity_start_time_hours = 0;
    public static int inactivity_start_time_minutes = 0;
    public static int inactivity_end_time_hours = 0;
    public static int inactivity_end_time_minutes = 0;
    public static String inactivity_week;
    public static int inactivity_set_ok = 0;


    /**
     * Resets each field to 0 and inactivity_week to "". Before the first call inactivity_week is
     * still null, so toString prints "null" for it.
     */
    public void clearData() {
        inactivity_interval_time = 0;
        inactivity_start_time_hours = 0;
        inactivity_start_time_minutes = 0;
        inactivity_end_time_hours = 0;
        inactivity_end_time_minutes = 0;
        inactivity_week = "";
        inactivity_set_ok = 0;
    }

    @Override
    public String toString() {


        return "inactivity_set_ok = " + inactivity_set_ok + " inactivity_week = " + inactivity_week +
                " inactivity_interval_time = " + inactivity_interval_time + " inactivity_start_time_hours = " + inactivity_start_time_hours +
                " inactivity_start_time_minutes = " + inactivity_start_time_minutes + " inactivity_end_time_hours = " + inactivity_end_time_hours +
                " inactivity_end_time_minutes = " + inactivity_end_time_minutes;
    }
}
