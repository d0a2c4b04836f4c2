/*
 * Checks that tapping the connection notification opens the main screen when no activity of the
 * app is running. The service is created so that it posts its foreground notification, and that
 * notification's content intent is sent. After the main looper idles, the next activity the
 * application starts must be MainActivity.
 */
package cn.selnorex.l11.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selnorex.bluetooth.manage.BluetoothService;

import cn.selnorex.l11.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 15 job 1: a tap on the connection notification, with no task of the app, opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionNotificationTest {

    @Test
    public void tapWithNoTaskStartsTheMainScreen() throws Exception {
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
