/*
 * Wraps android.util.Log for the Bluetooth layer. Debug and info lines print only while isShow
 * allows.
 */
package com.selnorex.bluetooth.utils;

import android.util.Log;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.config.BluetoothConfig;

/**
 * 蓝牙日志, 受 BluetoothConfig.getBluetoothLog() 控制; 未初始化时总是输出(提示需调用 init)
 */
public class BluetoothLogger {

    private static boolean isShow() {
        // Before an app context is set, every line prints whatever the config flag says; after
        // that, BluetoothConfig.getBluetoothLog decides.
        return BluetoothApplicationContext.getInstance().getAppContext() == null || BluetoothConfig.getBluetoothLog();
    }

    public static void d(String tag, String msg) {
        if (isShow()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShow()) {
            Log.i(tag, msg);
        }
    }
}
