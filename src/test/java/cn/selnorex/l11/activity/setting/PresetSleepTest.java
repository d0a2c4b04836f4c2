/*
 * Checks the preset sleep screen against a five-byte window on the band. Bedtime, wake time and
 * the switch state are read into the labels, the checkbox and DeviceSyncConfig. Edits are saved
 * through tv_edit and confirm. Turning the switch off sends zeros for the four time bytes while
 * the last byte stays. Equal bedtime and wake time are refused with a toast.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.DeviceSyncConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 10 job 7: the band's sleep window is read, and a new one saved with its switch. */
@RunWith(RobolectricTestRunner.class)
public class PresetSleepTest extends SettingsTestBase {

    private static String text(PresetSleepActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void pickTime(PresetSleepActivity screen, int row, int hour, int minute) {
        click(screen, row);
        pickInPopup(R.id.wheelHour, hour);
        pickInPopup(R.id.wheelMinute, minute);
        clickInPopup(R.id.timeWheelSave);
    }

    @Test
    public void readsTheBandsWindowAndSavesANewOne() {
        connectBand();
        // As "22:30" and "06:45" show, the bytes are bed hour, bed minute, wake hour and wake
        // minute. The trailing 7 survives every save.
        band.state.sleepWindow = new byte[]{22, 30, 6, 45, 7};
        PresetSleepActivity screen = open(PresetSleepActivity.class);
        assertTrue(await(() -> "22:30".equals(text(screen, R.id.tv_bedtime))));
        assertEquals("06:45", text(screen, R.id.tv_awaketime));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_sleep_sw)).isChecked());
        assertTrue(DeviceSyncConfig.getAutoSleepSwitch());

        // Wheel indexes equal the hour and minute, as the 23 and 15 in the saved window show.
        pickTime(screen, R.id.rl_bedtime, 23, 15);
        click(screen, R.id.tv_edit);
        confirm();
        assertTrue(await(() -> Arrays.equals(new byte[]{23, 15, 6, 45, 7}, band.state.sleepWindow)));
        // The new bed minute is also stored locally, in DeviceSyncConfig.
        assertTrue(await(() -> DeviceSyncConfig.getBedTimeM() == 15));

        // Unchecking the switch and saving zeroes the four time bytes and clears the local switch.
        click(screen, R.id.cb_sleep_sw);
        click(screen, R.id.tv_edit);
        confirm();
        assertTrue(await(() -> Arrays.equals(new byte[]{0, 0, 0, 0, 7}, band.state.sleepWindow)));
        assertTrue(await(() -> !DeviceSyncConfig.getAutoSleepSwitch()));
        // While off, the label offers to enable auto sleep.
        assertEquals(screen.getString(R.string.preset_sleep_enable), text(screen, R.id.tv_auto_sleep));

        // A wake time of 23:15 equals the bedtime picked earlier, so the save is refused.
        click(screen, R.id.cb_sleep_sw);
        pickTime(screen, R.id.rl_awaketime, 23, 15);
        click(screen, R.id.tv_edit);
        confirm();
        assertTrue(toastShown(screen, R.string.sleep_time_same_failed));
        // Nothing was sent: the band keeps the zeroed window and the local switch stays off.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 7}, band.state.sleepWindow);
        assertFalse(DeviceSyncConfig.getAutoSleepSwitch());
    }
}
