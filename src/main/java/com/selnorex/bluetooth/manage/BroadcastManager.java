/*
 * Builds Intents and sends them as in-process broadcasts. Each overload creates an Intent for the
 * given action, puts its payload under the single EXTRA_DATA key and hands it to send, which posts
 * it through LocalBroadcastManager. A receiver must know from the action which payload type to
 * read.
 */
package com.selnorex.bluetooth.manage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;

/**
 * 本地广播(与 AppsBluetoothManager 的接收器同一个 LocalBroadcastManager)
 */
public class BroadcastManager {
    /**
     * One extra key serves every payload type, so a receiver must use the getter that matches the
     * overload used, for example getIntExtra for the int form or getByteArrayExtra for byte[].
     */
    public static final String EXTRA_DATA = "cn.selnorex.bluetooth.manage.EXTRA_DATA";

    public static void broadcastUpdate(Context context, String action) {
        send(context, new Intent(action));
    }

    public static void broadcastUpdate(Context context, String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, device);
        send(context, intent);
    }

    public static void broadcastUpdate(Context context, String action, int value) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, value);
        send(context, intent);
    }

    public static void broadcastUpdate(Context context, String action, byte[] values) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, values);
        send(context, intent);
    }

    public static void broadcastUpdate(Context context, String action, BluetoothScanDevice device) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, device);
        send(context, intent);
    }

    /**
     * Always uses the application context, so the same LocalBroadcastManager is reached whichever
     * Activity or Service context the caller passes; delivery stays inside this process.
     */
    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
