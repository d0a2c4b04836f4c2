/*
 * Reads an Android system property through reflection, because android.os.SystemProperties is not
 * part of the public SDK.
 */
package com.selnorex.bluetooth.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {

    /**
     * android.os.SystemProperties.get through reflection; def when it can't be read.
     */
    public static String get(Context context, String key, String def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // get is static, so the Class object passed as receiver is ignored. Any exception, a
            // null context included, returns def.
            return (String) get.invoke(systemProperties, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
