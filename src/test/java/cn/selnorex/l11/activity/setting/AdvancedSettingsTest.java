/*
 * Checks the brightness toggles against the simulated band. The level read from the band selects
 * one toggle, and each click sends a new level. With Bluetooth disabled, a click is refused with a
 * tip and leaves both toggle and band unchanged. The test ends by checking that each sub-screen
 * row starts its activity.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ToggleButton;

import cn.selnorex.l11.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10 job 4: brightness read and set on the band; the sub-screens open. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest extends SettingsTestBase {

    private static boolean on(AdvancedSettingsActivity screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void readsAndSetsBrightnessAndOpensSubScreens() {
        connectBand();
        // As the assertions show, band level 0 pairs with the left toggle, 1 with the middle and 2
        // with the right.
        band.state.brightness = 1;
        AdvancedSettingsActivity screen = open(AdvancedSettingsActivity.class);
        assertTrue(await(() -> on(screen, R.id.tb_brightness_middle)));
        assertFalse(on(screen, R.id.tb_brightness_right));

        // Here the success toast is awaited first, so the level can be read directly. The next
        // click instead waits on the band state itself.
        click(screen, R.id.tb_brightness_right);
        assertTrue(toastShown(screen, R.string.set_success));
        assertEquals(2, band.state.brightness);
        click(screen, R.id.tb_brightness_left);
        assertTrue(await(() -> band.state.brightness == 0));
        // Selecting one level also unchecks the previously selected toggle.
        assertTrue(await(() -> !on(screen, R.id.tb_brightness_middle)));

        // Disabling the shadow adapter makes the next click bounce: the right toggle stays off and
        // brightness keeps 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(screen, R.id.tb_brightness_right);
        assertFalse(on(screen, R.id.tb_brightness_right));
        assertTrue(toastShown(screen, R.string.turn_on_bluetooth_tips));
        assertEquals(0, band.state.brightness);

        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_clocktype, R.id.rl_dateformat, R.id.rl_inactivityalert, R.id.rl_presetsleep};
        Class<?>[] screens = {ClockTypeActivity.class, DateFormatActivity.class, InactivityAlertActivity.class,
                PresetSleepActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(screen));
        }
    }
}
