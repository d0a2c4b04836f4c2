/*
 * Holds one process-wide flag in a static field. It is false until setBluetoothFunctionSOS stores
 * a new value, and no instance is needed to read or change it.
 */
package com.selnorex.bluetooth.config;

public class BluetoothFunctionConfig {
    private static boolean bluetoothFunctionSOS = false;

    public static boolean getBluetoothFunctionSOS() {
        return bluetoothFunctionSOS;
    }

    public static void setBluetoothFunctionSOS(boolean isContainSOS) {
        bluetoothFunctionSOS = isContainSOS;
    }
}
