/*
 * Scan callbacks: one call for each found BluetoothScanDevice and one when the scan ends.
 */
package com.selnorex.bluetooth.interfaces;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;

public interface BluetoothManagerScanListener {
    void onDeviceFound(BluetoothScanDevice device);

    void onDeviceScanEnd();
}
