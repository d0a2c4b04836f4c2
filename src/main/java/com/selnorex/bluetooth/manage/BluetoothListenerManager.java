/*
 * Process-wide registry of Bluetooth callbacks, reached through a singleton that getInstance
 * creates on first use. It keeps one slot for a pairing listener and a list of connection
 * listeners.
 */
package com.selnorex.bluetooth.manage;

import com.selnorex.bluetooth.interfaces.BluetoothManagerBoundReceiverListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙监听器管理
 */
public class BluetoothListenerManager {
    private static BluetoothListenerManager instance;
    private BluetoothManagerBoundReceiverListener boundReceiverListener;
    private List<BluetoothManagerDeviceConnectListener> connectListeners = new ArrayList<>();

    public static synchronized BluetoothListenerManager getInstance() {
        if (instance == null) {
            instance = new BluetoothListenerManager();
        }
        return instance;
    }

    public BluetoothManagerBoundReceiverListener getBoundReceiverListener() {
        return boundReceiverListener;
    }

    /**
     * Replaces any earlier pairing listener; passing null empties the slot.
     */
    public void setBoundReceiverListener(BluetoothManagerBoundReceiverListener listener) {
        this.boundReceiverListener = listener;
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added again, so the list
     * holds each listener at most once.
     */
    public void addConnectListener(BluetoothManagerDeviceConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }
}
