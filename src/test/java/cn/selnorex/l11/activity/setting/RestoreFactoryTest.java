/*
 * Drives the factory-restore screen end to end. The band is registered, paired, connected and
 * given non-default sync and inactivity settings. Confirming the reset must then send one restore
 * frame to the band, remove the server pairing, and clear the local bind record and settings,
 * before leading on to the next-device screen. Offline, the same button only shows a
 * network-failure toast.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.config.InactivityConfig;
import cn.selnorex.l11.model.database.UserBindDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10 job 9: reset on the band, unpair on the server and locally, then bind a new band. */
@RunWith(RobolectricTestRunner.class)
public class RestoreFactoryTest extends SettingsTestBase {

    /**
     * Counts the members of the "pairings" object in the server's JSON state; the test expects 1
     * after the pair call and 0 after the reset.
     */
    private int pairings() {
        return new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonObject("pairings").size();
    }

    @Test
    public void resetsTheBandAndRemovesThePairing() throws Exception {
        post("account/register", "{\"account\":\"ann@mail.example\",\"password\":\"secret1\"}");
        // Pairs through the server as another client would, so the pairing the reset must remove
        // exists before the screen opens.
        post("device/pair", "{\"userId\":" + USER_ID + ",\"userInfoId\":5001,\"deviceIds\":[\"L11A0001\"],\"productCode\":\"L11\"}");
        assertEquals(1, pairings());
        connectBand();
        BluetoothConfig.setServerDeviceID(app, "L11A0001");
        // Non-default settings, so the assertions after the reset show that each one was cleared.
        DeviceSyncConfig.setTime(23, 15, 5, 30);
        DeviceSyncConfig.setAutoSleepSwitch(true);
        InactivityConfig.setInactivityIntervalTime(90);
        InactivityConfig.setInactivityWeek("1,2,3");

        RestoreFactoryActivity screen = open(RestoreFactoryActivity.class);
        click(screen, R.id.btnRestoreFactory);
        assertTrue(dialogShown(screen.getString(R.string.restore_factory_tips)));
        confirm();
        assertTrue(dialogShown(screen.getString(R.string.restore_factory_success)));
        assertEquals(1, band.getFrames(CommandConstant.COMMANDCODE_RESTORE_FACTORY).size());
        assertEquals(0, pairings());
        assertNull(UserBindDevice.getBindDevice(USER_ID));
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertEquals("", BluetoothConfig.getServerDeviceID(app));
        assertFalse(DeviceSyncConfig.getAutoSleepSwitch());
        assertEquals(0, InactivityConfig.getInactivityIntervalTime());
        assertEquals("", InactivityConfig.getInactivityWeek());
        // The second OK dismisses the success dialog, and only then may the next screen be
        // started.
        confirm();
        assertEquals("cn.selnorex.l11.activity.EnsureDeviceNearbyActivity1", nextStarted(screen));

        offline();
        RestoreFactoryActivity again = open(RestoreFactoryActivity.class);
        click(again, R.id.btnRestoreFactory);
        assertTrue(toastShown(again, R.string.http_network_failed));
    }
}
