/*
 * Drives the reminder list screen against a simulated band that is connected before each test.
 * Reminders placed in the band's state before the screen opens must end up both in the local
 * RemindDataModel table and in the list. Switching, deleting and adding are then checked against
 * the band state and the table. Syncing finishes asynchronously, so every wait uses idleUntil with
 * a timeout. tearDown destroys the activity before disconnecting, so the screen's lifecycle ends
 * while the band is still connected.
 */
package cn.selnorex.l11.activity.remind;

import static cn.selnorex.l11.activity.goal.BoundBand.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.goal.BoundBand;
import cn.selnorex.l11.model.database.RemindDataModel;

import com.selnorex.bluetooth.bean.RemindData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import standin.band.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class RemindListActivityTest {
    private StandInBand band;
    /**
     * Set only by open(). It stays null in a test that never opens the screen, which is why
     * tearDown checks it first.
     */
    private ActivityController<RemindListActivity> controller;

    @Before
    public void setUp() {
        band = BoundBand.connect();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BoundBand.disconnect();
    }

    /**
     * setup() runs the activity through create, start and resume. The controller is kept so that
     * tearDown and the later pause/resume step can drive the same instance.
     */
    private RemindListActivity open() {
        controller = Robolectric.buildActivity(RemindListActivity.class).setup();
        return controller.get();
    }

    /**
     * getChildAt indexes the rows currently on screen, so the position equals the item index only
     * while the list is scrolled to its first row.
     */
    private static View row(RemindListActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.lv_remind_notes)).getChildAt(position);
    }

    @Test
    public void syncsListsSwitchesDeletesAndAdds() {
        // The assertions below tie these bytes to stored fields. The first byte becomes
        // remind_type, the second the hour, and the fourth (0x1F, binary 11111) becomes the
        // seven-character week string "0011111". The last byte is the on flag that the row switch
        // clears.
        band.state.reminders.add(new byte[]{5, 7, 30, 0x1F, 1});
        band.state.reminders.add(new byte[]{3, 22, 0, 0x7F, 1});
        RemindListActivity activity = open();
        // Both counts are awaited because the table and the adapter are filled separately, and the
        // list assertion needs the adapter to be done.
        assertTrue(StandInBand.idleUntil(() -> RemindDataModel.getAllCount() == 2
                && ((ListView) activity.findViewById(R.id.lv_remind_notes)).getCount() == 2, 10000));
        // Opening the screen also writes the current date to the band. Only the year is compared,
        // so the check does not depend on the exact moment.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), band.state.dateTime[0]);
        List<RemindData> stored = RemindDataModel.findAllRemindDatas();
        assertEquals("0011111", stored.get(0).remind_week);
        assertEquals(22, stored.get(1).remind_time_hours);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_remind_notes).getVisibility());

        // The first row's switch turns that reminder off on the band and locally.
        click(row(activity, 0).findViewById(R.id.togglebutton));
        // BoundBand.confirm() follows each click that changes the band, and runs before waiting on
        // the band state.
        BoundBand.confirm();
        assertTrue(StandInBand.idleUntil(() -> band.state.reminders.get(0)[4] == 0
                && RemindDataModel.findAllRemindDatas().get(0).remind_set_ok == 0, 10000));

        // Edit mode: the second row's delete removes it from the band and the table.
        click(activity.findViewById(R.id.tv_edit));
        // Deletion takes the row's delete icon and then the row's delete button, both on the
        // second row.
        click(row(activity, 1).findViewById(R.id.imagebutton_del));
        click(row(activity, 1).findViewById(R.id.btn_del));
        BoundBand.confirm();
        assertTrue(StandInBand.idleUntil(() -> band.state.reminders.size() == 1
                && RemindDataModel.getAllCount() == 1, 10000));
        // With the second reminder gone, the one left is the first, whose first byte was 5.
        assertEquals(5, RemindDataModel.findAllRemindDatas().get(0).remind_type);

        // Only the start intent is checked; the editor screen itself is never built.
        click(activity.findViewById(R.id.btn_addReminder));
        assertEquals(NewEditRemindActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyBandShowsPanelAndTenAreFull() {
        // A local row with no matching reminder on the band. Since the band is empty, the sync
        // must remove it rather than keep it.
        RemindData stale = new RemindData();
        stale.remind_week = "1111111";
        RemindDataModel.saveOrUpdate(stale);
        RemindListActivity activity = open();
        assertTrue(StandInBand.idleUntil(() -> RemindDataModel.getAllCount() == 0, 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_remind_notes).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_reminds).getVisibility());

        // Coming back to the screen reads the band again: ten reminders fill the list.
        for (int i = 0; i < 10; i++) {
            band.state.reminders.add(new byte[]{0, (byte) i, 0, 0x7F, 1});
        }
        // Pausing and resuming the same activity triggers the new read. Ten rows get a longer
        // timeout.
        controller.pause().resume();
        assertTrue(StandInBand.idleUntil(() -> RemindDataModel.getAllCount() == 10, 15000));
        // With ten stored, the add button shows the limit toast and starts nothing.
        click(activity.findViewById(R.id.btn_addReminder));
        assertEquals(activity.getString(R.string.remind_num_over), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
