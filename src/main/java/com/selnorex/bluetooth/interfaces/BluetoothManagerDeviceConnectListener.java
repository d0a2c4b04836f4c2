/*
 * Connection callbacks for connected, failed, timed out and ready to send commands;
 * BluetoothListenerManager keeps a list of them.
 */
package com.selnorex.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BluetoothManagerDeviceConnectListener {
    void onConnected(BluetoothDevice device);

    void onConnectFailed();

    void onConnectDeviceTimeOut();

    void onEnableToSendComand(BluetoothDevice device);
}
