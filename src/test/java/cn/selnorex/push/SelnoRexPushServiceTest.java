/*
 * Drives SelnoRexPushService with phone events and checks the frames the StandInBand receives.
 * setUp installs and connects the band for the signed-in user's bind record, and registers
 * PhoneProvider under the SMS, call-log and contacts authorities. It then starts the service the
 * way the app does and creates it from the captured intent. Tests change the shadow telephony call
 * state, insert SMS and call-log rows, or post notifications to a NotificationObserver, then wait
 * on the main looper for frames with a given command code. Frame contents are compared either as a
 * type byte followed by UTF-8 text, or as a type and count pair.
 */
package cn.selnorex.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import standin.band.StandInBand;

/**
 * Phone events (call states, SMS rows, posted notifications) through SelnoRexPushService to the
 * stand-in band, under Robolectric's telephony, content and notification shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SelnoRexPushServiceTest {
    private static final String MAC = "AA:BB:CC:DD:EE:03";

    private Application app;
    private StandInBand band;
    private ServiceController<SelnoRexPushService> service;
    private TelephonyManager telephony;

    /** The phone's SMS inbox, call log and contacts in one in-memory database. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Static so the three provider instances share one database; setUp clears it so each test
         * starts empty.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Only the first instance created builds the tables; the other two authorities reuse
            // them.
            if (db == null) {
                db = SQLiteDatabase.create(null);
                db.execSQL("create table sms (_id integer primary key, address text, body text, date integer, type integer, read integer)");
                db.execSQL("create table calls (_id integer primary key, number text, type integer, new integer)");
                db.execSQL("create table phone_lookup (number text, display_name text)");
            }
            return true;
        }

        /**
         * Maps the authority to a table; anything other than sms or call_log, here
         * com.android.contacts, goes to phone_lookup.
         */
        private static String table(Uri uri) {
            switch (uri.getAuthority()) {
                case "sms":
                    return "sms";
                case "call_log":
                    return "calls";
                default:
                    return "phone_lookup";
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (table(uri).equals("phone_lookup")) {
                // Lookups ignore the caller's selection and match the number in the last path
                // segment; an unknown number gives an empty cursor.
                return db.query("phone_lookup", projection, "number = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            if ("inbox".equals(uri.getLastPathSegment())) {
                // An inbox URI adds type = 1 to the caller's selection, so only received messages
                // are returned.
                selection = selection == null ? "type = 1" : "type = 1 and " + selection;
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            // The change notification lets a content observer registered on this URI react to the
            // insert.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the URI with the new row id appended, e.g. the inbox URI followed by /1 for
            // the first SMS.
            return Uri.withAppendedPath(uri, "" + id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before the providers are set up, so the first onCreate builds fresh tables.
        PhoneProvider.db = null;
        for (String authority : new String[]{"sms", "call_log", "com.android.contacts"}) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        band = StandInBand.install(app, "Yogg x L11", MAC);
        UserBindDevice bindDevice = new UserBindDevice();
        bindDevice.setUserId(AccountConfig.getUserId());
        bindDevice.setDeviceAddress(MAC);
        // The bind record uses the band's own watch id and MAC, with the current user's id.
        bindDevice.setDeviceId(band.state.watchId);
        UserBindDevice.updateOrAddByUserId(bindDevice);
        BluetoothConfig.setDefaultMac(app, MAC);
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(app);
        // Fails setup if the manager does not connect within the limit.
        assertTrue(StandInBand.idleUntil(manager::isDeviceConnected, 10000));
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Started as BindDeviceActivity starts it once a band is bound.
        SelnoRexPushService.startService();
        // startService only asks for the service; the shadow records the intent, and buildService
        // then creates the service from it, with create() running onCreate only.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(SelnoRexPushService.class, started).create();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Null when the test has already destroyed it, so it is not destroyed twice.
            service.destroy();
        }
        AppsBluetoothManager.getInstance(app).onDestroy();
    }

    /** Contents of the frames the band got with this code. */
    private List<byte[]> received(byte code) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : band.getFrames(code)) {
            // Drops the first five bytes and the last byte of each frame; e.g. an eight-byte frame
            // yields its bytes 5 and 6, such as {5, 1}.
            list.add(Arrays.copyOfRange(f, 5, f.length - 1));
        }
        return list;
    }

    /** Waits until the band got count frames with this code, then returns their contents. */
    private List<byte[]> await(byte code, int count) {
        // Waits for at least count frames, then returns all of them, so callers read the newest
        // one at index count - 1.
        assertTrue(StandInBand.idleUntil(() -> band.getFrames(code).size() >= count, 10000));
        return received(code);
    }

    /**
     * A type byte followed by the UTF-8 text, e.g. text(0, "10086") is {0, '1', '0', '0', '8',
     * '6'}.
     */
    private static byte[] text(int type, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] c = new byte[b.length + 1];
        c[0] = (byte) type;
        System.arraycopy(b, 0, c, 1, b.length);
        return c;
    }

    private static final byte COUNT = CommandConstant.COMMANDCODE_MSG_COUNT_PUSH;

    @Test
    public void incomingCallShowsCallerThenHangUp() {
        ContentValues contact = new ContentValues();
        contact.put("number", "10086");
        contact.put("display_name", "Mobile Desk");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/phone_lookup"), contact);

        // The ringing number has no contact row, so the band gets the number itself as the name.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        List<byte[]> names = await(CommandConstant.COMMANDCODE_PHONE_NAME_PUSH, 1);
        assertArrayEquals(text(0, "13800000001"), names.get(0));
        // Ringing also sends a count push of type 5 with count 1, and going off-hook sends one of
        // type 6.
        assertArrayEquals(new byte[]{5, 1}, await(COUNT, 1).get(0));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertArrayEquals(new byte[]{6, 1}, await(COUNT, 2).get(1));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // This number has a contact row, so the looked-up display name is sent instead.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertArrayEquals(text(0, "Mobile Desk"), await(CommandConstant.COMMANDCODE_PHONE_NAME_PUSH, 2).get(1));
        assertArrayEquals(new byte[]{5, 1}, await(COUNT, 3).get(2));
    }

    @Test
    public void missedCallsSendTheirCount() {
        // Each pass adds one new missed-call row and rings without answering.
        for (int missed = 1; missed <= 2; missed++) {
            ContentValues call = new ContentValues();
            call.put("number", "1380000000" + missed);
            call.put("type", 3);
            call.put("new", 1);
            app.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "1380000000" + missed);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            // incoming 5, hang-up 6, missed 0 for each call
            List<byte[]> counts = await(COUNT, 3 * missed);
            // findType picks this pass's missed-call push, which must carry the running count: 1,
            // then 2.
            assertArrayEquals(new byte[]{0, (byte) missed}, findType(counts, 0, missed - 1));
        }
    }

    /** The n-th (0-based) count push of this type. */
    private static byte[] findType(List<byte[]> counts, int type, int n) {
        for (byte[] c : counts) {
            // n counts down only on a matching type, since && skips the decrement otherwise; too
            // few matches give null, which fails the array assert.
            if (c[0] == type && n-- == 0) return c;
        }
        return null;
    }

    @Test
    public void newSmsSendsSenderTextTimeAndUnreadCount() {
        String[][] messages = {{"13800000002", "Meet at six"}, {"13800000003", "Bring the keys"}};
        for (int i = 0; i < messages.length; i++) {
            ContentValues sms = new ContentValues();
            sms.put("address", messages[i][0]);
            sms.put("body", messages[i][1]);
            // Each message is one minute later than the one before.
            sms.put("date", 1_767_225_600_000L + i * 60000);
            sms.put("type", 1);
            sms.put("read", 0);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);

            // Every SMS gives three SMS_PUSH frames: the sender with type 0, the body with type 1
            // and the time with type 2.
            List<byte[]> parts = await(CommandConstant.COMMANDCODE_SMS_PUSH, 3 * (i + 1));
            assertArrayEquals(text(0, messages[i][0]), parts.get(3 * i));
            assertArrayEquals(text(1, messages[i][1]), parts.get(3 * i + 1));
            assertEquals(2, parts.get(3 * i + 2)[0]);
            assertEquals(16, parts.get(3 * i + 2).length);// yyyyMMddTHHmmss
            // The count push of type 1 carries the unread total, 1 then 2.
            assertArrayEquals(new byte[]{1, (byte) (i + 1)}, await(COUNT, i + 1).get(i));
        }
    }

    private void post(NotificationObserver observer, String packageName, int id) {
        // Only the package and id vary; channel "c" and title "t" stay fixed.
        Notification notification = new Notification.Builder(app, "c").setContentTitle("t").build();
        // Calls onNotificationPosted directly, as the system would for a posted notification.
        observer.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void mailCalendarAndSocialNotificationsSendCounts() {
        NotificationObserver observer = Robolectric.buildService(NotificationObserver.class).create().get();
        String[] packages = {"com.google.android.gm", "com.google.android.calendar", "com.tencent.mm"};
        // The count-push types the test expects for the mail, calendar and social packages, in the
        // same order.
        int[] types = {3, 4, 2};
        int sent = 0;
        for (int k = 0; k < packages.length; k++) {
            for (int n = 1; n <= 2; n++) {
                post(observer, packages[k], n);
                // Each package's count rises with its own notifications, 1 then 2, and each post
                // adds exactly one count push.
                assertArrayEquals(new byte[]{(byte) types[k], (byte) n}, await(COUNT, ++sent).get(sent - 1));
            }
        }
        post(observer, "com.example.other", 9);
        // The condition never holds, so this idles for the full 1000; the count must not grow for
        // a package outside the three.
        StandInBand.idleUntil(() -> false, 1000);
        assertEquals(sent, received(COUNT).size());
    }

    @Test
    public void destroyedServiceStopsListening() {
        // Destroyed before any event, and set to null so tearDown skips it.
        service.destroy();
        service = null;
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000004");
        ContentValues sms = new ContentValues();
        sms.put("address", "13800000005");
        sms.put("body", "Hello");
        sms.put("date", 1_767_225_600_000L);
        sms.put("type", 1);
        sms.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        NotificationObserver observer = Robolectric.buildService(NotificationObserver.class).create().get();
        post(observer, "com.google.android.gm", 1);
        // Idles for the full 2500 so that any late push would arrive before the checks.
        StandInBand.idleUntil(() -> false, 2500);
        assertEquals(0, received(COUNT).size());
        assertEquals(0, received(CommandConstant.COMMANDCODE_SMS_PUSH).size());
        assertEquals(0, received(CommandConstant.COMMANDCODE_PHONE_NAME_PUSH).size());
    }
}
