/*
 * Static getters and setters for persisted Bluetooth settings, each stored in
 * BluetoothConfigManager under its own string key. The log switch and the default time zone go
 * through BluetoothApplicationContext: when no application context is set, they return false or
 * "GMT+08:00" and skip writes. The MAC, connection check interval and server device id methods
 * take a Context and call getApplicationContext on it, so that Context must not be null.
 */
package com.selnorex.bluetooth.config;

import android.content.Context;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;

public class BluetoothConfig {

    /**
     * These key strings identify the stored values, so changing one leaves values saved under the
     * old key unread. Note that the MAC key is lowercase, unlike the others.
     */
    private static final String LOCAL_CONFIG_BLUETOOTH_LOG = "LOCAL_CONFIG_BLUETOOTH_LOG";
    private static final String LOCAL_CONFIG_BLUETOOTH_MAC = "local_config_bluetooth_mac";
    private static final String LOCAL_CONFIG_BLUETOOTH_CONNECT_CHECK_TIME = "LOCAL_CONFIG_BLUETOOTH_CONNECT_CHECK_TIME";

    //=================本地设置=================

    //蓝牙日志开关

    public static boolean getBluetoothLog() {
        // Stays false both when no application context exists and when nothing has been stored
        // yet.
        boolean state = false;
        if (!BluetoothApplicationContext.checkApplicationContextNull()) {
            state = BluetoothConfigManager.getInstance(BluetoothApplicationContext.getInstance().getAppContext())
                    .getBooleanValue(LOCAL_CONFIG_BLUETOOTH_LOG, false);
        }
        return state;
    }

    public static void setBluetoothLog(boolean isLog) {
        // Without an application context the new log setting is dropped silently.
        if (!BluetoothApplicationContext.checkApplicationContextNull()) {
            BluetoothConfigManager.getInstance(BluetoothApplicationContext.getInstance().getAppContext())
                    .setBooleanValue(LOCAL_CONFIG_BLUETOOTH_LOG, isLog);
        }
    }

    //默认MAC

    public static String getDefaultMac(Context context) {
        return BluetoothConfigManager.getInstance(context.getApplicationContext()).getStringValue(LOCAL_CONFIG_BLUETOOTH_MAC, "");
    }

    public static void setDefaultMac(Context context, String mac) {
        // Every caller hands the application context to getInstance, whatever component it runs
        // in.
        BluetoothConfigManager.getInstance(context.getApplicationContext()).setStringValue(LOCAL_CONFIG_BLUETOOTH_MAC, mac);
    }

    //检查蓝牙连接间隔

    public static long getBluetoothConnectCheckTime(Context context) {
        // The default is computed as 10 * 60 * 1000 = 600000, which is ten minutes if read as
        // milliseconds.
        return BluetoothConfigManager.getInstance(context.getApplicationContext()).getLongValue(LOCAL_CONFIG_BLUETOOTH_CONNECT_CHECK_TIME, 10 * 60 * 1000);
    }

    public static void setBluetoothConnectCheckTime(Context context, long time) {
        BluetoothConfigManager.getInstance(context.getApplicationContext()).setLongValue(LOCAL_CONFIG_BLUETOOTH_CONNECT_CHECK_TIME, time);
    }

    /**
     * get BluetoothDefaultTimeZone
     */
    private static final String LOCAL_CONFIG_BLUETOOTH_DEFAULT_TIME_ZONE = "LOCAL_CONFIG_BLUETOOTH_DEFAULT_TIME_ZONE";

    public static String getBluetoothDefaultTimeZone() {
        // GMT+08:00 is returned both when no application context exists and when no time zone has
        // been saved.
        String result = "GMT+08:00";
        if (!BluetoothApplicationContext.checkApplicationContextNull()) {

            result = BluetoothConfigManager.getInstance(BluetoothApplicationContext.getInstance().getAppContext())
                    .getStringValue(LOCAL_CONFIG_BLUETOOTH_DEFAULT_TIME_ZONE, "GMT+08:00");
        }
        return result;
    }

    /**
     * save BluetoothDefaultTimeZone
     */
    public static void setBluetoothDefaultTimeZone(String data) {
        // Like setBluetoothLog, the write is skipped when no application context is set.
        if (!BluetoothApplicationContext.checkApplicationContextNull()) {
            BluetoothConfigManager.getInstance(BluetoothApplicationContext.getInstance().getAppContext()).
                    setStringValue(LOCAL_CONFIG_BLUETOOTH_DEFAULT_TIME_ZONE, data);
        }
    }

    //=================云端配置=================

    //服务端设备的ID
    private static final String SERVER_CONFIG_BLUETOOTH_ID = "SERVER_CONFIG_BLUETOOTH_ID";

    public static String getServerDeviceID(Context context) {
        // Uses the same store and access style as the MAC, keyed by SERVER_CONFIG_BLUETOOTH_ID.
        return BluetoothConfigManager.getInstance(context.getApplicationContext()).getStringValue(SERVER_CONFIG_BLUETOOTH_ID, "");
    }

    public static void setServerDeviceID(Context context, String deviceID) {
        BluetoothConfigManager.getInstance(context.getApplicationContext()).setStringValue(SERVER_CONFIG_BLUETOOTH_ID, deviceID);
    }
}
