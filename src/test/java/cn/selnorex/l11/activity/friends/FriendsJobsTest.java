/*
 * Drives the friends screens against a StandInServer that is started on a free port for each test.
 * The helpers create accounts, step records and friendships through RequestManager calls, and
 * logIn stores one of those accounts as the current session. Each test then opens FriendsActivity,
 * FindFriendsActivity or ProfileActivity under Robolectric and checks both the views and the
 * server's JSON state. The maps users, boards and tokens are filled only by register and read by
 * logIn, befriend, upload and relationOf, so register must run first for every name those take.
 * Waits poll a condition through StandInBand.idleUntil and fail after 10000 ms.
 */
package cn.selnorex.l11.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.loader.LeaderBoardLoader;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import standin.band.StandInBand;
import standin.server.StandInServer;

/**
 * The friends jobs between accounts on the stand-in server: leaderboard, finding friends, profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    /**
     * Started fresh before each test and stopped after it, so accounts never carry over from one
     * test to the next.
     */
    private StandInServer server;
    /**
     * Keyed by the short name passed to register, such as "ann".
     */
    private final Map<String, UserInfoBean> users = new HashMap<>();
    /**
     * Holds each name's leaderboard account; its ddId is the id that invites and the server's
     * relations use.
     */
    private final Map<String, FriendsAccount> boards = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // start(0) returns the port it bound, which becomes the base URL for every request that
        // the app and these helpers send.
        NetConfig.setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) {
        // Fails the test with "timed out" when the condition is still false after 10000 ms.
        assertTrue("timed out", StandInBand.idleUntil(done, 10000));
    }

    private static String day(int daysAgo) {
        // Gives the date daysAgo whole days before now, so day(0) is today; the long multiplier
        // keeps daysAgo * 86400000 from overflowing int once daysAgo passes 24.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** Registers name@mail.test with a paired band and uploads steps[i] for i days ago. */
    private void register(String name, int... steps) {
        // Signing up returns the user info and an access token, and both are kept for logIn.
        RegisterObtain r = (RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(
                new Register(name + "@mail.test", 201, 111, "secret1"), l));
        UserInfoBean user = r.getResMap().getUserInfo();
        users.put(name, user);
        tokens.put(name, r.getAccessToken());
        // Pairs a band named "D-" plus the name, and upload sends its records under that same
        // device name.
        Reply.call(l -> RequestManager.getInstance().pairDevice(new PairDevice(user.getUserInfoId(), user.getUserId(), 1,
                "D-" + name, "L11", "1.0", "L11", "AA:BB"), l));
        // steps[0] is uploaded for today and steps[1] for yesterday, each as one record from 00:10
        // to 00:50, so register("bob", 5000, 3000) gives bob 5000 today.
        for (int i = 0; i < steps.length; i++) {
            upload(name, steps[i], day(i) + " 00:10:00");
        }
        // Looks the account up by its login name and takes the first match as this user's
        // leaderboard account.
        QueryJoinObtain join = (QueryJoinObtain) Reply.call(l -> RequestManager.getInstance().queryJoin(new QueryJoin(name + "@mail.test"), l));
        boards.put(name, join.getAccounts().get(0));
    }

    private void upload(String name, int step, String start) {
        UserInfoBean user = users.get(name);
        // The other fields are derived from the step count; for 5000 steps they are 250 (step/20),
        // 3500 (step*7/10) and 2500 (step/2). The end time keeps the first 14 characters of start
        // (the date and the hour) and sets minutes and seconds to 50:00.
        Reply.call(l -> RequestManager.getInstance().uploadSport(new UploadSport(user.getUserId(), "D-" + name, Arrays.asList(
                new UploadSport.SportDetails(step, step / 20, step * 7 / 10, step / 2, start, start.substring(0, 14) + "50:00"))), l));
    }

    /**
     * Sends an invite in each direction, after which the tests expect each account on the other's
     * board; a single invite, as in the find-friends test, only leaves a pending request.
     */
    private void befriend(String a, String b) {
        Reply.call(l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(boards.get(a).getDdId()).setFriendId(boards.get(b).getDdId()), l));
        Reply.call(l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(boards.get(b).getDdId()).setFriendId(boards.get(a).getDdId()), l));
    }

    /** Stores the account as the app does after logging in. */
    private void logIn(String name) {
        AccountConfig.setUserLoginName(name + "@mail.test");
        AccountConfig.setUserInfoBean(users.get(name));
        AccountConfig.setFriendsAccountInfo(boards.get(name));
        NetConfig.setAccessToken(tokens.get(name));
    }

    /** "rank name steps" of each leaderboard row. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        // Stops at once while the list has no adapter, so polling before the first load returns an
        // empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Builds each row from the adapter with no recycled view, so the texts come from the
            // adapter's current data.
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.tv_rank) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_steps));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private JsonObject relationOf(String a, String b) {
        int x = boards.get(a).getDdId(), y = boards.get(b).getDdId();
        // Reads the server's state dump and returns the first relation that links the two ddIds in
        // either direction, or null when there is none.
        for (JsonElement e : new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonArray("relations")) {
            JsonObject r = e.getAsJsonObject();
            int from = r.get("from").getAsInt(), to = r.get("to").getAsInt();
            if ((from == x && to == y) || (from == y && to == x)) {
                return r;
            }
        }
        return null;
    }

    private static void pullDown(View v) throws Exception {
        // Sends one drag, centred horizontally, from y=5 to y=605 in ten moves of 60 pixels that
        // are 10 ms apart; the tests rely on this drag to start a refresh.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 605, 0));
        // Robolectric draws no frames, so the spinner's settle animation never reports its end: end it here.
        View circle = ((ViewGroup) v).getChildAt(0) instanceof ImageView ? ((ViewGroup) v).getChildAt(0) : ((ViewGroup) v).getChildAt(1);
        // onAnimationEnd is protected on View, so it can only be called here through reflection
        // with setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle);
    }

    private static void click(View v) {
        // Idles the main looper after the click, so the handlers that the click posted run before
        // the next assertion.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaderboardRanksFriendsByTodaysStepsRefreshesAndTellsWhenThereAreNone() throws Exception {
        // ann has 3000 steps today, bob 5000 and cat 9000, but only ann and bob are friends, so
        // cat's higher count must not appear on ann's board.
        register("ann", 3000);
        register("bob", 5000);
        register("cat", 9000);
        befriend("ann", "bob");
        logIn("ann");

        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        ListView lv = friends.findViewById(R.id.lv_friends);
        idleUntil(() -> rows(lv).size() == 2);
        // Rows are sorted by today's steps, highest first, and ranked from 1.
        assertEquals(Arrays.asList("1 bob 5000", "2 ann 3000"), rows(lv));

        // More steps uploaded, then a pull-down reloads the board.
        upload("ann", 4000, day(0) + " 01:10:00");
        SwipeRefreshLayout swipe = friends.findViewById(R.id.swipeRefreshLayout);
        pullDown(swipe);
        // Also waits for the refresh indicator to stop, so the reload has ended before the next
        // check.
        idleUntil(() -> rows(lv).get(0).equals("1 ann 7000") && !swipe.isRefreshing());
        assertEquals("2 bob 5000", rows(lv).get(1));

        // Leaving for the search while a pulled reload of an empty board is on its way shows no new tip.
        logIn("cat");
        FriendsActivity left = Robolectric.setupActivity(FriendsActivity.class);
        // Waits for cat's empty board, so the dialog count taken next already includes anything
        // the first load showed.
        idleUntil(() -> LeaderBoardLoader.getInstance().getLeaderBoardList().isEmpty());
        int tips = ShadowDialog.getShownDialogs().size();
        pullDown(left.findViewById(R.id.swipeRefreshLayout));
        click(left.findViewById(R.id.iv_sync));
        // The condition is never true, so this call only lets work run for 2000 ms, and its result
        // is ignored.
        StandInBand.idleUntil(() -> false, 2000);
        assertEquals(tips, ShadowDialog.getShownDialogs().size());

        // Without friends the board is empty and the tip leads to finding friends.
        logIn("cat");
        FriendsActivity lonely = Robolectric.setupActivity(FriendsActivity.class);
        ListView lonelyList = lonely.findViewById(R.id.lv_friends);
        idleUntil(() -> lonelyList.getAdapter() != null);
        assertEquals(0, lonelyList.getAdapter().getCount());
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip's text is read from its decor view by id and compared with the no-friends string
        // resource.
        assertEquals(lonely.getString(R.string.no_friends_tip), text(tip.getWindow().getDecorView(), R.id.tv_dialog_tip));
        click(tip.findViewById(R.id.btn_dialog_ok));
        assertEquals(FindFriendsActivity.class.getName(), shadowOf(lonely).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findFriendsSearchesInvitesAndAnswersPendingRequests() {
        // cat invites bob one way only, so bob ends up with two pending requests: one from cat
        // here and one from ann below.
        register("ann", 100);
        register("bob", 200);
        register("cat", 300);
        Reply.call(l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(boards.get("cat").getDdId()).setFriendId(boards.get("bob").getDdId()), l));
        logIn("ann");
        FindFriendsActivity find = Robolectric.setupActivity(FindFriendsActivity.class);
        EditText search = find.findViewById(R.id.et_search);
        ListView strangers = find.findViewById(R.id.lv_strangers);

        // An empty search sends nothing.
        click(find.findViewById(R.id.iv_search));
        // Allows 300 ms for any request; the adapter staying null shows that no search was sent.
        StandInBand.idleUntil(() -> false, 300);
        assertEquals(null, strangers.getAdapter());

        // Searching oneself and adding is refused on the screen.
        search.setText("ann");
        // Pressing the keyboard's search action starts a search, just as the icon does further
        // down.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> strangers.getAdapter() != null && strangers.getAdapter().getCount() > 0);
        assertEquals("ann", text(strangers.getAdapter().getView(0, null, strangers), R.id.tv_name));
        click(strangers.getAdapter().getView(0, null, strangers).findViewById(R.id.btn_addFriend));
        assertEquals(find.getString(R.string.cant_add_yourself), ShadowToast.getTextOfLatestToast());
        // The server holds no relation between ann and herself.
        assertEquals(null, relationOf("ann", "ann"));

        search.setText("bob");
        click(find.findViewById(R.id.iv_search));
        idleUntil(() -> strangers.getAdapter().getCount() > 0);
        View bobRow = strangers.getAdapter().getView(0, null, strangers);
        assertEquals("bob", text(bobRow, R.id.tv_name));
        TextView add = bobRow.findViewById(R.id.btn_addFriend);
        click(add);
        idleUntil(() -> add.getText().toString().equals(find.getString(R.string.invited)));
        // A sent invite is stored with status 0; after bob accepts, the same relation reads 1.
        assertEquals(0, relationOf("ann", "bob").get("status").getAsInt());

        // Bob accepts ann and refuses cat.
        logIn("bob");
        FindFriendsActivity bobs = Robolectric.setupActivity(FindFriendsActivity.class);
        ListView pending = bobs.findViewById(R.id.lv_pendingFriends);
        idleUntil(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 2);
        // Pass 0 accepts ann and pass 1 refuses cat; rows are matched by name rather than by
        // position.
        String[] names = {"ann", "cat"};
        int[] buttons = {R.id.btn_accept, R.id.btn_refuse};
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < pending.getAdapter().getCount(); i++) {
                View row = pending.getAdapter().getView(i, null, pending);
                if (text(row, R.id.tv_name).equals(names[n])) {
                    click(row.findViewById(buttons[n]));
                }
            }
            // Copied into an effectively final local so the lambda can use it; one request should
            // remain after the first pass and none after the second.
            int left = 1 - n;
            idleUntil(() -> pending.getAdapter().getCount() == left);
        }
        assertEquals(1, relationOf("ann", "bob").get("status").getAsInt());
        // Refusing removes the relation altogether instead of storing a status.
        assertEquals(null, relationOf("bob", "cat"));
    }

    @Test
    public void profileShowsAverageAndBestUnfriendsAndChangesOwnIcon() throws Exception {
        register("ann", 1000);
        // bob has 5000 steps today and 3000 yesterday, so his two-day average is 4000 and his best
        // day is 5000.
        register("bob", 5000, 3000);
        befriend("ann", "bob");
        logIn("ann");
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        ListView lv = friends.findViewById(R.id.lv_friends);
        idleUntil(() -> rows(lv).size() == 2);

        // Own row: no unfriend icon; the avatar opens the image picker.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ProfileActivity me = Robolectric.buildActivity(ProfileActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        assertEquals(View.INVISIBLE, me.findViewById(R.id.iv_delPic).getVisibility());
        assertEquals(me.getString(R.string.title_my_profile), me.getTitle().toString());
        click(me.findViewById(R.id.ci_pic));
        Intent pick = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picker result names this content URI, and the shadow content resolver serves a 40x30
        // PNG for it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the reply to the upload has put an icon URL on the stored user info.
        idleUntil(() -> AccountConfig.getUserInfoBean().getIconUrl() != null);
        String iconUrl = AccountConfig.getUserInfoBean().getIconUrl();
        assertTrue(iconUrl, iconUrl.endsWith(".jpg"));
        String ann = null;
        // Finds ann's account on the server by ddId, to check that it holds the same URL.
        for (JsonElement e : new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("ddId").getAsInt() == boards.get("ann").getDdId()) {
                ann = e.getAsJsonObject().get("iconUrl").getAsString();
            }
        }
        assertEquals(iconUrl, ann);
        assertFalse(me.isFinishing());
        // Without a stored user info id nothing is sent and the spinner goes away.
        AccountConfig.setUserInfoBean(null);
        // A new stream is registered because the earlier one may already have been read to its
        // end.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Checked straight after the result, with no wait.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restores ann's session for the rest of the test.
        logIn("ann");

        // Bob's row: average and best of his two days; the icon ends the friendship.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ProfileActivity bob = Robolectric.buildActivity(ProfileActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        idleUntil(() -> texts(bob).get(0).equals("4000"));
        // Averages over the two days: steps (5000+3000)/2=4000, calories (250+150)/2=200, distance
        // (3500+2100)/2=2800 shown as 2.80, and (2500+1500)/2=2000 shown as 33, which is 2000/60
        // rounded down.
        assertEquals(Arrays.asList("4000", "200", "2.80", "33"), texts(bob));
        click(bob.findViewById(R.id.tv_best));
        // The best day alone: 5000 steps, 250, 3500 shown as 3.50, and 2500 shown as 41.
        assertEquals(Arrays.asList("5000", "250", "3.50", "41"), texts(bob));
        click(bob.findViewById(R.id.iv_delPic));
        // The unfriend icon asks first; the yes button confirms, and the screen should finish once
        // the relation is gone.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        idleUntil(bob::isFinishing);
        assertEquals(null, relationOf("ann", "bob"));
    }

    /** Steps, calories, km and minutes on the profile. */
    private static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<>();
        // Reads the values in the order steps, calories, distance and minutes, which is the order
        // of the expected lists above.
        for (int id : new int[]{R.id.tv_step, R.id.tv_cal, R.id.tv_dis, R.id.tv_min}) {
            texts.add(text(a.getWindow().getDecorView(), id));
        }
        return texts;
    }
}
