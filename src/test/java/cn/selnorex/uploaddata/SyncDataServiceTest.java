/*
 * Tests SyncDataService end to end, driving a sync as the main screen does and checking what lands
 * in the local LitePal tables and on the server. setUp registers an account through
 * RequestManager, pairs a StandInBand with three days of records to that account, waits for the
 * Bluetooth connection and creates the service from the intent that startService queued. Every
 * HTTP call goes through a local proxy that records each path and body before forwarding it to
 * StandInServer. The tests then read results from three places: the GlobalEvent codes the sync
 * posts, the recorded request bodies and the server's own state.
 */
package cn.selnorex.uploaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.report.PhoneReportHelper;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.MoodDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;
import standin.band.StandInBand;
import standin.server.StandInServer;

/**
 * Sync and upload as the main screen starts them: SyncDataService.startService, then the sync
 * broadcast, against the stand-in band (three days of records) and the stand-in server (reached
 * through a proxy that records the request bodies).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {
    private static final String MAC = "AA:BB:CC:DD:EE:02";
    /**
     * Timestamp in seconds that anchors the band's generated days and the mood records; adding
     * 86400 moves to the next day.
     */
    private static final long END = 1_767_139_200L;// 2025-12-31 00:00 UTC

    private Application app;
    private StandInServer server;
    private HttpServer proxy;
    /**
     * Each entry is {path without its leading slash, request body as UTF-8}; the proxy adds
     * entries on its server thread while the test reads them.
     */
    private final List<String[]> posts = new CopyOnWriteArrayList<>();
    private StandInBand band;
    private ServiceController<SyncDataService> service;
    /**
     * Id the registered account gets; the band's uid and the server's record keys both depend on
     * it.
     */
    private int userId;

    /**
     * Public and static so EventBus can create no instance of its own and still call the
     * subscriber method; codes are kept in arrival order.
     */
    public static class Codes {
        final List<Integer> list = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(GlobalEvent event) {
            list.add(event.getCode());
        }
    }

    private final Codes codes = new Codes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        startProxy(server.start(0));
        // The app is pointed at the proxy, not the server, so no request escapes recording.
        NetConfig.setServerUrl("http://127.0.0.1:" + proxy.getAddress().getPort());

        // Reply.call turns the callback request into a blocking call, so the account exists before
        // its user info is stored below.
        RegisterObtain registered = (RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(
                new Register("sync@mail.test", 201, 111, "secret1"), l));
        AccountConfig.setUserLoginName("sync@mail.test");
        AccountConfig.setUserInfoBean(registered.getResMap().getUserInfo());
        userId = AccountConfig.getUserId();

        band = StandInBand.install(app, "Yogg x L11", MAC);
        // The band reports the same uid as the account; bandOfAnotherAccountPosts1007 breaks
        // exactly this link.
        band.state.uid = userId;
        // Three days give 24 records of each kind per day, which is where the 72s in the
        // assertions come from.
        band.state.fillDays(3, END);
        // Two records, at END - 7200 and END - 6600.
        addMoodRecords(END - 7200, 2);
        // The server learns of the pairing, and UserBindDevice below records the same band locally
        // for this user.
        Reply.call(l -> RequestManager.getInstance().pairDevice(new PairDevice(AccountConfig.getUserInfoId(), userId, 1,
                band.state.watchId, "L11", band.state.version, "Yogg x L11", MAC), l));
        UserBindDevice bindDevice = new UserBindDevice();
        bindDevice.setUserId(userId);
        bindDevice.setDeviceAddress(MAC);
        bindDevice.setDeviceId(band.state.watchId);
        bindDevice.setDeviceName("Yogg x L11");
        UserBindDevice.updateOrAddByUserId(bindDevice);

        BluetoothConfig.setDefaultMac(app, MAC);
        final AppsBluetoothManager manager = AppsBluetoothManager.getInstance(app);
        // The sync would fail at once without a live connection, so setUp waits for it first.
        assertTrue(StandInBand.idleUntil(manager::isDeviceConnected, 10000));
        // Registered before the service starts so no event of the first sync is missed.
        EventBus.getDefault().register(codes);

        // startService only queues an intent under Robolectric; the service is built and created
        // from that queued intent.
        SyncDataService.startService(false);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(SyncDataService.class, started).create();
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse: the subscriber, then the service, the Bluetooth manager, and
        // finally the proxy before the server it forwards to.
        EventBus.getDefault().unregister(codes);
        service.destroy();
        AppsBluetoothManager.getInstance(app).onDestroy();
        proxy.stop(0);
        server.stop();
    }

    private void addMoodRecords(long from, int count) {
        for (int i = 0; i < count; i++) {
            // Records are 600 s apart; since << binds tighter than |, the third value is 3 |
            // 131072 = 131075.
            band.state.heartRecords.add(new long[]{1, from + i * 600, 3 | 2 << 16});
        }
    }

    /** Records every request body, then forwards it to the stand-in server. */
    private void startProxy(final int serverPort) throws Exception {
        // Port 0 lets the system pick a free loopback port; setUp reads it back for the server
        // URL.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            // The recorded path drops the leading slash, which is why the tests compare against
            // paths like "sport/uploadSport".
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            posts.add(new String[]{path, new String(body, StandardCharsets.UTF_8)});
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + serverPort + "/" + path).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            c.setRequestProperty("Content-Type", "application/json");
            // A bodyless request opens no output stream, so it is forwarded without a body.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            byte[] answer = readAll(c.getInputStream());
            // The server's status code and bytes are passed back unchanged, so the app sees the
            // server's own reply.
            exchange.sendResponseHeaders(c.getResponseCode(), answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        proxy.start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the stream reports no more bytes, collecting the body 4096 bytes at a time.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Detail rows posted to a path, over all its requests. */
    private int postedDetails(String path) {
        int n = 0;
        for (String[] post : posts) {
            if (post[0].equals(path)) {
                // Counts the rows of every upload to the path, so a row sent twice would raise the
                // total above the server's count.
                n += new JsonParser().parse(post[1]).getAsJsonObject().getAsJsonArray("details").size();
            }
        }
        return n;
    }

    private int serverRecords(String kind) {
        JsonObject records = new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonObject("records");
        // Records are keyed "kind:userId" in the server state; a kind with nothing uploaded yet
        // counts as 0.
        return records.has(kind + ":" + userId) ? records.getAsJsonObject(kind + ":" + userId).size() : 0;
    }

    /**
     * Sends the main screen's sync broadcast and waits for its end: 1001, or the fourth 1003 (after
     * sleep, heart and twice after mood, the last of the batch).
     */
    private void syncNow() {
        // Cleared so the wait and the assertions see only this sync's codes.
        codes.list.clear();
        SyncDataService.sendUploadBroadcast(SyncDataService.ACTION_DEVICE_SYNC_NOW);
        assertTrue(codes.list.toString(), StandInBand.idleUntil(() -> codes.list.contains(1001)
                || Collections.frequency(codes.list, 1003) == 4, 60000));
    }

    private static int rows(Class<?> model) {
        // Every LitePal row has a positive id, so this counts the whole table.
        return DataSupport.where("id > ?", "0").find(model).size();
    }

    @Test
    public void syncBringsEveryRecordOnceAndEndsOk() {
        syncNow();
        // The first sync ends without 1001 and with 1002, and each kind is stored once per band
        // record.
        assertFalse(codes.list.contains(1001));
        assertTrue(codes.list.contains(1002));
        assertEquals(72, rows(SportData.class));
        assertEquals(72, rows(SleepDataDB.class));
        assertEquals(72, rows(HeartDataDB.class));
        assertEquals(2, rows(MoodDataDB.class));

        // One more day on the band; the totals below grow by exactly 24, so records already stored
        // are not added again.
        band.state.fillDays(1, END + 86400);
        syncNow();
        assertEquals(96, rows(SportData.class));
        assertEquals(96, rows(SleepDataDB.class));
        assertEquals(96, rows(HeartDataDB.class));
        assertEquals(2, rows(MoodDataDB.class));
    }

    @Test
    public void refusingBandEndsSyncWith1001() {
        // With the date/time command refused, the sync ends with 1001 before any data step, so no
        // sport row is stored.
        band.refuse(CommandConstant.COMMANDCODE_DATE_TIME);
        syncNow();
        assertFalse(codes.list.contains(1003));
        assertEquals(0, rows(SportData.class));
    }

    @Test
    public void uploadSendsOnlyNewerRows() {
        syncNow();
        // The sleep counts are nights (3, then 4), not records, while sport and heart count one
        // row per record.
        assertTrue(StandInBand.idleUntil(() -> serverRecords("sport") == 72 && serverRecords("heart") == 72
                && serverRecords("mood") == 2 && serverRecords("sleep") == 3, 20000));

        band.state.fillDays(1, END + 86400);
        addMoodRecords(END + 3600, 1);
        syncNow();
        assertTrue(StandInBand.idleUntil(() -> serverRecords("sport") == 96 && serverRecords("heart") == 96
                && serverRecords("mood") == 3 && serverRecords("sleep") == 4, 20000));
        // Summed over both syncs, the posted rows equal the server totals (72 + 24 = 96), so the
        // second upload sent only the rows newer than the first.
        assertEquals(96, postedDetails("sport/uploadSport"));
        assertEquals(96, postedDetails("heartrate/uploadHeartRate"));
        assertEquals(3, postedDetails("moodFatigue/uploadMoodFatigue"));
        assertEquals(4, postedDetails("sleep/uploadSleep"));
    }

    @Test
    public void phoneModelIsReportedOnce() {
        PhoneReportHelper.reportPhoneMode("sync@mail.test");
        assertTrue(StandInBand.idleUntil(PhoneModeConfig::isReported, 10000));
        PhoneReportHelper.reportPhoneMode("sync@mail.test");
        // The condition is never true, so this is a fixed wait that lets a second report arrive if
        // one were sent.
        StandInBand.idleUntil(() -> false, 500);
        List<String> reports = new ArrayList<>();
        for (String[] post : posts) {
            if (post[0].equals("device/uploadPhone")) reports.add(post[1]);
        }
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains("sync@mail.test"));
    }

    @Test
    public void bandOfAnotherAccountPosts1007() {
        // A uid one off from the account's is enough for the sync to post 1007.
        band.state.uid = userId + 1;
        syncNow();
        assertTrue(codes.list.toString(), codes.list.contains(1007));
    }
}
