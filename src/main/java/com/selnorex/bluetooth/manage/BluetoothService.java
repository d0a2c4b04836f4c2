/*
 * Keeps one Bluetooth LE link for the app as a bound Android service: it scans for devices, opens
 * a GATT connection, discovers services, enables notifications through CommandSendHelper, and
 * republishes results as broadcasts through BroadcastManager. A connect request reaches the
 * platform's GATT callback, whose handlers move the connection state forward, post delayed work on
 * the shared main handler (notification enable, reconnect, scan stop, connect timeout), and fall
 * back to doStateDisconnected when a step fails. The gatt handle, connection state, ready flag and
 * retry counters are shared by these handlers and the public calls, and each teardown path resets
 * them. init must run first so the adapter and the pairing and connect listeners exist. A nested
 * service briefly posts a foreground notification under the same id and then removes it.
 */
package com.selnorex.bluetooth.manage;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.selnorex.bluetooth.R;
import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.config.BluetoothConnectConfig;
import com.selnorex.bluetooth.interfaces.BlueToothManageInterface;
import com.selnorex.bluetooth.interfaces.BluetoothManagerBoundReceiverListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.protocol.CommandSendHelper;
import com.selnorex.bluetooth.utils.BackgroundThread;
import com.selnorex.bluetooth.utils.BluetoothLogger;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Clients bind through LocalBinder and call getService; most operations check mBluetoothAdapter
 * and return early or false until init has set it.
 */
public class BluetoothService extends Service implements BlueToothManageInterface {

    private final static String TAG = BluetoothService.class.getSimpleName();


    public static final String ACTION_BLUETOOTH_PRI_NOT_GRANT
            = "cn.selnorex.bluetooth.manage.ACTION_BLUETOOTH_PRI_NOT_GRANT";

    /**
     * ACTION_FIND_END_DEVICE is sent only when stopScanThread ends a scan that is still running;
     * cancelDiscovery stops a scan without sending it.
     */
    public static final String ACTION_FIND_DEVICE = "cn.selnorex.bluetooth.manage.ACTION_FIND_DEVICE";
    public static final String ACTION_FIND_END_DEVICE = "cn.selnorex.bluetooth.manage.ACTION_NOT_FIND_DEVICE";
    /**
     * ACTION_GATT_CONNECTED goes out as soon as the link reports connected, before discovery;
     * ACTION_GATT_SERVICES_DISCOVERED follows once the notification enable write succeeds, and
     * ACTION_GATT_GET_READY_TO_SEND follows only from onDescriptorRead.
     */
    public static final String ACTION_GATT_CONNECTED = "cn.selnorex.bluetooth.manage.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "cn.selnorex.bluetooth.manage.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "cn.selnorex.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_GET_READY_TO_SEND
            = "cn.selnorex.bluetooth.manage.ACTION_GATT_GET_READY_TO_SEND";
    /**
     * ACTION_DATA_AVAILABLE carries the raw bytes notified on characteristic 2; the heart and
     * blood oxygen actions carry decoded int values.
     */
    public static final String ACTION_DATA_AVAILABLE = "cn.selnorex.bluetooth.manage.ACTION_DATA_AVAILABLE";
    public static final String ACTION_HEART_DATA_AVAILABLE
            = "cn.selnorex.bluetooth.manage.ACTION_HEART_DATA_AVAILABLE";
    public static final String ACTION_BLOOD_OXYGEN_DATA_AVAILABLE
            = "cn.selnorex.bluetooth.manage.ACTION_BLOOD_OXYGEN_DATA_AVAILABLE";

    /**
     * Sent only by connectTimeOutThread, when CONNECT_PERIOD passes without the timeout being
     * removed.
     */
    public static final String ACTION_GATT_SERVICES_TIMEOUT = "cn.selnorex.bluetooth.manage.ACTION_GATT_TIMEOUT";

    // 标识是否手动断开蓝牙
    public static boolean isManualDisconnectBle = false;

    /**
     * A scan started by scanLeDevice(true) is ended by stopScanThread after these 15000 ms.
     */
    private static final long SCAN_PERIOD = 15000;

    /**
     * Delay of connectTimeOutThread: it is armed when a connect attempt starts and removed on
     * successful discovery, teardown or close.
     */
    private static final long CONNECT_PERIOD = 15000;

