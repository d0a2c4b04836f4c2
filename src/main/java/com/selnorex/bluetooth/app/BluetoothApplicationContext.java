/*
 * Keeps one shared object holding the application Context and a main-thread Handler that is built
 * on first use. The init methods copy startup settings into static setters on the connection,
 * logging and function config classes. init(Context) must run first: until it does, getAppContext
 * and getMainHandler return null, and checkApplicationContextNull logs a warning and returns true.
 * The config setters do not read the stored Context, so they can be called before or after init.
 */
package com.selnorex.bluetooth.app;

import android.content.Context;
import android.os.Handler;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.config.BluetoothConnectConfig;
import com.selnorex.bluetooth.config.BluetoothFunctionConfig;
import com.selnorex.bluetooth.utils.BluetoothLogger;

public class BluetoothApplicationContext {

    private static BluetoothApplicationContext instance;

    private Handler handler;

    private Context appContext;

    public static BluetoothApplicationContext getInstance() {
        // The null test is repeated inside the class lock, so two threads that both pass the first
        // test still end up sharing one instance.
        if (instance == null) {
            synchronized (BluetoothApplicationContext.class) {
                if (instance == null) {
                    instance = new BluetoothApplicationContext();
                }
            }
        }
        return instance;
    }

    //初始化Context
    public void init(Context context) {
        // Keeping the application Context instead of the given one ties the reference to the
        // process rather than to a caller such as an activity; a null argument throws
        // NullPointerException.
        appContext = context.getApplicationContext();
    }

    // @param enableCharacteristic2DelayTime：开启通道2的延时时间
    // @param enableHeartRateRealTime：开启实时心跳
    // @param enableHeartRateDelayTime：开启心跳的延时时间
    // @param totalReconnectTimes：重连次数
    // @param connectPeriodTime：连接的最大时间
    // @param packageSendDelayTime：发送包之间的延时时间
    // @param scanPeriodTime：扫描的最大时间
    public void initConfigTime(int enableCharacteristic2DelayTime, boolean enableHeartRateRealTime, int enableHeartRateDelayTime, int totalReconnectTimes, long connectPeriodTime, int packageSendDelayTime, long scanPeriodTime, int reconnectDeviceDelayTime) {
        // Values pass through unchecked, so zero or negative times reach the connection config
        // exactly as given.
        BluetoothConnectConfig.setEnableCharacteristic2DelayTime(enableCharacteristic2DelayTime);
        BluetoothConnectConfig.setEnableHeartRateRealTime(enableHeartRateRealTime);
        BluetoothConnectConfig.setEnableHeartRateDelayTime(enableHeartRateDelayTime);
        BluetoothConnectConfig.setTotalReconnectTimes(totalReconnectTimes);
        BluetoothConnectConfig.setConnectPeriodTime(connectPeriodTime);
        BluetoothConnectConfig.setPackageSendDelayTime(packageSendDelayTime);
        BluetoothConnectConfig.setScanPeriodTime(scanPeriodTime);
        BluetoothConnectConfig.setReconnectDeviceDelayTime(reconnectDeviceDelayTime);
    }

    public void initBluetoothLog(boolean isShow) {
        BluetoothConfig.setBluetoothLog(isShow);
    }

    public void initBluetoothFunction(boolean isContainSOS) {
        BluetoothFunctionConfig.setBluetoothFunctionSOS(isContainSOS);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * 获取UI线程的Handler
     */
    public Handler getMainHandler() {
        // Before init there is no Looper to bind to, so callers must handle a null result.
        if (appContext == null) {
            return null;
        } else {
            // The Handler is created once on the main looper and reused on later calls.
            if (handler == null) {
                handler = new Handler(appContext.getMainLooper());
            }
            return handler;
        }
    }

    //检查Application Context是否为空，true认为是空
    public static boolean checkApplicationContextNull() {
        // Going through getInstance creates the shared object if none exists, so this check never
        // fails on a missing instance.
        if (BluetoothApplicationContext.getInstance().getAppContext() == null) {
            BluetoothLogger.d("BluetoothConnectCheckService", "必须要在Application中创建BluetoothApplicationContext的init()方法");
            return true;
        }
        return false;
    }

    public void initConfigNeedPaired(boolean needPaired){
       BluetoothConnectConfig.setNeedPaired(needPaired);
    }
}
