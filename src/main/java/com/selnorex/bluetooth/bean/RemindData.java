/*
 * One reminder stored as plain public fields. It is serializable and has value equality over all
 * seven fields, so two reminders with the same id, type, time, days, text and set flag are equal.
 */
package com.selnorex.bluetooth.bean;

import java.io.Serializable;

/**
 * 提醒数据
 */
public class RemindData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1 in every new object.
     */
    public int remind_id = -1;
    public int remind_type;
    public int remind_time_hours;
    public int remind_time_minutes;
    /**
     * 7 chars of 0/1, index 0 Sunday ... index 6 Monday.
     */
    public String remind_week;
    public String remind_text;
    public int remind_set_ok;

    public RemindData() {
    }

    /**
     * Strings are compared through same, so a null string is equal only to another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemindData)) return false;
        RemindData that = (RemindData) o;
        return remind_id == that.remind_id && remind_type == that.remind_type
                && remind_time_hours == that.remind_time_hours && remind_time_minutes == that.remind_time_minutes
                && remind_set_ok == that.remind_set_ok && same(remind_week, that.remind_week)
                && same(remind_text, that.remind_text);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Uses the same seven fields as equals, so equal objects hash alike; int overflow in the
     * multiplications wraps, which is harmless for a hash.
     */
    @Override
    public int hashCode() {
        int h = remind_id;
        h = 31 * h + remind_type;
        h = 31 * h + remind_time_hours;
        h = 31 * h + remind_time_minutes;
        h = 31 * h + remind_set_ok;
        h = 31 * h + (remind_week == null ? 0 : remind_week.hashCode());
        h = 31 * h + (remind_text == null ? 0 : remind_text.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "remind_id=" + remind_id + " remind_type=" + remind_type + " time=" + remind_time_hours + ":"
                + remind_time_minutes + " remind_week=" + remind_week + " remind_set_ok=" + remind_set_ok
                + " remind_text=" + remind_text;
    }
}
