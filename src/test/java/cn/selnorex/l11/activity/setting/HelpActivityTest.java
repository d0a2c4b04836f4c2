/*
 * Checks the help screen. It shows the app version, the device name and the firmware version read
 * from the band, with a retry after a failed read. The update check stops without a known band
 * version, refuses a band whose uid is not the current user's, and reports when no newer firmware
 * exists. When the test server holds newer firmware, the check confirms, sends one upgrade-mode
 * frame and starts the flashing screen. That screen finds the advertising band and hands a
 * downloaded file to the DFU service.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import cn.selnorex.l11.R;
import cn.selnorex.l11.model.database.UserBindDevice;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.ota.activity.DfuActivity;
import no.nordicsemi.android.ota.activity.DfuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.band.StandInBand;

/** Issue 11: versions on the help screen, the update check, and the hand-over to Nordic's DFU service. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends SettingsTestBase {

    private static String text(HelpActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionsAndRetriesAFailedRead() {
        connectBand();
        band.state.version = "1.05";
        // Refusing the version command makes the first read fail, so the failure dialog appears.
        band.refuse(CommandConstant.COMMANDCODE_DEVICE_VERSION);
        HelpActivity screen = open(HelpActivity.class);
        assertEquals("1.0", text(screen, R.id.tv_appversion));
        assertEquals("L11A0001", text(screen, R.id.tv_dn));
        assertTrue(dialogShown(screen.getString(R.string.device_version_get_failed)));
        // The label keeps its earlier value; only the retry below changes it.
        assertEquals("1.0", text(screen, R.id.tv_firwareversion));
        // accept lifts the refusal. confirm() then answers the failure dialog, which leads to the
        // retried read.
        band.accept(CommandConstant.COMMANDCODE_DEVICE_VERSION);
        confirm();
        assertTrue(await(() -> "1.05".equals(text(screen, R.id.tv_firwareversion))));
    }

    @Test
    public void anUnknownBandVersionIsNotComparedWithTheServers() {
        // Clearing the version stored in the bind record, together with the refused read, leaves
        // the app with no band version at all.
        UserBindDevice bind = UserBindDevice.getBindDevice(USER_ID);
        bind.setDeviceVersion(null);
        UserBindDevice.updateOrAddByUserId(bind);
        connectBand();
        band.state.uid = USER_ID;
        band.refuse(CommandConstant.COMMANDCODE_DEVICE_VERSION);
        HelpActivity screen = open(HelpActivity.class);
        assertTrue(dialogShown(screen.getString(R.string.device_version_get_failed)));
        // With no version, the check shows the same failure message as a toast instead of
        // comparing with the server.
        click(screen, R.id.tv_check_update);
        assertTrue(toastShown(screen, R.string.device_version_get_failed));
    }

    @Test
    public void checkRefusesAnotherUsersBandAndFindsNoNewerFirmware() throws Exception {
        connectBand();
        band.state.version = "1.05";
        // A uid other than USER_ID marks the band as bound to another user.
        band.state.uid = 99;
        HelpActivity screen = open(HelpActivity.class);
        assertTrue(await(() -> "1.05".equals(text(screen, R.id.tv_firwareversion))));
        click(screen, R.id.tv_check_update);
        assertTrue(toastShown(screen, R.string.userUID_wrong));

        band.state.uid = USER_ID;
        Thread.sleep(850);
        click(screen, R.id.tv_check_update);
        assertTrue(toastShown(screen, R.string.last_updated));
        // No upgrade-mode frame reaches the band when the server has nothing newer than 1.05.
        assertEquals(0, band.getFrames(CommandConstant.COMMANDCODE_UPGRADE_MODE).size());
    }

    @Test
    public void newerFirmwareIsDownloadedAndHandedToTheDfuService() throws Exception {
        byte[] image = "L11 firmware 2.0".getBytes("UTF-8");
        // The server offers 2.0, newer than the band's 1.05, so the check goes on to the update
        // prompt.
        server.addFirmware("L11", "2.0", image);
        connectBand();
        band.state.version = "1.05";
        band.state.uid = USER_ID;
        HelpActivity screen = open(HelpActivity.class);
        assertTrue(await(() -> "1.05".equals(text(screen, R.id.tv_firwareversion))));
        click(screen, R.id.tv_check_update);
        assertTrue(dialogShown(screen.getString(R.string.updateFw_tips, "2.0")));
        confirm();
        // The flashing screen is started only after the confirm, so its start is awaited.
        assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent dfu = shadowOf(screen).getNextStartedActivity();
        assertEquals(DfuActivity.class.getName(), dfu.getComponent().getClassName());
        assertEquals("F02A#OTA", dfu.getStringExtra("OTA_NAME"));
        assertEquals(server.baseUrl() + "files/fw/L11_2.0.bin", dfu.getStringExtra("url"));
        assertEquals("2.0", dfu.getStringExtra("version"));
        // Exactly one upgrade-mode frame is sent before the hand-over.
        assertEquals(1, band.getFrames(CommandConstant.COMMANDCODE_UPGRADE_MODE).size());

        // The intent the help screen started is reused to build the flashing screen.
        DfuActivity flash = Robolectric.buildActivity(DfuActivity.class, dfu).setup().get();
        String scanning = flash.getString(R.string.dfu_scanning, "F02A#OTA");
        TextView status = (TextView) flash.findViewById(R.id.tv_dfu_status);
        assertTrue(await(() -> scanning.equals(status.getText().toString())));
        // The scan must first show its scanning status; the band then advertises so the scan can
        // find it.
        band.advertise(-50);
        idle();
        Intent service = null;
        // Every started service is drained, and the last DfuService intent is kept; other services
        // may be started too.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DfuService.class.getName().equals(started.getComponent().getClassName())) {
                service = started;
            }
        }
        // The intent must carry the band's address and a path to a file holding exactly the bytes
        // the server offered.
        assertEquals(MAC, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File file = new File(service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }
}
