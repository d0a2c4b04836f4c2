/*
 * Holds connection, scan, reconnect and send-delay settings as static fields shared by the whole
 * process. They start at fixed defaults, are not saved, and return to those defaults when the
 * process restarts.
 */
package com.selnorex.bluetooth.config;

/**
 * 连接参数(进程内静态), 未设置时取默认值
 */
public class BluetoothConnectConfig {
    /**
     * Defaults apply until a setter runs; after that the set value holds for every later reader in
     * the process.
     */
    private static int enableCharacteristic2DelayTime = 1000;
    private static boolean enableHeartRateRealTime = false;
    private static int enableHeartRateDelayTime = 2000;
    private static int totalReconnectTimes = 2;
    /**
     * connectPeriodTime and scanPeriodTime are longs while the delay values are ints, so only
     * these two can hold values above Integer.MAX_VALUE.
     */
    private static long connectPeriodTime = 15000;
    private static int packageSendDelayTime = 100;
    private static long scanPeriodTime = 15000;
    private static int reconnectDeviceDelayTime = 1000;
    private static boolean needPaired = false;

    public static int getEnableCharacteristic2DelayTime() {
        return enableCharacteristic2DelayTime;
    }

    /**
     * Setters store any value as given, with no range check, so zero or negative values reach
     * every reader.
     */
    public static void setEnableCharacteristic2DelayTime(int time) {
        enableCharacteristic2DelayTime = time;
    }

    public static boolean getEnableHeartRateRealTime() {
        return enableHeartRateRealTime;
    }

    public static void setEnableHeartRateRealTime(boolean enable) {
        enableHeartRateRealTime = enable;
    }

    public static int getEnableHeartRateDelayTime() {
        return enableHeartRateDelayTime;
    }

    public static void setEnableHeartRateDelayTime(int time) {
        enableHeartRateDelayTime = time;
    }

    public static int getTotalReconnectTimes() {
        return totalReconnectTimes;
    }

    public static void setTotalReconnectTimes(int times) {
        totalReconnectTimes = times;
    }

    public static long getConnectPeriodTime() {
        return connectPeriodTime;
    }

    public static void setConnectPeriodTime(long time) {
        connectPeriodTime = time;
    }

    public static int getPackageSendDelayTime() {
        return packageSendDelayTime;
    }

    public static void setPackageSendDelayTime(int time) {
        packageSendDelayTime = time;
    }

    public static long getScanPeriodTime() {
        return scanPeriodTime;
    }

    public static void setScanPeriodTime(long time) {
        scanPeriodTime = time;
    }

    public static int getReconnectDeviceDelayTime() {
        return reconnectDeviceDelayTime;
    }

    public static void setReconnectDeviceDelayTime(int time) {
        reconnectDeviceDelayTime = time;
    }

    public static boolean getNeedPaired() {
        return needPaired;
    }

    public static void setNeedPaired(boolean paired) {
        needPaired = paired;
    }
}
