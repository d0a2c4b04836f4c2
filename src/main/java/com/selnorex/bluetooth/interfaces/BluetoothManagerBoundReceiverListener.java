/*
 * Callbacks for the pairing progress of a BluetoothDevice: started, paired and cancelled;
 * BluetoothListenerManager keeps one instance of it.
 */
package com.selnorex.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BluetoothManagerBoundReceiverListener {
    void onDevicePairing(BluetoothDevice device);

    void onDevicePaired(BluetoothDevice device);

    void onDevicePairCancle(BluetoothDevice device);
}
