/*
 * Drives band binding and unbinding through the real screens, with StandInBand as the Bluetooth
 * peer and StandInServer as the backend. setUp registers a fresh account on a local server for
 * each test and stores its token and user info, so every screen acts as that logged-in user. The
 * helpers all advance the main looper by hand: click clicks and then idles, next asserts the
 * started intent and builds the activity from it, and scanAndPick runs a scan until the bind
 * screen opens. Results are checked in four places: the command codes the band received, the local
 * UserBindDevice row, the default MAC in BluetoothConfig, and the server's state text.
 */
package cn.selnorex.l11.activity.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.BindDeviceActivity;
import cn.selnorex.l11.activity.DeviceScanActivity;
import cn.selnorex.l11.activity.EnsureDeviceNearbyActivity1;
import cn.selnorex.l11.activity.MainActivity;
import cn.selnorex.l11.activity.SetUpDeviceActivity;
import cn.selnorex.l11.activity.TurnOnBluetoothActivity;
import cn.selnorex.l11.activity.UnbindDeviceActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.push.SelnoRexPushService;
import cn.selnorex.uploaddata.SyncDataService;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.band.StandInBand;
import standin.server.StandInServer;

/**
 * Binding and unbinding a band through the screens, against the stand-in band and server.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    private Application app;
    private StandInServer server;
    /**
     * The id of the account registered in setUp. The band's uid and the stored binding are
     * compared against it.
     */
    private int userId;

    /**
     * LocalBroadcastManager outlives Robolectric's reset between tests, and so would the receiver
     * of a manager destroyed before its service connected (BindDeviceActivity's second unbind
     * leaves one); a fresh instance drops it.
     */
    private static void resetLocalBroadcasts() throws Exception {
        // Setting this static field to null makes the next LocalBroadcastManager.getInstance build
        // a new manager with no receivers registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Clearing also happens before each test, so receivers left by an earlier test class, or
        // by a tearDown that failed, are dropped too.
        resetLocalBroadcasts();
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        // start(0) lets the server take any free port and returns it. The base URL then points
        // every request at this server.
        NetConfig.setServerUrl("http://127.0.0.1:" + server.start(0));
        // The register reply is cast to RegisterObtain. Its access token and user info are saved
        // so that later requests, and AccountConfig.getUserId, act for this account.
        RegisterObtain obtain = (RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(
                new Register("ann@mail.test", 201, 111, "secret1"), l));
        NetConfig.setAccessToken(obtain.getAccessToken());
        AccountConfig.setUserInfoBean(obtain.getResMap().getUserInfo());
        userId = AccountConfig.getUserId();
    }

    @After
    public void tearDown() throws Exception {
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
        resetLocalBroadcasts();
    }

    private static void idle() {
        // idle runs only the main-looper tasks that are due now. Delayed tasks wait for idleFor or
        // idleUntil to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Fails unless the next queued intent exists and targets cls, then returns that intent. The
     * intent is consumed, so it cannot be checked twice.
     */
    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Creates, starts and resumes the activity with the exact intent the previous screen
        // started, so its extras (such as the picked device) pass through.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scans, waits for the band to be listed, picks it and returns the bind screen it opens. */
    private static BindDeviceActivity scanAndPick(DeviceScanActivity scan, StandInBand band) {
        // The clock moves 600 ms before the band advertises at signal strength -60. idle then lets
        // the scan result reach the device list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        band.advertise(-60);
        idle();
        ListView list = scan.findViewById(R.id.lv_devices);
        // Exactly one entry must be listed, so a duplicate entry for the same band fails here.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Picking the device leads on asynchronously. idleUntil runs the looper until the scan
        // screen starts an activity, and yields false after 15 s, which fails the assert.
        assertTrue(StandInBand.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null, 15000));
        BindDeviceActivity bind = next(scan, BindDeviceActivity.class);
        // The bind screen gets the picked device as the "Bluetooth" parcelable extra, and its
        // address must be the band's.
        assertEquals(band.getDevice().getAddress(), ((BluetoothDevice) bind.getIntent().getParcelableExtra("Bluetooth")).getAddress());
        return bind;
    }

    /**
     * Turns every frame the band received into text. It serves as the assertion message, so a
     * mismatch in command codes shows the raw bytes.
     */
    private static String frames(StandInBand band) {
        StringBuilder text = new StringBuilder();
        for (byte[] f : band.getFrames()) {
            text.append(Arrays.toString(f));
        }
        return text.toString();
    }

    private static List<Byte> codes(StandInBand band) {
        List<Byte> codes = new ArrayList<>();
        for (byte[] f : band.getFrames()) {
            // Byte 1 of each frame is read as that frame's command code.
            codes.add(f[1]);
        }
        return codes;
    }

    @Test
    public void bindsBandFromEnsureNearbyToMainScreen() {
        // A new band holds no user and is sent BindEnd; one already holding this user is not.
        String[][] bands = {{"Yogg x L11", "AA:BB:CC:DD:EE:01", "L11A0001"}, {"Yogg x L11 Pro", "AA:BB:CC:DD:EE:02", "L11B0002"}};
        for (int i = 0; i < bands.length; i++) {
            // Clearing the default MAC each round means that no band is remembered as default when
            // that round's flow starts.
            BluetoothConfig.setDefaultMac(app, "");
            StandInBand band = StandInBand.install(app, bands[i][0], bands[i][1]);
            band.state.watchId = bands[i][2];
            band.state.uid = i == 0 ? 0 : userId;

            EnsureDeviceNearbyActivity1 ensure = Robolectric.setupActivity(EnsureDeviceNearbyActivity1.class);
            click(ensure, R.id.btn_next);
            TurnOnBluetoothActivity turnOn = next(ensure, TurnOnBluetoothActivity.class);
            // With Bluetooth on here, the turn-on button leads straight to the scan screen.
            // Compare bluetoothOffShowsTipAndAsksToTurnItOn, where the adapter starts off.
            click(turnOn, R.id.btn_turn_on);
            BindDeviceActivity bind = scanAndPick(next(turnOn, DeviceScanActivity.class), band);
            // A successful bind is detected by btn_ok becoming visible, waiting up to 15 s.
            assertTrue(StandInBand.idleUntil(() -> bind.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE, 15000));

            assertEquals(app.getString(R.string.bing_successful), text(bind, R.id.tv_result_su));
            List<Byte> expected = new ArrayList<>();
            // List equality checks both order and count. BIND_START appears twice, then come watch
            // id, version, battery, date and time, unit and user info.
            Collections.addAll(expected, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.COMMANDCODE_BIND_START,
                    CommandConstant.COMMANDCODE_WATCH_ID, CommandConstant.COMMANDCODE_DEVICE_VERSION,
                    CommandConstant.COMMANDCODE_BATTERY_POWER, CommandConstant.COMMANDCODE_DATE_TIME,
                    CommandConstant.COMMANDCODE_UNIT, CommandConstant.COMMANDCODE_USER_INFO);
            if (i == 0) {
                expected.add(CommandConstant.COMMANDCODE_BIND_END);
            }
            assertEquals(frames(band), expected, codes(band));
            // After binding, the band holds this user's id in both rounds.
            assertEquals(userId, band.state.uid);
            UserBindDevice stored = UserBindDevice.getBindDevice(userId);
            assertEquals(bands[i][1], stored.getDeviceAddress());
            assertEquals(bands[i][2], stored.getDeviceId());
            assertEquals(bands[i][1], BluetoothConfig.getDefaultMac(app));
            final String watchId = bands[i][2];
            // The server learns of the pairing asynchronously, so the test waits up to 10 s for
            // its state text to contain the watch id.
            assertTrue(StandInBand.idleUntil(() -> server.state().contains(watchId), 10000));
            List<String> started = new ArrayList<>();
            // Drains every started-service intent. containsAll lets other services and repeats
            // pass, as long as both the push service and the sync service were started.
            for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
                started.add(service.getComponent().getClassName());
            }
            assertTrue(started.toString(), started.containsAll(Arrays.asList(SelnoRexPushService.class.getName(), SyncDataService.class.getName())));

            click(bind, R.id.btn_ok);
            started(bind, MainActivity.class);
            assertTrue(bind.isFinishing());
            // Destroying the manager each round means the second band's bind is not run by the
            // first band's manager.
            AppsBluetoothManager.getInstance(app).onDestroy();
            // Lets the first band's service run out its timers before the next band's service starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        }
    }

    @Test
    public void bluetoothOffShowsTipAndAsksToTurnItOn() {
        StandInBand.install(app, "Yogg x L11", "AA:BB:CC:DD:EE:01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter reported off, the turn-on button must show the tip toast and ask the
        // system for ACTION_REQUEST_ENABLE through startActivityForResult.
        shadowOf(adapter).setEnabled(false);

        TurnOnBluetoothActivity turnOn = Robolectric.setupActivity(TurnOnBluetoothActivity.class);
        click(turnOn, R.id.btn_turn_on);
        assertEquals(app.getString(R.string.turn_on_bluetooth_tips), ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(turnOn).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The adapter is enabled before RESULT_OK is delivered, which is the state a user
        // accepting the prompt leaves. The screen then opens the scan screen.
        shadowOf(adapter).setEnabled(true);
        shadowOf(turnOn).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        started(turnOn, DeviceScanActivity.class);
    }

    @Test
    public void refusedCommandShowsFailureAndRescans() {
        StandInBand band = StandInBand.install(app, "Yogg x L11", "AA:BB:CC:DD:EE:01");
        // The band refuses the unit command, so binding stops there. User info is never sent, no
        // row is stored, and tv_result_su keeps binding_device_tips.
        band.refuse(CommandConstant.COMMANDCODE_UNIT);
        BindDeviceActivity bind = scanAndPick(Robolectric.setupActivity(DeviceScanActivity.class), band);
        assertTrue(StandInBand.idleUntil(() -> bind.findViewById(R.id.tv_result_fa).getVisibility() == View.VISIBLE, 15000));

        assertEquals(app.getString(R.string.binding_device_tips), text(bind, R.id.tv_result_su));
        assertFalse(codes(band).contains(CommandConstant.COMMANDCODE_USER_INFO));
        assertNull(UserBindDevice.getBindDevice(userId));
        // After a failure, btn_ok leads back to a new scan screen. The next(bind,
        // DeviceScanActivity.class) call below asserts this.
        click(bind, R.id.btn_ok);
        // The rescan finds the band again on a new manager and binds it once it accepts.
        band.accept(CommandConstant.COMMANDCODE_UNIT);
        BindDeviceActivity again = scanAndPick(next(bind, DeviceScanActivity.class), band);
        assertTrue(StandInBand.idleUntil(() -> again.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE, 15000));
        assertEquals(app.getString(R.string.bing_successful), text(again, R.id.tv_result_su));
    }

    @Test
    public void unbindsBandOnBandPhoneAndServer() {
        StandInBand band = StandInBand.install(app, "Yogg x L11", "AA:BB:CC:DD:EE:01");
        BluetoothDevice device = band.getDevice();
        // The band is marked as bonded in the shadow adapter, so unbinding has a bond to remove;
        // that is checked later as BOND_NONE.
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // These steps seed the state a finished bind leaves: the local UserBindDevice row, the
        // default MAC and the server device id.
        UserBindDevice bound = new UserBindDevice();
        bound.setUserId(userId);
        bound.setDeviceAddress(device.getAddress());
        bound.setDeviceId("L11A0001");
        bound.setDeviceName("Yogg x L11");
        UserBindDevice.updateOrAddByUserId(bound);
        BluetoothConfig.setDefaultMac(app, device.getAddress());
        BluetoothConfig.setServerDeviceID(app, "L11A0001");
        // The device is paired on the server too, so unbinding must also take the watch id out of
        // the server's state.
        Reply.call(l -> RequestManager.getInstance().pairDevice(new PairDevice(AccountConfig.getUserInfoId(), userId, 1, "L11A0001", "L11", "1.05",
                "Yogg x L11", device.getAddress()), l));
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(app);
        // No explicit connect call is made. The test waits up to 10 s for the manager to report
        // the band as connected.
        assertTrue(StandInBand.idleUntil(manager::isDeviceConnected, 10000));

        ActivityController<SetUpDeviceActivity> controller = Robolectric.buildActivity(SetUpDeviceActivity.class).setup();
        SetUpDeviceActivity setUp = controller.get();
        assertEquals("Yogg x L11", text(setUp, R.id.tv_device_name));
        click(setUp, R.id.btn_unbind_device);
        UnbindDeviceActivity unbind = next(setUp, UnbindDeviceActivity.class);
        click(unbind, R.id.btn_unbind);
        // unbind finishing is treated as the end of unbinding. The asserts below then check band,
        // phone and server.
        assertTrue(StandInBand.idleUntil(unbind::isFinishing, 10000));

        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertFalse(manager.isDeviceConnected());
        assertNull(UserBindDevice.getBindDevice(userId));
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertFalse(server.state().contains("L11A0001"));
        // The set-up screen is paused and resumed before its text is read again. After that it
        // must show no_bind_device and the button that starts a new setup.
        controller.pause().resume();
        assertEquals(app.getString(R.string.no_bind_device), text(setUp, R.id.tv_device_name));
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.btn_set_up_new_device).getVisibility());
        click(setUp, R.id.btn_set_up_new_device);
        started(setUp, EnsureDeviceNearbyActivity1.class);
    }
}
