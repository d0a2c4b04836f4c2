/*
 * Checks the notification switches. Flags in the band's switch array are read into the checkboxes
 * and PushConfig. Each click followed by a confirm changes one flag on the band and in PushConfig.
 * Without a bound device, a click is refused with a toast and changes neither.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.push.config.PushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10 job 3: switches read from the band, set one by one after a confirm, kept in PushConfig. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends SettingsTestBase {

    private static boolean checked(NotificationsActivity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void readsTheBandsSwitchesAndSetsEachAfterConfirm() {
        connectBand();
        // Per the assertions, index 4 drives the call checkbox, 5 missed call and 6 SMS.
        band.state.switches[4] = 1;
        band.state.switches[6] = 1;
        NotificationsActivity screen = open(NotificationsActivity.class);
        // PushConfig is awaited first; the checkboxes are then checked without waiting.
        assertTrue(await(PushConfig::getIncomingCall));
        assertTrue(checked(screen, R.id.cb_call));
        assertTrue(checked(screen, R.id.cb_sms));
        assertFalse(checked(screen, R.id.cb_missed_call));

        click(screen, R.id.cb_missed_call);
        confirm();
        assertTrue(await(PushConfig::getMissCall));
        assertEquals(1, band.state.switches[5]);

        click(screen, R.id.cb_call);
        confirm();
        assertTrue(await(() -> !PushConfig.getIncomingCall()));
        assertEquals(0, band.state.switches[4]);

        // Removing the current user's bind record makes the next click fail: the SMS box stays
        // checked and switch 6 stays 1.
        UserBindDevice.deleteByUserId(AccountConfig.getUserId());
        click(screen, R.id.cb_sms);
        assertTrue(checked(screen, R.id.cb_sms));
        assertTrue(toastShown(screen, R.string.no_bind_device));
        assertEquals(1, band.state.switches[6]);
    }
}
