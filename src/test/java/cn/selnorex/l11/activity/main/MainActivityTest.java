/*
 * Tests the main screen against the server and band set up by the base class: band status, today's
 * totals against goals, the friends ranking, side-menu navigation, the exit prompt, the sleep
 * switch and the sync button. Data is placed on the server and the band before the screen starts.
 * Screen work runs on the main looper, so each check that waits for the band or network polls with
 * until(), which idles the looper for up to 10000 ms. sync() builds the sync service directly and
 * keeps it in syncService so that stopSync() can destroy it after the test.
 */
package cn.selnorex.l11.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.show.LineRankData;
import cn.selnorex.l11.activity.MainActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.config.bean.LocalUserGoal;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.uploaddata.SyncDataService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestBase {
    private ServiceController<SyncDataService> syncService;

    @After
    public void stopSync() {
        // Only tests that call sync() create the service, so the field stays null in the others.
        if (syncService != null) {
            syncService.destroy();
        }
    }

    /** Creates the sync service that the screen starts on connecting, sends it the sync broadcast, waits for the end. */
    private void sync(MainActivity main) {
        // Robolectric records services started by the screen rather than running them, so the
        // service is created here for the broadcast to have a receiver.
        syncService = Robolectric.buildService(SyncDataService.class).create();
        SyncDataService.sendUploadBroadcast(SyncDataService.ACTION_DEVICE_SYNC_NOW);
        String ok = main.getString(R.string.sync_data_ok);
        assertTrue(until(() -> ok.equals(toast())));
    }

    /**
     * Takes the first account that queryJoin returns for the login, so it assumes the login is
     * registered on the server.
     */
    private static int ddIdOf(final String login) {
        return ((QueryJoinObtain) Reply.call(l -> RequestManager.getInstance().queryJoin(new QueryJoin(login), l)))
                .getAccounts().get(0).getDdId();
    }

    /** An invitation each way makes two accounts friends. */
    private static void befriend(final int a, final int b) {
        // A single invitation is not enough, so one is sent in each direction.
        Reply.call(l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(a).setFriendId(b), l));
        Reply.call(l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(b).setFriendId(a), l));
    }

    private static int iconRes(MainActivity main, int id) {
        // Robolectric's drawable shadow gives the resource id the drawable was inflated from, so
        // icons can be compared with R.mipmap ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether a text view under root shows a text containing part. */
    private static boolean shows(View root, String part) {
        // A depth-first search that stops at the first text view whose text contains the part.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().contains(part);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String startedService() {
        // The shadow hands out each recorded service intent once and returns null when none is
        // left.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private MainActivity startMainConnected() {
        final MainActivity main = start(MainActivity.class);
        // The status text turns to connected only once the band link is up, so start() alone does
        // not wait long enough.
        assertTrue(until(() -> main.getString(R.string.connected).equals(text(main.getWindow().getDecorView(),
                R.id.tv_device_status))));
        return main;
    }

    @Test
    public void showsBandGoalsStatusAndTopFiveFriends() {
        // signUp overwrites the stored account each time, so the user signed up last, me, is the
        // one the screen shows.
        for (int i = 1; i <= 5; i++) {
            signUp("friend" + i + "@mail.test", "secret1");
        }
        signUp("me@mail.test", "secret1");
        int me = ddIdOf("me@mail.test");
        for (int i = 1; i <= 5; i++) {
            befriend(me, ddIdOf("friend" + i + "@mail.test"));
        }
        // The battery value set here is the one the screen must show as "57%".
        band.state.battery = 57;
        // The band's records: two of today (device seconds are wall time at UTC+8), one of yesterday.
        long today = LocalDate.now().toEpochDay() * 86400 - 8 * 3600;
        // This record starts an hour before that midnight, so it belongs to yesterday and must
        // stay out of today's totals.
        band.state.sportRecords.add(new long[]{today - 3600, 900, 30000, 700, 9});
        // With the next record, today's second fields sum to 1500 + 1000 = 2500 and the last
        // fields to 20 + 15 = 35, the values checked on the step and sport tiles.
        band.state.sportRecords.add(new long[]{today + 60, 1500, 60000, 1300, 20});
        band.state.sportRecords.add(new long[]{today + 3660, 1000, 40000, 1000, 15});
        // One heart record at the same time as the first of today's records, with the 72 that the
        // status area must show.
        band.state.heartRecords.add(new long[]{0, today + 60, 72});
        bindBand();
        LocalUserGoal goal = new LocalUserGoal();
        goal.setGoals_step(10000);
        // Only the step goal is set, so the calorie tile shows its default goal.
        GoalConfig.setLocalUserGoal(goal);

        final MainActivity main = startMainConnected();
        // The records reach the screen only through a sync, so the totals are checked after it.
        sync(main);
        View root = main.getWindow().getDecorView();
        // The battery text may arrive after the sync toast, so it is polled as well.
        assertTrue(until(() -> "57%".equals(text(root, R.id.tv_device_power))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_device_power).getVisibility());
        assertEquals(R.mipmap.ic_device_connected, iconRes(main, R.id.connectIcon));
        assertEquals(main.getString(R.string.device_name_lfo2a), text(root, R.id.tv_device_name));

        // Today's totals from the band against the goals: the stored step goal, the default calorie goal.
        View steps = main.findViewById(R.id.tp_stpes);
        assertTrue(text(steps, R.id.tpv_curr).contains("2500"));
        assertTrue(text(steps, R.id.tpv_goal).contains("10000"));
        // The bar shows 2500 of 10000, and the goal text lies inside its tile.
        ProgressBar bar = steps.findViewById(R.id.tpv_progress);
        // A ProgressBar maps progress to drawable levels from 0 to 10000, so 2500 of a 10000 max
        // gives level 2500.
        assertEquals(2500, ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel());
        // The goal text must not overflow the tile, so its bottom edge may not pass the tile's
        // height.
        assertTrue(steps.findViewById(R.id.tpv_goal).getBottom() <= steps.getHeight());
        assertTrue(text(main.findViewById(R.id.tp_calories), R.id.tpv_curr).contains("100"));
        assertTrue(text(main.findViewById(R.id.tp_calories), R.id.tpv_goal).contains("350"));
        assertTrue(text(main.findViewById(R.id.tp_distance), R.id.tpv_curr).contains("2.3"));
        assertTrue(text(main.findViewById(R.id.tp_sport), R.id.tpv_curr).contains("35"));
        LinearLayout status = main.findViewById(R.id.mainStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(shows(status, "72"));

        // The ranking: the user's leaderboard id fetched, six on the board, five shown, the user marked.
        List<LineRankData> shown = ReflectionHelpers.getField(main.findViewById(R.id.lineRankViewFriends), "lineRankDatas");
        assertTrue(until(() -> shown.size() == 5));
        // The screen stores the leaderboard id it fetched, which must equal the one the server
        // gave for me.
        assertEquals(me, AccountConfig.getAccountDDID());
        int marked = 0;
        for (LineRankData data : shown) {
            marked += data.isTop() ? 1 : 0;
        }
        assertEquals(1, marked);
        click(main.findViewById(R.id.lineRankViewFriends));
        assertEquals("cn.selnorex.l11.activity.friends.FriendsActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensItsSixEntriesAndBackAsksFirst() {
        signUp("menu@mail.test", "secret1");
        MainActivity main = start(MainActivity.class);
        // With no bound device the screen toasts at start and shows disconnected, and hides the
        // status area.
        assertEquals(main.getString(R.string.no_bind_device), toast());
        assertEquals(main.getString(R.string.disconnected), text(main.getWindow().getDecorView(), R.id.tv_device_status));
        assertEquals(R.mipmap.ic_device_disconnected, iconRes(main, R.id.connectIcon));
        assertEquals(View.GONE, main.findViewById(R.id.mainStatus).getVisibility());
        ListView menu = main.findViewById(R.id.lv_menu);
        String[] screens = {"SetUpDeviceActivity", "remind.RemindListActivity", "GoalActivity",
                "setting.AdvancedActivity", "AccountInfoActivity"};
        // Six entries: five open screens of the app and the sixth opens a mail chooser.
        assertEquals(6, menu.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // The menu is opened again before each entry is clicked.
            click(main.findViewById(R.id.iv_menu));
            // The entry view comes from the adapter itself, since the list is not laid out on
            // screen.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            idle();
            // Each call takes one recorded intent, so every entry must start exactly one activity.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (i < 5) {
                assertEquals("cn.selnorex.l11.activity." + screens[i], next.getComponent().getClassName());
            } else {
                // A chooser wraps the real intent in EXTRA_INTENT, so the mail address is read
                // from the inner one.
                Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                assertEquals("mailto:support@company.example", mail.getDataString());
            }
        }

        // Back asks first: Cancel stays, OK leaves.
        main.onBackPressed();
        // The dialog appears only after the looper runs.
        idle();
        assertEquals(main.getString(R.string.exit_app), tip());
        answerTip(false);
        // Cancel must leave the screen running; only OK finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        answerTip(true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sleepSwitchGoesToBandOrComesBack() {
        signUp("sleep@mail.test", "secret1");
        bindBand();
        MainActivity main = startMainConnected();
        final CheckBox sleep = main.findViewById(R.id.cb_sleep);
        // The screen starts with the sleep box unchecked.
        assertFalse(sleep.isChecked());

        // The click only asks; nothing goes to the band before OK.
        click(sleep);
        assertEquals(main.getString(R.string.sync_to_device), tip());
        answerTip(true);
        // The band's switch value and then the icon change once the band acknowledges the setting.
        assertTrue(until(() -> band.state.switches[2] == 1));
        assertTrue(until(() -> iconRes(main, R.id.ic_sleep_icon) == R.mipmap.ic_sleep));
        assertTrue(sleep.isChecked());
        // The next sync reads the same mode back from the band.
        sync(main);
        // The sync reads the mode back from the band, so the box must stay checked and the icon
        // keep showing sleep.
        assertTrue(sleep.isChecked());
        assertEquals(R.mipmap.ic_sleep, iconRes(main, R.id.ic_sleep_icon));

        // Cancel puts the box back and sends nothing.
        int sent = band.getFrames(CommandConstant.COMMANDCODE_SWITCH_SETTING).size();
        click(sleep);
        answerTip(false);
        assertTrue(sleep.isChecked());
        assertEquals(sent, band.getFrames(CommandConstant.COMMANDCODE_SWITCH_SETTING).size());

        // The band refuses: the box comes back, the icon stays.
        band.refuse(CommandConstant.COMMANDCODE_SWITCH_SETTING);
        click(sleep);
        // The box flips at once on click, before the answer, and flips back when the band refuses.
        assertFalse(sleep.isChecked());
        answerTip(true);
        assertTrue(until(sleep::isChecked));
        // The refusal leaves the band's value unchanged.
        assertEquals(1, band.state.switches[2]);
        assertEquals(R.mipmap.ic_sleep, iconRes(main, R.id.ic_sleep_icon));
    }

    @Test
    public void syncButtonStartsSyncWithBandAndSaysSoWithout() {
        signUp("sync@mail.test", "secret1");
        bindBand();
        MainActivity main = startMainConnected();
        // Clears services recorded during start-up so that startedService() sees only the one the
        // button starts.
        shadowOf(app).clearStartedServices();

        // The service ends a sync with 1003 (done) or 1001 (failed); the screen says which.
        int[] ends = {1003, 1001};
        int[] says = {R.string.sync_data_ok, R.string.sync_data_fail};
        for (int i = 0; i < 2; i++) {
            click(main.findViewById(R.id.iv_sync));
            assertEquals("cn.selnorex.uploaddata.SyncDataService", startedService());
            // The sync end is posted on the event bus by hand, since the service is only recorded
            // and not run.
            EventBus.getDefault().post(new GlobalEvent(1, ends[i], null, null));
            String result = main.getString(says[i]);
            assertTrue(until(() -> result.equals(toast())));
        }
        // A finished sync stores a sync time greater than zero.
        assertTrue(DeviceSyncConfig.getLastSyncTime() > 0);

        // Without a bind record the button toasts and starts no service.
        UserBindDevice.deleteByUserId(AccountConfig.getUserId());
        click(main.findViewById(R.id.iv_sync));
        assertEquals(main.getString(R.string.no_bind_device), toast());
        assertNull(startedService());
        // A sync that ends with the bind record gone still ends well.
        EventBus.getDefault().post(new GlobalEvent(1, 1003, null, null));
        // An end event after the bind record is gone still gives the success toast.
        assertTrue(until(() -> main.getString(R.string.sync_data_ok).equals(toast())));
    }
}
