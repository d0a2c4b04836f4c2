/*
 * Key-value store over one private SharedPreferences file. init stores the application context and
 * drops any cached instance; getInstance then opens the preferences file once and returns that
 * same object until init runs again. Every getter and saver goes straight to that one
 * SharedPreferences object.
 */
package cn.selnorex.netlib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，所有子类共用一个 SharedPreferences 文件，键名不能重复。
 * init(Context) 须在 Application.onCreate 里先调用。
 */
public class BaseLocalConfig {
    private static final String PREFS_NAME = "selnorex_local_config";

    private static Context appContext;
    private static BaseLocalConfig instance;

    private SharedPreferences preferences;

    protected BaseLocalConfig() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity handed here
        // is not held.
        appContext = context.getApplicationContext();
        // Dropping the cache makes the next getInstance open preferences from the new context.
        instance = null;
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance; before init,
     * appContext is null and the getSharedPreferences call throws NullPointerException.
     */
    public static synchronized BaseLocalConfig getInstance() {
        if (instance == null) {
            BaseLocalConfig config = new BaseLocalConfig();
            config.preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            instance = config;
        }
        return instance;
    }

    /**
     * Returns defValue when the key is absent; a key saved with another type makes any getter
     * throw ClassCastException, which is why keys must stay distinct.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
