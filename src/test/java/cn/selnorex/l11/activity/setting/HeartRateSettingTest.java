/*
 * Checks heart-rate auto tracking. A band interval of 0 blocks turning tracking on until an
 * interval is chosen. A non-zero interval is read into the checkbox, the label and
 * DeviceSyncConfig. A wheel pick followed by a confirm sends a new interval. Turning tracking off
 * after a confirm sends 0, while the label keeps the last interval.
 */
package cn.selnorex.l11.activity.setting;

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
import org.robolectric.shadows.ShadowDialog;

/** Issue 10 job 8: the band's heart-rate interval is read, changed and switched off after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateSettingTest extends SettingsTestBase {

    private static boolean tracking(HeartRateSettingActivity screen) {
        return ((CheckBox) screen.findViewById(R.id.cb_auto_track)).isChecked();
    }

    private static String interval(HeartRateSettingActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_frequency_value)).getText().toString();
    }

    @Test
    public void readsChangesAndSwitchesOffTheInterval() {
        connectBand();
        band.state.heartRateInterval = 0;
        DeviceSyncConfig.setAutoHeartRateTime(0);
        HeartRateSettingActivity first = open(HeartRateSettingActivity.class);
        // The first frame plus idle() lets the screen's read of the band finish, so the click is
        // judged against the zero interval.
        assertTrue(await(() -> band.getFrames().size() > 0));
        idle();
        click(first, R.id.cb_auto_track);
        assertTrue(toastShown(first, R.string.auto_track_select_time_first));
        assertFalse(tracking(first));

        band.state.heartRateInterval = 15;
        // A second screen is opened so the new interval is read at start-up.
        HeartRateSettingActivity screen = open(HeartRateSettingActivity.class);
        assertTrue(await(() -> tracking(screen) && "15".equals(interval(screen))));
        assertEquals(15, DeviceSyncConfig.getAutoHeartRateTime());

        click(screen, R.id.rl_frequency);
        // Index 3 on the wheel is expected to send 45, as the wait below checks.
        pickInPopup(R.id.wheelSelect, 3);
        clickInPopup(R.id.WheelDone);
        confirm();
        assertTrue(await(() -> band.state.heartRateInterval == 45 && DeviceSyncConfig.getAutoHeartRateTime() == 45));
        assertTrue(toastShown(screen, R.string.auto_track_set_ok));

        click(screen, R.id.cb_auto_track);
        // Cancelling the confirm dialog leaves the checkbox checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        idle();
        assertTrue(tracking(screen));
        click(screen, R.id.cb_auto_track);
        confirm();
        assertTrue(await(() -> band.state.heartRateInterval == 0));
        assertTrue(await(() -> !tracking(screen)));
        // The label still shows 45 after tracking is switched off.
        assertEquals("45", interval(screen));
    }
}
