/*
 * Checks the reminder store through LitePal on Robolectric. checkTime and checkRemindHaveSameTime
 * reject a time only when another reminder holds the same hour and minute on a day both week
 * strings mark. saveOrUpdate keys its rows by remind_id.
 */
package cn.selnorex.l11.model.database;

import com.selnorex.bluetooth.bean.RemindData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindDataModelTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a set reminder of type 1 with empty text; week is a string of seven 0/1 flags, where
     * a 1 marks a day.
     */
    private static RemindData remind(int id, int hour, int minute, String week) {
        RemindData remindData = new RemindData();
        remindData.remind_id = id;
        remindData.remind_type = 1;
        remindData.remind_time_hours = hour;
        remindData.remind_time_minutes = minute;
        remindData.remind_set_ok = 1;
        remindData.remind_text = "";
        remindData.remind_week = week;
        return remindData;
    }

    @Test
    public void timeCheckFailsOnlyForAnotherReminderAtTheSameTimeOnASharedDay() {
        RemindData monday = remind(1, 7, 30, "0000001");
        RemindDataModel.saveOrUpdate(monday);

        // Both masks have a 1 in the last place, so 7:30 clashes with the stored reminder; with no
        // shared 1, or with a different minute, it passes.
        assertFalse(RemindDataModel.checkTime(7, 30, "0100001"));
        assertTrue(RemindDataModel.checkTime(7, 30, "0100000"));
        assertTrue(RemindDataModel.checkTime(7, 31, "0000001"));
        // editing the reminder itself is no clash, another one at its time is
        assertTrue(RemindDataModel.checkRemindHaveSameTime(monday, 7, 30, "0000001"));
        // Reminder 2 moving to 7:30 on that same day would clash with reminder 1.
        assertFalse(RemindDataModel.checkRemindHaveSameTime(remind(2, 8, 0, "0000001"), 7, 30, "0000001"));
    }

    @Test
    public void saveOrUpdateReplacesTheRowWithTheSameRemindId() {
        RemindDataModel.saveOrUpdate(remind(1, 7, 30, "0000001"));
        RemindDataModel.saveOrUpdate(remind(2, 9, 0, "1000000"));
        RemindData changed = remind(1, 8, 15, "0000011");
        changed.remind_set_ok = 0;
        // Same remind_id 1, so this replaces the first row instead of adding a third; the asserts
        // find two rows, with the changed one still first.
        RemindDataModel.saveOrUpdate(changed);

        assertEquals(2, RemindDataModel.getAllCount());
        List<RemindData> all = RemindDataModel.findAllRemindDatas();
        assertEquals(8, all.get(0).remind_time_hours);
        assertEquals(15, all.get(0).remind_time_minutes);
        assertEquals("0000011", all.get(0).remind_week);
        assertEquals(0, all.get(0).remind_set_ok);
        assertEquals(2, all.get(1).remind_id);
    }
}
