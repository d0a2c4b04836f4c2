/*
 * Checks that the bind table keeps one record per user: a second updateOrAddByUserId for user 1
 * replaces its address and device id without touching user 2, and deleteByUserId removes only that
 * user's record.
 */
package cn.selnorex.l11.model.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserBindDeviceTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a record with the given user, address and device id and a fixed name.
     */
    private static UserBindDevice device(int userId, String address, String deviceId) {
        UserBindDevice device = new UserBindDevice();
        device.setUserId(userId);
        device.setDeviceAddress(address);
        device.setDeviceId(deviceId);
        device.setDeviceName("L11");
        return device;
    }

    @Test
    public void oneBindRecordPerUserUntilDeleted() {
        UserBindDevice.updateOrAddByUserId(device(1, "AA:BB:CC:DD:EE:01", "W1"));
        UserBindDevice.updateOrAddByUserId(device(2, "AA:BB:CC:DD:EE:02", "W2"));
        UserBindDevice.updateOrAddByUserId(device(1, "AA:BB:CC:DD:EE:03", "W3"));

        assertEquals("AA:BB:CC:DD:EE:03", UserBindDevice.getBindDevice(1).getDeviceAddress());
        assertEquals("W3", UserBindDevice.getBindDeviceId(1));
        assertEquals("W2", UserBindDevice.getBindDeviceId(2));

        // After the delete, getBindDevice gives null and haveBindDevice false for user 1, while
        // user 2 keeps its W2 record.
        UserBindDevice.deleteByUserId(1);
        assertNull(UserBindDevice.getBindDevice(1));
        assertFalse(UserBindDevice.haveBindDevice(1));
        assertTrue(UserBindDevice.haveBindDevice(2));
    }
}