    /**
     * These are compared directly with the newState argument of onConnectionStateChange, so they
     * have to keep the platform's profile state values 0, 1 and 2.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Goes to CONNECTING when a connect starts and to CONNECTED in the connection callback;
     * doStateDisconnected, connectTimeOutThread and close set it back to DISCONNECTED, and
     * disconnect does so only from CONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;// 记录连接成功的设备地址
    private BluetoothGatt mBluetoothGatt;
    /**
     * Retry budget shared by two paths: the status 133 branch retries while it is below 4 and
     * reconnectDevice while it is below 2. A connection, the timeout and close reset it to 0.
     * Example: after three 133 retries it is 3, so a later reconnectDevice call tears the link
     * down instead of retrying.
     */
    private int mConnectTimes = 0;
    /**
     * Counts rediscovery attempts after a failed discovery, at most two per connection; it is
     * reset when a connection succeeds.
     */
    private int mServiceDisTimes = 0;
    /**
     * Fetched lazily by getHandler from the application's main handler; close clears it, so the
     * next getHandler call fetches it again.
     */
    private Handler mHandler = null;
    private boolean mScanning = false;// 扫描状态标识
    private boolean mEnableCmd = false;// 是否通知传入标识

    /**
     * volatile because connect sets it on BackgroundThread while the pairing callbacks read and
     * clear it.
     */
    private volatile boolean needBondReconnect = false;


    /**
     * Each override logs and hands the event to a method of the service, so every state change
     * sits beside the rest of the connection logic.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothLogger.d(TAG, "==>>onConnectionStateChange,status="+status+",newState="+newState);
            doOnConnectionStateChange(gatt, status, newState);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothLogger.d(TAG, "==>>onServicesDiscovered");
            doOnServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            BluetoothLogger.d(TAG, "==>>onCharacteristicRead");
            // A successful read takes the same decoding route as a notification, under the heart
            // action; sendHeartRateOxygenBroadcastUpdate broadcasts only for the heart rate and
            // blood oxygen UUIDs, so reads of other characteristics are dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendHeartRateOxygenBroadcastUpdate(ACTION_HEART_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BluetoothLogger.d(TAG, "==>>onCharacteristicWrite");
            doOnCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            BluetoothLogger.d(TAG, "==>>onCharacteristicChanged");
            doOnCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            BluetoothLogger.d(TAG, "==>>onDescriptorRead");
            // 广播通知监听 已经通知了发送命令
            if (CommandSendHelper.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR.equals(descriptor.getUuid())) {
                // Reading back characteristic 2's configuration descriptor is the last setup step:
                // mEnableCmd becomes true only here, and isDeviceConnected depends on it.
                mEnableCmd = true;
                broadcastUpdate(ACTION_GATT_GET_READY_TO_SEND, gatt.getDevice());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BluetoothLogger.d(TAG, "==>>onDescriptorWrite");
            Object[] values = new Object[]{descriptor.getUuid(), status};
            BluetoothLogger.d(TAG, ">>>> onDescriptorWrite: " + values[0] + "  i:" + values[1]);
            // Every descriptor write is followed by a read of the same descriptor, whatever its
            // status. Example: the characteristic 2 config write leads to onDescriptorWrite, then
            // readDescriptor, then onDescriptorRead, which sends the ready broadcast.
            gatt.readDescriptor(descriptor);
        }
    };

    /**
     * Handles three cases: a connected state with success starts discovery; any disconnected state
     * tears down unless the manual flag is set; a connected state with status 133 schedules a
     * delayed reconnect.
     */
    private void doOnConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.w("H_TAG", "当前status的值为 --> " + status);
        if (newState == STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            Log.w("H_TAG", "蓝牙已经连接 ");
            Log.i(TAG, "Connected to GATT server. ");
            mConnectionState = STATE_CONNECTED;
            mConnectTimes = 0;
            mServiceDisTimes = 0;
            broadcastUpdate(ACTION_GATT_CONNECTED);
            // The helper gets the new gatt right away; it is given the gatt again after discovery
            // and again in the delayed notification enable.
            CommandSendHelper.getInstance().init(gatt);
            try {
                // Waits half a second on the callback thread before discoverServices. An exception
                // here is only printed and no teardown follows.
                Thread.sleep(500);
                boolean discovering = false;
                // Discovery runs on the mBluetoothGatt field, not on the gatt argument; if the
                // field is already null or discoverServices returns false, the link is torn down.
                if (mBluetoothGatt != null) {
                    Log.d("H_TAG", "开始搜索服务... ");
                    discovering = mBluetoothGatt.discoverServices();
                }
                if (!discovering) {
                    Log.i(TAG, "discoverServices failed,broadcast");
                    doStateDisconnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newState == STATE_DISCONNECTED) {
            Log.e("H_TAG", "蓝牙已断开 ");
            Log.i(TAG, "DisConnected to GATT server,broadcast");
            // While isManualDisconnectBle is set, a disconnect is neither cleaned up nor broadcast
            // here. Every disconnect event clears the flag, so it suppresses only one event.
            if (!isManualDisconnectBle) {
                doStateDisconnected();
            }
            isManualDisconnectBle = false;
        } else if (status == 133 && newState == STATE_CONNECTED) {
            // 状态码133时延迟重连
            Log.i(TAG, "DisConnected to GATT server.mConnectTimes=" + mConnectTimes);
            // Retries run while mConnectTimes is 0 to 3, each posting connectThread 3 s later. A
            // fifth such event schedules nothing.
            if (mConnectTimes < 4) {
                BluetoothLogger.d(TAG, " repeat connect.." + mConnectTimes);
                mConnectTimes++;
                // Removing before posting leaves at most one pending connectThread.
                getHandler().removeCallbacks(connectThread);
                getHandler().postDelayed(connectThread, 3000);
            }
        }
    }

    /**
     * 状态不对进行通知及操作
     */
    private void doStateDisconnected() {
        // Flags are reset and the gatt is closed before the broadcast, so a receiver that reacts
        // to ACTION_GATT_DISCONNECTED finds isDeviceConnected false and can connect again without
        // the old handle. Removing the timeout stops it from reporting the same failure a second
        // time.
        mConnectionState = STATE_DISCONNECTED;
        mEnableCmd = false;
        closeGatt(); // 不管结果如何 把BluetoothGatt重制
        postOrRemoveConnectTimeOutThread(false);
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
    }

    /**
     * Posted after discovery, with the delay from BluetoothConnectConfig. It gives the helper the
     * current gatt again and writes the characteristic 2 notification enable. On success the
     * services broadcast carries the device; a failed write or an already closed gatt tears the
     * link down.
     */
    private Runnable enableNotificationForCharacteristic2DelayRunable = new Runnable(){
        @Override
        public void run() {
            if(null!=mBluetoothGatt && null!=mBluetoothGatt.getDevice()){
                BluetoothLogger.d(TAG, "postDelayed enableNotificationForCharacteristic2. ");
                CommandSendHelper.getInstance().init(mBluetoothGatt);
                boolean ok = CommandSendHelper.getInstance().writeEnableNotificationForCharacteristic2();
                if(ok){
                    // 广播获取服务
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, mBluetoothGatt.getDevice());
                }else{
                    doStateDisconnected();
                }
            }else{
                doStateDisconnected();
            }
        }
    };

