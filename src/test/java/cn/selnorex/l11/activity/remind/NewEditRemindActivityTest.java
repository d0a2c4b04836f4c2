/*
 * Tests the reminder edit screen with a bound, connected band: new and edited reminders are
 * checked in the band's reminder list and in the reminder table, and bad input is checked to be
 * stopped before anything is sent. open() starts the screen, with the reminder to edit as an extra
 * or without one for a new reminder, and keeps each controller so tearDown can destroy them before
 * the band is disconnected. Times are picked in the wheel popup and saves go through a confirm
 * dialog.
 */
package cn.selnorex.l11.activity.remind;

import static cn.selnorex.l11.activity.goal.BoundBand.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.goal.BoundBand;
import cn.selnorex.l11.model.database.RemindDataModel;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.band.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class NewEditRemindActivityTest {
    /**
     * Every screen opened in a test, in order; the edit test reaches its second screen as index 1.
     */
    private final List<ActivityController<NewEditRemindActivity>> controllers = new ArrayList<>();
    private StandInBand band;

    @Before
    public void setUp() {
        band = BoundBand.connect();
    }

    @After
    public void tearDown() {
        for (ActivityController<NewEditRemindActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        BoundBand.disconnect();
    }

    private NewEditRemindActivity open(RemindData edit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEditRemindActivity.class);
        // Without this extra the screen starts as a new reminder.
        if (edit != null) {
            intent.putExtra("editRemindData", edit);
        }
        ActivityController<NewEditRemindActivity> controller =
                Robolectric.buildActivity(NewEditRemindActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The reminder counts as set on the band and has no text.
     */
    private static RemindData remind(int id, int type, int hour, int minute, String week) {
        RemindData remindData = new RemindData();
        remindData.remind_id = id;
        remindData.remind_type = type;
        remindData.remind_time_hours = hour;
        remindData.remind_time_minutes = minute;
        remindData.remind_week = week;
        remindData.remind_set_ok = 1;
        remindData.remind_text = "";
        return remindData;
    }

    private static void pickTime(NewEditRemindActivity activity, int hour, int minute) {
        // Clicking the time opens a popup whose two wheels are scrolled to the hour and minute
        // before it is saved.
        click(activity.findViewById(R.id.tv_time));
        BoundBand.scrollWheel(R.id.wheelHour, hour);
        BoundBand.scrollWheel(R.id.wheelMinute, minute);
        click(BoundBand.popup().getContentView().findViewById(R.id.timeWheelSave));
    }

    private static void save(NewEditRemindActivity activity) {
        click(activity.findViewById(R.id.btn_save));
        // Saving asks first; the reminder goes out only after the dialog is confirmed.
        BoundBand.confirm();
    }

    @Test
    public void newAndEditedRemindersReachTheBandAndTheTable() {
        // New: sport at 06:45 on Monday and Sunday.
        NewEditRemindActivity add = open(null);
        click(add.findViewById(R.id.radiobutton1));
        pickTime(add, 6, 45);
        assertEquals("06:45", ((TextView) add.findViewById(R.id.tv_time)).getText().toString());
        // Day buttons 1 and 7 give the week string "1000001", which the band receives as mask
        // 0x41, binary 1000001.
        click(add.findViewById(R.id.togglebutton_time1));
        click(add.findViewById(R.id.togglebutton_time7));
        save(add);
        assertTrue(StandInBand.idleUntil(add::isFinishing, 10000));
        // The band's entry is type, hour, minute, week mask and a last byte of 1.
        assertArrayEquals(new byte[]{5, 6, 45, 0x41, 1}, band.state.reminders.get(0));
        RemindData stored = RemindDataModel.findAllRemindDatas().get(0);
        assertEquals("1000001", stored.remind_week);
        assertEquals(45, stored.remind_time_minutes);

        // Edit: the band's sleep reminder at 22:00 every day becomes wake-up at 07:15.
        RemindData sleep = remind(2, 3, 22, 0, "1111111");
        // The band and the table both hold the sleep reminder before the screen edits it; 0x7F is
        // binary 1111111, every day.
        band.state.reminders.add(new byte[]{3, 22, 0, 0x7F, 1});
        RemindDataModel.saveOrUpdate(sleep);
        NewEditRemindActivity edit = open(sleep);
        assertEquals("22:00", ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());
        click(edit.findViewById(R.id.radiobutton5));
        pickTime(edit, 7, 15);
        // Leaving the screen and coming back keeps the edits.
        controllers.get(1).pause().resume();
        save(edit);
        assertTrue(StandInBand.idleUntil(edit::isFinishing, 10000));
        // Index 1, where the sleep reminder was, now holds the edited entry.
        assertArrayEquals(new byte[]{4, 7, 15, 0x7F, 1}, band.state.reminders.get(1));
        // Two rows, so the edit updated the stored reminder instead of adding one, keeping its id.
        assertEquals(2, RemindDataModel.getAllCount());
        stored = RemindDataModel.findAllRemindDatas().get(1);
        assertEquals(2, stored.remind_id);
        assertEquals(4, stored.remind_type);
        assertEquals(7, stored.remind_time_hours);
    }

    @Test
    public void checksStopBadReminders() {
        NewEditRemindActivity activity = open(null);
        // With nothing chosen, the type check comes first.
        save(activity);
        assertEquals(activity.getString(R.string.select_remind_type), ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.radiobutton3));
        save(activity);
        assertEquals(activity.getString(R.string.select_remind_day), ShadowToast.getTextOfLatestToast());

        // A stored 08:00 reminder on the last two days; the new one on day 1 at 08:00 is still
        // reported as the same time, so the days need not overlap.
        RemindDataModel.saveOrUpdate(remind(1, 1, 8, 0, "0000011"));
        click(activity.findViewById(R.id.togglebutton_time1));
        pickTime(activity, 8, 0);
        save(activity);
        assertEquals(activity.getString(R.string.remind_time_same), ShadowToast.getTextOfLatestToast());

        // Ten reminders are now stored, so one more is over the limit.
        for (int i = 2; i <= 10; i++) {
            RemindDataModel.saveOrUpdate(remind(i, 0, i, 30, "1111111"));
        }
        save(activity);
        assertEquals(activity.getString(R.string.remind_num_over_max), ShadowToast.getTextOfLatestToast());
        // None of the refused saves sent a reminder frame, and the screen stays open.
        assertEquals(0, band.getFrames(CommandConstant.COMMANDCODE_REMIND_SETTING).size());
        assertFalse(activity.isFinishing());
    }
}
