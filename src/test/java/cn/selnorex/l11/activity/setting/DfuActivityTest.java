package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import cn.selnorex.l11.R;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.ota.activity.DfuActivity;
import no.nordicsemi.android.ota.activity.DfuService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.band.StandInBand;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DfuActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DfuActivity.class).putExtra("OTA_NAME", "F02A#OTA")
                .putExtra("url", url).putExtra("version", "1.1");
        return Robolectric.buildActivity(DfuActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsFindsOtaBandAndStartsDfuService() throws Exception {
        byte[] image = "L11 firmware 1.1".getBytes("UTF-8");
        server.addFirmware("L11", "1.1", image);
        Application app = RuntimeEnvironment.getApplication();
        StandInBand band = StandInBand.install(app, "F02A#OTA", "AA:BB:CC:DD:EE:01");
        open(server.baseUrl() + "files/fw/L11_1.1.bin");
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(StandInBand.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000));
        band.advertise(-50);
        StandInBand.idleUntil(() -> false, 100);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File file = new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertTrue(Arrays.equals(image, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void missingFileIsReported() {
        DfuActivity activity = open(server.baseUrl() + "files/fw/none.bin");
        String failed = activity.getString(R.string.dfu_download_failed);
        TextView status = (TextView) activity.findViewById(R.id.tv_dfu_status);
        assertTrue(StandInBand.idleUntil(() -> failed.equals(status.getText().toString()), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
