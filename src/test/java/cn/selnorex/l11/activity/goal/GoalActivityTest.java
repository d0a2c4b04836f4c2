/*
 * Checks GoalActivity against a connected StandInBand. It covers how the goals show when the band
 * refuses or answers, how the shown values map to the band's goal array, and how a new setting is
 * sent, stored or refused. Global events that the app posts are recorded by code, so the tests can
 * wait for code 1004 after each read or write. setUp connects the band before registering for
 * events, and tearDown unregisters, destroys any activity it built and then disconnects.
 */
package cn.selnorex.l11.activity.goal;

import static cn.selnorex.l11.activity.goal.BoundBand.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.GoalActivity;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.config.bean.LocalUserGoal;
import cn.selnorex.l11.eventbus.GlobalEvent;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.band.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {
    /**
     * A copy-on-write list, so the test thread can poll it with contains while other threads add
     * codes.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private StandInBand band;
    /**
     * Kept so that tearDown can pause, stop and destroy the screen; it stays null if a test never
     * builds one.
     */
    private ActivityController<GoalActivity> controller;

    @Subscribe
    public void onGlobalEvent(GlobalEvent event) {
        events.add(event.getCode());
    }

    @Before
    public void setUp() {
        band = BoundBand.connect();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BoundBand.disconnect();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The values come in the order steps, active minutes, distance, calories, sleep.
     */
    private static String[] shown(Activity a) {
        return new String[]{text(a, R.id.tv_step), text(a, R.id.tv_active_minutes), text(a, R.id.tv_distance),
                text(a, R.id.tv_calories), text(a, R.id.tv_sleep)};
    }

    /** Picks a wheel item on a goal row, presses Done and confirms the sync. */
    private static void setGoal(Activity activity, int rowId, int item) {
        click(activity.findViewById(rowId));
        BoundBand.scrollWheel(R.id.wheelSelect, item);
        click(BoundBand.popup().getContentView().findViewById(R.id.WheelDone));
        BoundBand.confirm();
    }

    @Test
    public void showsReadsAndSetsGoals() {
        // Nothing stored and the band's goals unreadable: the defaults show.
        band.refuse(CommandConstant.COMMANDCODE_GOALS_SETTING);
        controller = Robolectric.buildActivity(GoalActivity.class).setup();
        GoalActivity activity = controller.get();
        String failed = activity.getString(R.string.failed);
        assertTrue(StandInBand.idleUntil(() -> ShadowToast.showedToast(failed), 10000));
        // With the band's reply refused, the screen falls back to these values.
        assertArrayEquals(new String[]{"7000", "0", "5", "350", "8"}, shown(activity));

        // Back on the screen, the band's goals are read and stored: first a fresh band's, then others.
        band.accept(CommandConstant.COMMANDCODE_GOALS_SETTING);
        // Pausing and resuming makes the screen read the goals from the band again.
        controller.pause().resume();
        assertTrue(StandInBand.idleUntil(() -> events.contains(1004), 10000));
        assertArrayEquals(new String[]{"7000", "30", "5", "300", "8"}, shown(activity));
        events.clear();
        // The array holds steps in hundreds, then calories, distance, sleep and active minutes, so
        // {90,400,6,7,60} shows as 9000, 60, 6, 400, 7.
        band.state.goals = new int[]{90, 400, 6, 7, 60};
        controller.pause().resume();
        assertTrue(StandInBand.idleUntil(() -> events.contains(1004), 10000));
        assertArrayEquals(new String[]{"9000", "60", "6", "400", "7"}, shown(activity));
        assertEquals(9000, GoalConfig.getLocalUserGoal().getGoals_step());
        assertEquals(7, GoalConfig.getLocalUserGoal().getGoals_sleep());

        // Steps 12000 (wheel item 11) go to the band in hundreds; 1000 kcal (item 19) as they are.
        events.clear();
        setGoal(activity, R.id.rl_step, 11);
        assertTrue(StandInBand.idleUntil(() -> events.contains(1004), 10000));
        // 120 hundreds is the 12000 steps that were chosen.
        assertEquals(120, band.state.goals[0]);
        assertEquals(12000, GoalConfig.getLocalUserGoal().getGoals_step());
        setGoal(activity, R.id.rl_calories, 19);
        assertTrue(StandInBand.idleUntil(() -> band.state.goals[1] == 1000
                && GoalConfig.getLocalUserGoal().getGoals_calories() == 1000, 10000));
        assertEquals(activity.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());

        // A band that refuses keeps its goal and nothing new is stored.
        band.refuse(CommandConstant.COMMANDCODE_GOALS_SETTING);
        setGoal(activity, R.id.rl_sleep, 8);
        String setFailed = activity.getString(R.string.setting_failed);
        assertTrue(StandInBand.idleUntil(() -> ShadowToast.showedToast(setFailed), 10000));
        // Index 3 is sleep, which the band still holds at 7 after refusing item 8.
        assertEquals(7, band.state.goals[3]);
        LocalUserGoal stored = GoalConfig.getLocalUserGoal();
        assertEquals(7, stored.getGoals_sleep());
        assertEquals(12000, stored.getGoals_step());

        // Bluetooth switched off before the sync is confirmed: the screen says so and no spinner stays up.
        click(activity.findViewById(R.id.rl_step));
        // Done is pressed without turning the wheel, so only the confirm step is under test here.
        click(BoundBand.popup().getContentView().findViewById(R.id.WheelDone));
        BluetoothAdapter.getDefaultAdapter().disable();
        // Bluetooth is switched off between Done and OK, so the check happens when the sync is
        // confirmed.
        BoundBand.confirm();
        assertEquals(activity.getString(R.string.turn_on_bluetooth_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
