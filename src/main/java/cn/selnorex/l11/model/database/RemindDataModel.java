/*
 * Maps the bluetooth library's RemindData to LitePal rows and back, field by field, through from
 * and toRemindData. Writers either upsert by remind_id or append a whole list. Readers return
 * exact matches, every reminder in insertion order, or a count. noOtherAtTime answers the clash
 * question for both editing and adding: two reminders clash when they share hour, minute and at
 * least one day.
 */
package cn.selnorex.l11.model.database;

import com.selnorex.bluetooth.bean.RemindData;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地保存的手环提醒 (table reminddatamodel), one row per RemindData.
 */
public class RemindDataModel extends DataSupport {

    /**
     * Key for saveOrUpdate and for skipping the edited reminder. It is separate from LitePal's own
     * id column, which findAllRemindDatas orders by.
     */
    private int remind_id;
    private int remind_type;
    private int remind_time_hours;
    private int remind_time_minutes;
    private int remind_set_ok;//开关 1开
    private String remind_text;
    private String remind_week;//7位 0/1, 下标0为周日

    private static RemindDataModel from(RemindData remindData) {
        RemindDataModel model = new RemindDataModel();
        model.remind_id = remindData.remind_id;
        model.remind_type = remindData.remind_type;
        model.remind_time_hours = remindData.remind_time_hours;
        model.remind_time_minutes = remindData.remind_time_minutes;
        model.remind_set_ok = remindData.remind_set_ok;
        model.remind_text = remindData.remind_text;
        model.remind_week = remindData.remind_week;
        return model;
    }

    private RemindData toRemindData() {
        RemindData remindData = new RemindData();
        remindData.remind_id = remind_id;
        remindData.remind_type = remind_type;
        remindData.remind_time_hours = remind_time_hours;
        remindData.remind_time_minutes = remind_time_minutes;
        remindData.remind_set_ok = remind_set_ok;
        remindData.remind_text = remind_text;
        remindData.remind_week = remind_week;
        return remindData;
    }

    /**
     * Updates the row with the same remind_id, or stores a new one.
     */
    public static void saveOrUpdate(RemindData remindData) {
        // The id goes in as text, for example 5 becomes "5". With no matching row, LitePal inserts
        // a new one.
        from(remindData).saveOrUpdate("remind_id = ?", "" + remindData.remind_id);
    }

    /**
     * The rows with the reminder's type, time and days.
     */
    public static List<RemindDataModel> findRemindDataModel(RemindData remindData) {
        // Every column must match, the whole remind_week string included, so "0100000" does not
        // match "0110000" even though both ring on Monday.
        return where("remind_type = ? and remind_time_hours = ? and remind_time_minutes = ? and remind_week = ?",
                "" + remindData.remind_type, "" + remindData.remind_time_hours,
                "" + remindData.remind_time_minutes, remindData.remind_week).find(RemindDataModel.class);
    }

    public static void deleteAll() {
        deleteAll(RemindDataModel.class);
    }

    /**
     * A null list stores nothing.
     */
    public static void saveAllRemindDataList(LinkedList<RemindData> remindDatas) {
        // Rows are appended without checking remind_id, so saving the same list twice doubles the
        // rows unless deleteAll runs in between.
        if (remindDatas == null) {
            return;
        }
        for (RemindData remindData : remindDatas) {
            from(remindData).save();
        }
    }

    public static int getAllCount() {
        return count(RemindDataModel.class);
    }

    public static List<RemindData> findAllRemindDatas() {
        List<RemindData> remindDatas = new ArrayList<>();
        // Ordering by LitePal's id gives the reminders back in the order they were inserted.
        for (RemindDataModel model : where().order("id asc").find(RemindDataModel.class)) {
            remindDatas.add(model.toRemindData());
        }
        return remindDatas;
    }

    /**
     * Editing: true when no reminder other than the edited one (same remind_id) rings at hour:minute on a day of
     * week.
     */
    public static boolean checkRemindHaveSameTime(RemindData editRemindData, int hour, int minute, String week) {
        return noOtherAtTime(editRemindData.remind_id, hour, minute, week);
    }

    /**
     * Adding: true when no reminder rings at hour:minute on a day of week.
     */
    public static boolean checkTime(int hour, int minute, String week) {
        return noOtherAtTime(null, hour, minute, week);
    }

    /**
     * A null skipRemindId checks every row. A non-null value leaves out the reminder being edited,
     * so it cannot clash with itself.
     */
    private static boolean noOtherAtTime(Integer skipRemindId, int hour, int minute, String week) {
        List<RemindDataModel> models = where("remind_time_hours = ? and remind_time_minutes = ?", "" + hour,
                "" + minute).find(RemindDataModel.class);
        for (RemindDataModel model : models) {
            // The Integer is unboxed for the comparison with the int field.
            if (skipRemindId != null && model.remind_id == skipRemindId) {
                continue;
            }
            // Compares days only up to the shorter string, and a row with a null remind_week never
            // clashes. For example, week "0010000" against a stored "0011000" has '1' at index 2
            // in both, so the method returns false.
            for (int i = 0; i < week.length() && model.remind_week != null && i < model.remind_week.length(); i++) {
                if (week.charAt(i) == '1' && model.remind_week.charAt(i) == '1') {
                    return false;
                }
            }
        }
        return true;
    }
}
