/*
 * Checks the clock layout flow. Picking a layout hides the layout list and shows the date formats,
 * and picking a format sends a four-byte time-surface setting to the band. A refused command shows
 * the failure text in a dialog and leaves the band's last value in place. The date format screen
 * is also checked to carry its title.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import cn.selnorex.l11.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Issue 10 job 5: a layout and then a date format go to the band; the date format screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ClockTypeTest extends SettingsTestBase {

    @Test
    public void layoutThenDateFormatIsSentToTheBand() {
        connectBand();
        ClockTypeActivity screen = open(ClockTypeActivity.class);
        // Each case is {layout, date format, then the three leading bytes expected}. The fourth
        // byte sent is 0 in both cases.
        int[][] cases = {{R.id.ll_timedatebattery12h, R.id.rl_mmddyy, 1, 2, 3}, {R.id.ll_timedate24h, R.id.rl_yyddmm, 0, 1, 7}};
        for (int[] c : cases) {
            click(screen, c[0]);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_dateformat).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.sv_clocktype).getVisibility());
            click(screen, c[1]);
            byte[] expected = {(byte) c[2], (byte) c[3], (byte) c[4], 0};
            assertTrue(await(() -> Arrays.equals(expected, band.state.timeSurface)));
        }
        // The success toast is checked once, after both cases.
        assertTrue(toastShown(screen, R.string.set_success));

        band.refuse(CommandConstant.COMMANDCODE_TIME_SURFACE_SETTING);
        click(screen, R.id.rl_ddmmyy);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && screen.getString(R.string.set_failed).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString())));
        // The band keeps the bytes from the second case, because the refused command changed
        // nothing.
        assertArrayEquals(new byte[]{0, 1, 7, 0}, band.state.timeSurface);

        DateFormatActivity dateFormat = open(DateFormatActivity.class);
        assertEquals(dateFormat.getString(R.string.dateformat), dateFormat.getTitle().toString());
    }
}
