/*
 * Checks the inactivity alert screen against an eight-byte record on the simulated band. The
 * record is read into the time labels, the interval label and the toggles. Edits go back through
 * save(), which confirms and waits until the band's record equals an expected array. Equal start
 * and end times, or no chosen day, show a tip and send nothing. A refused command shows a failure
 * toast and closes the dialog.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import cn.selnorex.l11.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Issue 10 job 6: the band's alert is read, and a new one saved after its checks. */
@RunWith(RobolectricTestRunner.class)
public class InactivityAlertTest extends SettingsTestBase {

    private static String text(InactivityAlertActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean on(InactivityAlertActivity screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Opens the time row, sets the hour and minute wheels by index, and saves the popup. The
     * indexes equal the hour and minute, as the 10:00 start in the saved record shows.
     */
    private void pickTime(InactivityAlertActivity screen, int row, int hour, int minute) {
        click(screen, row);
        pickInPopup(R.id.wheelHour, hour);
        pickInPopup(R.id.wheelMinute, minute);
        clickInPopup(R.id.timeWheelSave);
    }

    /**
     * The assertion message prints the band's actual record, so a failure shows what was really
     * sent.
     */
    private void save(byte[] expected) {
        confirm();
        assertTrue(Arrays.toString(band.state.inactivity), await(() -> Arrays.equals(expected, band.state.inactivity)));
    }

    @Test
    public void readsTheBandsAlertAndSavesANewOne() {
        connectBand();
        // on, Sunday and Monday, 60 min, 08:30-17:45
        band.state.inactivity = new byte[]{(byte) 0xC1, 60, 8, 30, 17, 45, 0, 0};
        InactivityAlertActivity screen = open(InactivityAlertActivity.class);
        assertTrue(await(() -> "08:30".equals(text(screen, R.id.tv_time_start))));
        assertEquals("17:45", text(screen, R.id.tv_time_end));
        // A 60-minute interval is shown with the h1min0 string.
        assertEquals(screen.getString(R.string.h1min0), text(screen, R.id.tv_time_interval));
        assertTrue(on(screen, R.id.tb_open) && on(screen, R.id.togglebutton_time7) && on(screen, R.id.togglebutton_time1));

        pickTime(screen, R.id.rl_start, 10, 0);
        click(screen, R.id.rl_interval);
        // Index 1 of the interval wheel gives 30 minutes, matching the min30 label and the 30 in
        // the saved record.
        pickInPopup(R.id.wheelSelect, 1);
        clickInPopup(R.id.WheelDone);
        assertEquals(screen.getString(R.string.min30), text(screen, R.id.tv_time_interval));
        // Turning on day 3 adds one bit: 0xC1 becomes 0xC5, a difference of 0x04.
        click(screen, R.id.togglebutton_time3);
        click(screen, R.id.tv_edit);
        // switch + Sun..Mon = 1 1000101
        save(new byte[]{(byte) 0xC5, 30, 10, 0, 17, 45, 0, 0});

        // a cancelled pick is not sent
        click(screen, R.id.rl_interval);
        pickInPopup(R.id.wheelSelect, 5);
        clickInPopup(R.id.WheelCancle);
        // Switching off clears the top bit, so 0xC5 minus 0x80 gives 0x45. The interval staying 30
        // shows the cancelled pick was dropped.
        click(screen, R.id.tb_open);
        click(screen, R.id.tv_edit);
        save(new byte[]{0x45, 30, 10, 0, 17, 45, 0, 0});

        // An end time equal to the 10:00 start is rejected before anything is sent.
        pickTime(screen, R.id.rl_end, 10, 0);
        click(screen, R.id.tv_edit);
        assertTrue(toastShown(screen, R.string.set_sedentary_time_same_tip));
        pickTime(screen, R.id.rl_end, 18, 0);
        // Switching back on and clearing days 1, 3 and 7 removes every day set so far (0x45 had
        // three day bits), which the cycle tip rejects.
        click(screen, R.id.tb_open);
        for (int id : new int[]{R.id.togglebutton_time1, R.id.togglebutton_time3, R.id.togglebutton_time7}) {
            click(screen, id);
        }
        click(screen, R.id.tv_edit);
        assertTrue(toastShown(screen, R.string.set_sedentary_cycleTime_tip));
        assertArrayEquals(new byte[]{0x45, 30, 10, 0, 17, 45, 0, 0}, band.state.inactivity);

        // Re-selecting day 1 makes the record valid again. The refusal is set before confirm, so
        // the send itself fails.
        click(screen, R.id.togglebutton_time1);
        click(screen, R.id.tv_edit);
        band.refuse(CommandConstant.COMMANDCODE_INACTIVITY);
        confirm();
        assertTrue(toastShown(screen, R.string.set_failed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
