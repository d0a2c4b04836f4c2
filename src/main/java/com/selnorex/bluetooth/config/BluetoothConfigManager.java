/*
 * Keeps Bluetooth settings in one private SharedPreferences file behind a process-wide instance.
 * Typed getters fall back to the given default, and setters save asynchronously.
 */
package com.selnorex.bluetooth.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝牙本地配置存储(SharedPreferences)
 */
public class BluetoothConfigManager {
    private static final String CONFIG_NAME = "bluetooth_config";
    private static BluetoothConfigManager instance;
    private Context context;
    private SharedPreferences sp;

    private BluetoothConfigManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilt when a different application context is passed.
     */
    public static synchronized BluetoothConfigManager getInstance(Context context) {
        // Only the application context is kept, so a passed Activity is not held; a null context
        // throws here.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BluetoothConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the call sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
