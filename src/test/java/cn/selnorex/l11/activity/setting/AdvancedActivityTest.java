/*
 * Checks the settings hub: its version and unit labels, that every row starts its screen, and that
 * the FAQ row starts nothing and shows a network-failure toast when offline. It also checks that
 * logout empties the stored access token and default band address, then starts the login screen
 * and finishes. The open, click, nextStarted, offline, confirm and toastShown helpers come from
 * SettingsTestBase.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.netlib.config.NetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10 job 1 (settings hub) and the hub's half of job 10 (FAQ only when online). */
@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest extends SettingsTestBase {

    @Test
    public void showsVersionAndUnitAndOpensEachRow() {
        // Unit 1 must show the metric label and 0 the imperial one. A fresh hub is opened each
        // round so the label reflects the value set just before it.
        for (int unit : new int[]{1, 0}) {
            AppConfig.setLocalUnit(unit);
            AdvancedActivity hub = open(AdvancedActivity.class);
            assertEquals("1.0", ((TextView) hub.findViewById(R.id.tv_version)).getText().toString());
            assertEquals(hub.getString(unit == 1 ? R.string.cent_kilometers : R.string.pound_miles),
                    ((TextView) hub.findViewById(R.id.tv_unit_new)).getText().toString());
        }
        AdvancedActivity hub = open(AdvancedActivity.class);
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so both
        // need changing together.
        int[] rows = {R.id.rl_unit, R.id.rl_notification, R.id.rl_advancedsettings, R.id.rl_presetsleep,
                R.id.rl_reset, R.id.rl_about_us, R.id.rl_about_faq, R.id.rl_help};
        Class<?>[] screens = {ChangeUnitAcitivity.class, NotificationsActivity.class, AdvancedSettingsActivity.class,
                PresetSleepActivity.class, RestoreFactoryActivity.class, AboutUsActivity.class, FaqActivity.class,
                HelpActivity.class};
        // Each click is checked against the next started intent straight away, so one row's intent
        // cannot be credited to another.
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(hub));
        }
        // The hub stays open, so this FAQ click differs from the earlier one only in connectivity.
        offline();
        click(hub, R.id.rl_about_faq);
        assertNull(nextStarted(hub));
        assertTrue(toastShown(hub, R.string.http_network_failed));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        // A token and a connected band are set first, so the test can show that logout empties
        // both.
        NetConfig.setAccessToken("token");
        connectBand();
        AdvancedActivity hub = open(AdvancedActivity.class);
        click(hub, R.id.rl_logout);
        confirm();
        assertEquals("cn.selnorex.l11.activity.LoginActivity", nextStarted(hub));
        // isFinishing proves the hub closed itself after starting login, which is named by its
        // class string here.
        assertTrue(hub.isFinishing());
        assertEquals("", NetConfig.getAccessToken());
        assertEquals("", BluetoothConfig.getDefaultMac(app));
    }
}
