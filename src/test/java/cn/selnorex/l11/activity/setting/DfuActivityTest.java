/*
 * Starts the firmware flashing screen with a download URL the test server has no file for. The
 * status text must turn to the download-failed message, and no service may be started. The extras
 * use the same keys the help screen passes when it hands over.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.selnorex.l11.R;

import no.nordicsemi.android.ota.activity.DfuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DfuActivity reports a firmware file it cannot download and starts no flash. */
@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest extends SettingsTestBase {

    @Test
    public void missingFileIsReported() {
        Intent intent = new Intent(app, DfuActivity.class).putExtra("OTA_NAME", "F02A#OTA")
                .putExtra("url", server.baseUrl() + "files/fw/none.bin").putExtra("version", "1.1");
        DfuActivity activity = Robolectric.buildActivity(DfuActivity.class, intent).setup().get();
        String failed = activity.getString(R.string.dfu_download_failed);
        TextView status = (TextView) activity.findViewById(R.id.tv_dfu_status);
        assertTrue(await(() -> failed.equals(status.getText().toString())));
        // Flashing runs in a service, so no started service means no flash began.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
