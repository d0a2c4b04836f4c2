/*
 * Turns system bond broadcasts into callbacks on the listener held by BluetoothListenerManager.
 * Bond state changes and pairing requests both take the device from the intent and pass it to
 * handleBound. handleBound maps the device's current bond state to onDevicePairing, onDevicePaired
 * or onDevicePairCancle. Pairing requests are first aborted, so the ordered broadcast does not
 * reach receivers after this one. When no listener is registered, only the log line is written.
 */
package com.selnorex.bluetooth.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnorex.bluetooth.manage.BluetoothListenerManager;
import com.selnorex.bluetooth.manage.BluetoothService;
import com.selnorex.bluetooth.utils.BluetoothLogger;

public class BondBroadcastReceiver extends BroadcastReceiver {
    /**
     * The tag comes from BluetoothService's class name, so these log lines appear under that
     * service's tag.
     */
    private static final String TAG = BluetoothService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothLogger.d(TAG, "ACTION_BOND_STATE_CHANGED...");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            handleBound(device);
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            BluetoothLogger.d(TAG, "ACTION_PAIRING_REQUEST...");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // abortBroadcast only has effect on an ordered broadcast. Here it stops the pairing
            // request from travelling further before the callback is made.
            abortBroadcast();
            handleBound(device);
        }
    }

    /**
     * device comes straight from the intent extra and is dereferenced here, so the extra must be
     * present whenever a listener is registered.
     */
    private void handleBound(BluetoothDevice device) {
        if (BluetoothListenerManager.getInstance().getBoundReceiverListener() != null) {
            // Reads the device's bond state at handling time instead of the new state carried in
            // the intent. Any value other than these three falls through without a callback.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    BluetoothLogger.d(TAG, "pairing......");
                    BluetoothListenerManager.getInstance().getBoundReceiverListener().onDevicePairing(device);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    BluetoothLogger.d(TAG, "pair complete");
                    BluetoothListenerManager.getInstance().getBoundReceiverListener().onDevicePaired(device);
                    break;
                case BluetoothDevice.BOND_NONE:
                    BluetoothLogger.d(TAG, "cancel pair");
                    BluetoothListenerManager.getInstance().getBoundReceiverListener().onDevicePairCancle(device);
                    break;
            }
        }
    }
}
