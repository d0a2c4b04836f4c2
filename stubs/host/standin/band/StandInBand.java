package standin.band;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnorex.bluetooth.manage.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the fitness band (no device here): under Robolectric's Bluetooth shadows it shows up
 * in the app's LE scan, offers the band's GATT services (0x6006 with 0x8001 write / 0x8002 notify,
 * plus a heart-rate service), rejoins the command frames the app writes, answers each one the
 * way the app's command parsers read it ({@link BandProtocol}), keeps what the app sets and gives
 * it back when asked. It does not run the band's firmware.
 */
public class StandInBand {
    public static final UUID SERVICE = UUID.fromString("00006006-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_WRITE = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_NOTIFY = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final String mac;
    /** What the band keeps and answers with; tests may read and preset it. */
    public final BandProtocol state = new BandProtocol();
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final Set<Byte> refused = Collections.synchronizedSet(new HashSet<Byte>());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean on = true;
    private String otaName = "F02A#OTA";
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyChar;

    private StandInBand(BluetoothDevice device, String mac) {
        this.device = device;
        this.mac = mac;
    }

    /**
     * Switches the adapter on, grants the Bluetooth permissions, names the device, creates
     * BluetoothService and serves it to bindService, and lists it as running.
     */
    public static StandInBand install(Application app, String name, String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        final StandInBand band = new StandInBand(device, mac);
        shadowOf(device).setGattConnectionInterceptor(band::onNewGatt);

        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        ComponentName component = new ComponentName(app, BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        return band;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every frame the band received (pushes included), in order. */
    public List<byte[]> getFrames() {
        return new ArrayList<>(frames);
    }

    /** Frames received with this command code. */
    public List<byte[]> getFrames(byte code) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : frames) {
            if (f[1] == code) list.add(f);
        }
        return list;
    }

    /** From now on a command with this code is answered with a set reply of status 01. */
    public void refuse(byte code) {
        refused.add(code);
    }

    public void accept(byte code) {
        refused.remove(code);
    }

    public void setOtaName(String otaName) {
        this.otaName = otaName;
    }

    /** Drops the link (the app sees a disconnect) and takes no new connection until switched on. */
    public void switchOff() {
        on = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(mac);
            gatt = null;
        }
    }

    public void switchOn() {
        on = true;
    }

    /**
     * Shows the band to every running LE scan of the app (call it after the app started one; the
     * app's startDiscovery has no caller, so nothing scans on its own).
     */
    public void advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = String.valueOf(device.getName()).getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, record);
        }
    }

    /**
     * Runs the main looper (advancing its clock about as fast as real time) until done holds, or
     * timeoutMs of real time pass. The app's sends run on a real background thread.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    private void onNewGatt(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(CHAR_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(CHAR_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(cccd());
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        BluetoothGattService hr = new BluetoothGattService(HR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measure = new BluetoothGattCharacteristic(HR_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measure.addDescriptor(cccd());
        hr.addCharacteristic(measure);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(hr);

        // The app's connect() must not connect at once: it marks the link as connecting right
        // after, so the connection is reported once connectBluetoothDevice has returned.
        final BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(null);
        if (!on) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!on) return;
                synchronized (StandInBand.this) {
                    gatt = newGatt;
                    appCallback = callback;
                    notifyChar = notify;
                    pending.reset();
                }
                shadowOf(newGatt).setGattCallback(new Link());
                shadowOf(newGatt).notifyConnection(mac);
            }
        });
    }

    private static BluetoothGattDescriptor cccd() {
        BluetoothGattDescriptor d = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return d;
    }

    /** Joins written pieces by the frame's length field and answers each whole frame. */
    private synchronized void receive(byte[] piece) {
        pending.write(piece, 0, piece.length);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (buf.length - start >= 5) {
            if (buf[start] != BandProtocol.FLAG_START) {
                start = buf.length;
                break;
            }
            int need = (buf[start + 3] & 0xFF) + ((buf[start + 4] & 0xFF) << 8) + 6;
            if (buf.length - start < need) break;
            byte[] frame = new byte[need];
            System.arraycopy(buf, start, frame, 0, need);
            start += need;
            handle(frame);
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private void handle(byte[] frame) {
        frames.add(frame);
        if (!on) return;
        List<byte[]> answers = refused.contains(frame[1])
                ? Collections.singletonList(BandProtocol.setReply(frame[1], 1))
                : state.answer(frame);
        if (frame[1] == BandProtocol.UPGRADE_MODE && !refused.contains(frame[1])) {
            shadowOf(device).setName(otaName);
        }
        for (byte[] answer : answers) {
            notifyChar.setValue(answer);
            appCallback.onCharacteristicChanged(gatt, notifyChar);
        }
    }

    /** Sits between the shadow gatt and the app's callback to see what the app writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            appCallback.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            appCallback.onCharacteristicWrite(g, c, status);
            if (CHAR_WRITE.equals(c.getUuid())) {
                receive(value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            appCallback.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            appCallback.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            appCallback.onDescriptorWrite(g, d, status);
        }
    }
}
