/*
 * Checks that choosing a unit sends it to the band. Only when the band accepts is the unit stored
 * locally, the chosen row marked, and a GlobalEvent posted. A refused command leaves the stored
 * unit as it was. An EventBus listener records every event code so the posts can be counted.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.eventbus.GlobalEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 10 job 2: the unit goes to the band and is stored (and the main screen told) only when it confirms. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUnitTest extends SettingsTestBase {

    public static class Listener {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(GlobalEvent event) {
            codes.add(event.getCode());
        }
    }

    @Test
    public void unitIsSentAndStoredOnlyWhenTheBandConfirms() {
        connectBand();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        ChangeUnitAcitivity screen = open(ChangeUnitAcitivity.class);
        // Each case is {row, band unit, stored unit, check mark}. US sends 1 but stores 0, and
        // metric sends 0 but stores 1, so band and local codes are reversed.
        int[][] cases = {{R.id.rl_unit_us, 1, 0, R.id.iv_unit_us}, {R.id.rl_unit_metro, 0, 1, R.id.iv_unit_metro}};
        for (int[] c : cases) {
            click(screen, c[0]);
            assertTrue(await(() -> AppConfig.getLocalUnit() == c[2]));
            assertEquals(c[1], band.state.unit);
            assertEquals(View.VISIBLE, screen.findViewById(c[3]).getVisibility());
        }
        // Two accepted changes must give exactly two events with code 1002.
        assertEquals(2, listener.codes.stream().filter(code -> code == 1002).count());

        // With the unit command refused, choosing US leaves the stored unit at 1, the metric value
        // from the last case.
        band.refuse(CommandConstant.COMMANDCODE_UNIT);
        click(screen, R.id.rl_unit_us);
        assertTrue(toastShown(screen, R.string.set_failed));
        assertEquals(1, AppConfig.getLocalUnit());
        EventBus.getDefault().unregister(listener);
    }
}