    private void doOnServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.w("H_TAG", " 已经搜索到服务 ");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLogger.d(TAG, "onServicesDiscovered success. ");

            // A successful discovery with zero or one service is treated as failure. Example: one
            // service leads to doStateDisconnected. A null list skips this check and setup goes
            // on.
            if(null!=gatt.getServices() && gatt.getServices().size()<=1){
                BluetoothLogger.d(TAG, "gatt.getServices() null or size()<=1");
                doStateDisconnected();
                return;
            }else{
                CommandSendHelper.getInstance().init(gatt);
                mBluetoothGatt = gatt; //如果状态获取成功了，就赋值给成员
                // Once discovery succeeds the connect timeout is cancelled; after this only the
                // delayed enable step or a disconnect can end the attempt.
                postOrRemoveConnectTimeOutThread(false);

                getHandler().removeCallbacks(enableNotificationForCharacteristic2DelayRunable);
                // Remove then post, so a repeated discovery result leaves only one pending enable.
                getHandler().postDelayed(enableNotificationForCharacteristic2DelayRunable,BluetoothConnectConfig.getEnableCharacteristic2DelayTime());
            }
        } else {
            Log.e("H_TAG", " GATT 获取的状态失败 ");
            // At most two extra discovery attempts for each connection; mServiceDisTimes is reset
            // when a connection is made.
            if (mServiceDisTimes < 2 && mBluetoothGatt != null) {
                mServiceDisTimes++;
                // The return value of this retry is ignored. After two failures a failed result is
                // only logged, and a connect timeout that is still pending stays in place.
                mBluetoothGatt.discoverServices();
            }

            BluetoothLogger.d(TAG, "onServicesDiscovered received: " + status);
        }
    }

    /**
     * When the helper reports that the whole command has gone out, a confirmation is written;
     * confirmByWriting0x03ToCharacteristic2 acts only if the characteristic just written is
     * characteristic 1.
     */
    private void doOnCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
        BluetoothLogger.d(TAG, "==>>onCharacteristicWrite status->" + status);
        CommandSendHelper cmdSendHelper=CommandSendHelper.getInstance();
        if(cmdSendHelper.isSendEnd()){//已经发送结束
            this.confirmByWriting0x03ToCharacteristic2(characteristic);
        }
    }


    private void doOnCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        // Notifications that arrive after the gatt was closed, or with an empty value, are
        // dropped. The rest are routed by UUID: characteristic 2 to raw bytes, blood oxygen to its
        // decoder, and anything else to the heart path, which broadcasts only for the heart rate
        // UUID.
        if(null==mBluetoothGatt) return;
        byte[] result = characteristic.getValue();
        if(null==result || result.length==0){
            BluetoothLogger.d(TAG, "----------------why get data is null?");
            return;
        }
        if (CommandSendHelper.UUID_CHARACTERISTIC_2.equals(characteristic.getUuid())) {// 特性2写入其他服务消息

            handleReceviePackage(result);
        }else if (CommandSendHelper.BLOOD_OXYGEN_CHARACTERISTIC_NOTIFY.equals(characteristic.getUuid())) {
            sendHeartRateOxygenBroadcastUpdate(ACTION_BLOOD_OXYGEN_DATA_AVAILABLE, characteristic);
        } else {// 心跳信息
            sendHeartRateOxygenBroadcastUpdate(ACTION_HEART_DATA_AVAILABLE, characteristic);
        }

    }




    /**
     * Passes the bytes on unchanged; no parsing happens in this class.
     */
    private void handleReceviePackage(byte[] result) {
        broadcastUpdate(ACTION_DATA_AVAILABLE, result);
    }

    private void confirmByWriting0x03ToCharacteristic2(BluetoothGattCharacteristic characteristic) {
        // 完整发送完命令后收到设备发过来的消息，则发送确认
        if (mBluetoothGatt != null && CommandSendHelper.UUID_CHARACTERISTIC_1.equals(characteristic.getUuid())) {
            CommandSendHelper.getInstance().writeConfirmByWriting0x03ToCharacteristic2();
        }
    }

    private void enableNotificationForCharacteristic2() {
        if (mBluetoothGatt != null) {
            CommandSendHelper.getInstance().writeEnableNotificationForCharacteristic2();
        }

    }

    private void enableNotificationForHeartRateAndBloodOxygenCharacteristic() {
        if (mBluetoothGatt != null) {
            CommandSendHelper.getInstance().writeEnableNotificationForHeartRateAndBloodOxygenCharacteristic();
        }
    }

    /**
     * Decodes heart rate or blood oxygen from the characteristic value and broadcasts it as an int
     * under the given action; other UUIDs produce no broadcast.
     */
    private void sendHeartRateOxygenBroadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Log.e(TAG, "-->>uuid  " + characteristic.getUuid());
        if (CommandSendHelper.UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0 of the value's flag byte selects a 16-bit or 8-bit reading. The value starts
            // at byte offset 1.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.e(TAG, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.e(TAG, "Heart rate format UINT8.");
            }
            // Example: bytes 00 48 give UINT8 at offset 1, which is 72. Bytes 01 2C 01 give
            // little-endian UINT16 at offset 1, which is 0x012C, or 300.
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.e(TAG, format + "   " + String.format("Received heart rate: %d", heartRate));

            broadcastUpdate(action, heartRate);
        } else if (CommandSendHelper.BLOOD_OXYGEN_CHARACTERISTIC_NOTIFY.equals(characteristic.getUuid())) {
            byte[] bloodOxygen = characteristic.getValue();
            // Only values exactly 7 bytes long are decoded; any other length is dropped silently.
            if (bloodOxygen.length == 7) {
                // Builds a 12-bit value from the low nibble of byte 2 (high bits) and byte 1 (low
                // bits), then divides by ten with integer division and caps at 100. Example: byte
                // 1 0xD6 and byte 2 0x03 give 768 + 214 = 982, which becomes 98; byte 2 0xF3 gives
                // the same result because its high nibble is masked off.
                int oxygenValue = (((bloodOxygen[2] & 0x0F) << 8) | (bloodOxygen[1] & 0xff));
                Log.v(TAG, "ACTION_BLOOD_OXYGEN_DATA_AVAILABLE：血氧:" + oxygenValue);
                oxygenValue = oxygenValue / 10;
                // 最高为100
                oxygenValue = oxygenValue > 100 ? 100 : oxygenValue;
                broadcastUpdate(action, oxygenValue);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder, which returns this instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returns the superclass result, false by default, so onRebind is not requested.
        return super.onUnbind(intent);
    }

    /**
     * Each overload passes this service as the context to BroadcastManager; the payload type picks
     * the overload.
     */
    private void broadcastUpdate(final String action, BluetoothDevice device) {
        BroadcastManager.broadcastUpdate(BluetoothService.this, action, device);
    }


    /**
     * 心率或血氧数值广播
     */
    private void broadcastUpdate(final String action, int values) {
        BroadcastManager.broadcastUpdate(BluetoothService.this, action, values);
    }

    private void broadcastUpdate(final String action, byte values[]) {
        BroadcastManager.broadcastUpdate(BluetoothService.this, action, values);
    }
    private void broadcastUpdate(final String action) {
        BroadcastManager.broadcastUpdate(BluetoothService.this, action);
    }

    /**
     * Synchronized on the service, the same lock as connect, connectBluetoothDevice and
     * isDeviceConnected. Nulling the field after close makes later null checks treat the link as
     * gone; a second call does nothing.
     */
    private synchronized void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * mScanning guards against starting or stopping twice. Starting first posts stopScanThread so
     * the scan always has a time limit; stopping removes that pending stop.
     */
    private void scanLeDevice(final boolean enable) {
        Log.i(TAG, "scanLeDevice: enable = " + enable);
        Log.i(TAG, "scanLeDevice: mScanning = " + mScanning);
        if (getHandler() == null) return;
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            if (!mScanning) {
                getHandler().removeCallbacks(stopScanThread);
                getHandler().postDelayed(stopScanThread, SCAN_PERIOD);
                Log.i(TAG, "mBluetoothAdapter.startLeScan");
                mScanning = true;
                // mScanning is set to true whatever startLeScan does.
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            if (mScanning) {
                Log.i(TAG, "mBluetoothAdapter.stopLeScan");
                getHandler().removeCallbacks(stopScanThread);
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

        }
    }

    /**
     * Every advertisement becomes its own ACTION_FIND_DEVICE broadcast with device and RSSI,
     * repeats of the same device included; the scan record is not passed on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            synchronized (this) {
                BluetoothScanDevice bluetoothScanDevice = new BluetoothScanDevice();
                bluetoothScanDevice.setBluetoothDevice(device);
                bluetoothScanDevice.setRssi(rssi);
                BroadcastManager.broadcastUpdate(BluetoothService.this, BluetoothService.ACTION_FIND_DEVICE, bluetoothScanDevice);
            }
        }
    };


    /**
     * Ends a scan when its time is up and broadcasts the end only if a scan was still marked as
     * running.
     */
    Runnable stopScanThread = new Runnable() {
        @Override
        public void run() {
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                broadcastUpdate(ACTION_FIND_END_DEVICE);
            }
        }
    };


    /**
     * Because close nulls the field, posting after close still works: this fetches the main
     * handler again.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = BluetoothApplicationContext.getInstance().getMainHandler();
        }
        return mHandler;
    }

    /**
     * Returns false until init has set both the manager and the adapter.
     */
    public boolean isBluetoothEnable() {
        boolean isBluetoothOpen = false;
        if (mBluetoothManager != null && mBluetoothAdapter != null) {
            isBluetoothOpen = mBluetoothAdapter.isEnabled();
        }
        return isBluetoothOpen;
    }

    @Override
    public boolean init() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                BluetoothLogger.d(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            BluetoothLogger.d(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // 配对的回调
        BluetoothListenerManager.getInstance().setBoundReceiverListener(new BluetoothManagerBoundReceiverListener() {

            @Override
            public void onDevicePairing(BluetoothDevice device) {
                Log.d(TAG, "onDevicePairing: >>>>");
            }

            @Override
            public void onDevicePaired(BluetoothDevice device) {
                // Connects to a newly paired device only if the link is not fully ready, and
                // clears needBondReconnect so a later cancel does not reconnect as well.
                if (!isDeviceConnected()) {
                    needBondReconnect = false;
                    connectBluetoothDevice(device);
                }
            }

            @Override
            public void onDevicePairCancle(BluetoothDevice device) {
                // Acts only while a pairing started by connect is pending: it records the device
                // address and retries through reconnectDevice after 1 s, within that method's
                // two-attempt budget.
                if (needBondReconnect) {
                    needBondReconnect = false;
                    mBluetoothDeviceAddress = device.getAddress();
                    reconnectDevice(1000);
                }
            }
        });

        // 建立GATT后console连接的回调
        BluetoothListenerManager.getInstance().addConnectListener(new BluetoothManagerDeviceConnectListener() {

            @Override
            public void onEnableToSendComand(BluetoothDevice device) {
            }

            @Override
            public void onConnected(BluetoothDevice device) {
                // If a gatt already exists, a reconnect to the recorded address is scheduled after
                // 1 s; otherwise the reported device is connected directly.
                if (mBluetoothManager != null && mBluetoothAdapter != null && mBluetoothGatt != null) {
                    reconnectDevice(1 * 1000);
                } else {
                    connectBluetoothDevice(device);
                }
            }

            @Override
            public void onConnectFailed() {
                doStateDisconnected();
            }

            @Override
            public void onConnectDeviceTimeOut() {
            }
        });

        return true;
    }

    /**
     * Example: mConnectTimes 0 posts a retry and becomes 1, 1 posts another and becomes 2, and 2
     * tears the link down. The counter is shared with the status 133 branch.
     */
    private void reconnectDevice(long delayTime) {
        if (mConnectTimes < 2) {
            BluetoothLogger.d(TAG, " repeat connect.." + mConnectTimes);
            mConnectTimes++;
            getHandler().removeCallbacks(connectThread);
            getHandler().postDelayed(connectThread, delayTime);
        } else {
            doStateDisconnected();
        }
    }


    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param device BluetoothDevice refer to remote Bluetooth device
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */

    public synchronized boolean connectBluetoothDevice(BluetoothDevice device) {
        // Clears the manual flag so the disconnect events of this new attempt are handled again.
        isManualDisconnectBle = false;
        // Fails at once for a null device or a disabled adapter, without touching the current
        // gatt.
        if (device == null || !mBluetoothAdapter.isEnabled()) {
            BluetoothLogger.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // A gatt left from an earlier connection is released before it is replaced.
        closeGatt();
        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(BluetoothService.this, false, mGattCallback);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.connect();
            Log.i(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = device.getAddress();
            mConnectionState = STATE_CONNECTING;
            // Arms the 15 s timeout; if discovery does not succeed in time, connectTimeOutThread
            // closes the gatt and broadcasts the timeout.
            postOrRemoveConnectTimeOutThread(true);

            return true;
        }
        return false;
    }


    /**
     * Also requires mEnableCmd, so it is true only after the descriptor read-back, not merely once
     * the GATT link is connected.
     */
    public synchronized boolean isDeviceConnected() {
        return mBluetoothManager != null
                && mBluetoothAdapter != null
                && mBluetoothGatt != null
                && mConnectionState == STATE_CONNECTED
                && mEnableCmd;
    }

    /**
     * 断开连接并开始扫描
     */
    @Override
    public boolean startDiscovery() {
        // Drops any current link first (disconnect returns early when there is no gatt), then
        // scans. Returns false when the adapter is missing or off.
        Log.i(TAG, "startDiscovery");
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            BluetoothLogger
                    .d(TAG, "BluetoothAdapter not initialized or unspecified address or enable.");
            return false;
        }
        disconnect();
        scanLeDevice(true);
        return true;
    }

    /**
     * 取消扫描
     */
    @Override
    public boolean cancelDiscovery() {
        Log.i(TAG, "cancelDiscovery");
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            BluetoothLogger
                    .d(TAG, "BluetoothAdapter not initialized or unspecified address or enable.");
            return false;
        }
        // Stops the scan without the end-of-scan broadcast.
        scanLeDevice(false);
        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @Override
    public synchronized boolean connect(String address) {
        if (mBluetoothAdapter == null) {
            BluetoothLogger.d(TAG, "BluetoothAdapter not initialized.");
            return false;
        }

        // Any running scan is stopped before a connect attempt.
        cancelDiscovery();
        // An exact, case-sensitive match in the bonded list connects at once and skips the address
        // checks and the pairing step below.
        BluetoothDevice connectedDevice = getPairedDevice(address);
        if (connectedDevice != null) {
            return connectBluetoothDevice(connectedDevice);
        }

        // The existing gatt is released before the address is resolved.
        closeGatt();
        // An empty address falls back to the last recorded one; connectThread depends on this,
        // since it passes mBluetoothDeviceAddress. Returns false when neither is set.
        if (TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(mBluetoothDeviceAddress)) {
                BluetoothLogger.d(TAG, "BluetoothAdapter unspecified address.");
                return false;
            } else {
                address = mBluetoothDeviceAddress;
            }
        }

        // checkBluetoothAddress accepts only the uppercase, colon-separated form, so the address
        // must already be uppercase to get past this check.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothLogger.d(TAG, "Address:" + address + " is not a valid Bluetooth MAC Address\"");
            return false;
        }
        mEnableCmd = false;
        // Previously connected device. Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            Log.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            postOrRemoveConnectTimeOutThread(true);
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address.toUpperCase());

        // 绑定操作
        if (BluetoothConnectConfig.getNeedPaired()) {
            try {
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        needBondReconnect = true;
                        makeBlePair(device, false);
                    }
                });
            } catch (Exception e) {
            }
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                return connectBluetoothDevice(device);
            } else {
                return false;
            }
        } else {
            return connectBluetoothDevice(device);
        }
    }

    /**
     * Ends a stalled attempt. Resetting mConnectTimes to 0 gives the next attempt the full retry
     * budget; exceptions are swallowed.
     */
    Runnable connectTimeOutThread = new Runnable() {
        @Override
        public void run() {
            try {
                BluetoothLogger.d(TAG, "connectTimeOutThread");
                closeGatt();
                mConnectionState = STATE_DISCONNECTED;
                mEnableCmd = false;
                mConnectTimes = 0;
                broadcastUpdate(ACTION_GATT_SERVICES_TIMEOUT);
            } catch (Exception e) {

            }

        }
    };

    /**
     * Always removes before posting, so at most one timeout is pending and each post restarts the
     * full 15 s window.
     */
    private void postOrRemoveConnectTimeOutThread(boolean post) {
        if (getHandler() == null) return;
        if (post) {
            getHandler().removeCallbacks(connectTimeOutThread);
            getHandler().postDelayed(connectTimeOutThread, CONNECT_PERIOD);
        } else {
            getHandler().removeCallbacks(connectTimeOutThread);
        }
    }

    /**
     * Returns null for an empty address, a missing adapter or no match; the comparison is exact
     * and case-sensitive.
     */
    public BluetoothDevice getPairedDevice(String address) {
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return null;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        BluetoothDevice connectedDevice = null;
        for (BluetoothDevice pairedDevice : pairedDevices) {
            if (address.equals(pairedDevice.getAddress())) {
                connectedDevice = pairedDevice;
                break;
            }
        }
        return connectedDevice;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @Override
    public void disconnect() {
        // Only requests the disconnect; the gatt stays open, and cleanup comes from the
        // disconnected callback unless isManualDisconnectBle is set. A CONNECTING state is left
        // unchanged.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BluetoothLogger.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (mConnectionState == STATE_CONNECTED) {
            mConnectionState = STATE_DISCONNECTED;
        }
        mEnableCmd = false;
        mBluetoothGatt.disconnect();
    }


    /**
     * After using a given BLE device, the app must call this method
     * to ensure resources are released properly.
     */
    @Override
    public void close() {
        BluetoothLogger.d(TAG, "mBluetoothGatt closed");
        // Scanning and handler work are stopped only when a handler is available.
        if (getHandler() != null) {
            scanLeDevice(false); // 停止正在进行的扫描
            getHandler().removeCallbacks(stopScanThread); // 移除扫描线程
            getHandler().removeCallbacks(connectThread); // 移除重连
            postOrRemoveConnectTimeOutThread(false);
            // A running scan is stopped, and pending scan stop, reconnect and timeout callbacks are
            // removed, before the handler reference is dropped.
            mHandler = null;
        }
        // The command helper is released before the state is reset.
        CommandSendHelper.getInstance().destory();
        mConnectionState = STATE_DISCONNECTED;
        // With the recorded address cleared, connectThread or an empty-address connect can no
        // longer fall back to the last device.
        mBluetoothDeviceAddress = null;
        mConnectTimes = 0;
        mEnableCmd = false;
        closeGatt(); // 不管结果如何 把BluetoothGatt重制

    }

    /**
     * 是否已配对
     */
    public boolean isPaired(String mac) {
        // get paired bluetooth device list
        if (mac == null || "".equals(mac)) {
            return false;
        }
        // Exact match against the bonded list; false when the adapter is not initialized.
        boolean hasConfirmed = false;
        if (mBluetoothAdapter != null) {

            Set<BluetoothDevice> pairedDeviceList = mBluetoothAdapter.getBondedDevices();
            if (pairedDeviceList != null) {
                for (BluetoothDevice bledev : pairedDeviceList) {
                    if (bledev.getAddress().equals(mac)) {
                        hasConfirmed = true;
                        Log.i(TAG, "isDevPaired : True");
                        break;
                    }
                }
            } else {
                BluetoothLogger.d(TAG, "pairedDeviceList is null");
            }
        }

        return hasConfirmed;
    }


    /**
     * 配对蓝牙
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean makeBlePair(BluetoothDevice device, boolean showConfirmation) {
        // Acts only when the device has no bond; while bonding or once bonded it returns true.
        // Failures of the confirmation step are printed, and createBond runs anyway and gives the
        // result.
        if (device == null) return false;

        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            BluetoothLogger.d(TAG, "not paired... exec paire Proc.");
            try {
                device.setPairingConfirmation(showConfirmation);
                cancelPairingUserInput(device.getClass(), device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return device.createBond();
        }
        return true;
    }

    public static boolean cancelPairingUserInput(Class btClass,
                                                 BluetoothDevice device) throws Exception {

        // Looks up a public no-argument method by name through reflection; lookup or invoke
        // failures are thrown to the caller, and makeBlePair catches them.
        Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        Log.d("returnValue", "cancelPairingUserInput is success " + returnValue);
        return returnValue.booleanValue();
    }

    /**
     * 去配对
     */
    public void unPairDevice(String macAddress) {
        // Does nothing when the adapter is missing or no bonded device has the address.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDeviceList = mBluetoothAdapter.getBondedDevices();
            BluetoothDevice bledev = null;
            for (BluetoothDevice pairedDevice : pairedDeviceList) {
                if (macAddress.equals(pairedDevice.getAddress())) {
                    bledev = pairedDevice;
                    break;
                }
            }
            if (bledev != null) {
                unpairDevice(bledev);
            }
        }
    }

    private void unpairDevice(BluetoothDevice bledev) {
        try {
            // removeBond is called through reflection; any failure is only logged.
            Method m = bledev.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(bledev, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /***新命令通知监听*/
    public boolean isEnableCmd() {
        return mEnableCmd;
    }

    /**
     * Adds every action constant declared above, so a receiver registered with this filter gets
     * all of the service's broadcasts.
     */
    public static IntentFilter makeGattIntentFilter() {
        final IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ACTION_BLUETOOTH_PRI_NOT_GRANT);
        intentfilter.addAction(ACTION_FIND_DEVICE);
        intentfilter.addAction(ACTION_FIND_END_DEVICE);
        intentfilter.addAction(ACTION_GATT_CONNECTED);
        intentfilter.addAction(ACTION_GATT_DISCONNECTED);
        intentfilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentfilter.addAction(ACTION_GATT_GET_READY_TO_SEND);
        intentfilter.addAction(ACTION_DATA_AVAILABLE);
        intentfilter.addAction(ACTION_HEART_DATA_AVAILABLE);
        intentfilter.addAction(ACTION_BLOOD_OXYGEN_DATA_AVAILABLE);
        intentfilter.addAction(ACTION_GATT_SERVICES_TIMEOUT);
        return intentfilter;
    }

    /**
     * In-process binding: getService hands the bound client this service instance.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Runs on the main handler: it arms a fresh timeout, then connects to the last recorded
     * address.
     */
    Runnable connectThread = new Runnable() {

        @Override
        public void run() {
            postOrRemoveConnectTimeOutThread(true);
            connect(mBluetoothDeviceAddress);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 18 a bare notification is used; otherwise a built notification with a tap
        // action is used. Both go through startForeground under the same id.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1037, new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setContentTitle("Yogg X");
            builder.setContentText("Yogg X is running");
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.l11icon2));
            builder.setSmallIcon(R.mipmap.foreground_apk);
            builder.setAutoCancel(false);
            Intent i = new Intent();
            i.setAction("cn.selnorex.l11.receiver.MoveTaskToForntReceiver");
            // The request code is the current time in seconds; with FLAG_UPDATE_CURRENT a matching
            // pending intent that already exists is updated rather than replaced.
            int requestCode = (int) (System.currentTimeMillis() / 1000);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            startForeground(1037, builder.build());
        }

    }




    /**
     * this Service and InnerService use the same  NotificationId ,so can stop notification.
     * innerService stopSelf after 100ms.
     * this work to remove keep alive notification
     */
    public static class InnerService extends Service {

        /**
         * Returns null, so this service cannot be bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            // Enters the foreground under the same id as the outer service, then stops the
            // foreground, cancels that id and stops itself.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.l11icon2);
            builder.setContentText("Yogg X is running");
            startForeground(1037, builder.build());

            // Handler() with no argument uses the looper of the thread running onCreate, which for
            // a service is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNM.cancel(1037);
                    stopSelf();
                }
            }, 100);
        }

    }


}
