/*
 * Logs messages under one fixed tag through level methods in lower and upper case, where each
 * upper-case method just forwards to its lower-case twin.
 */
package cn.selnorex.l11.utils;

import android.util.Log;

public class HTagUtils {
    /**
     * This is a compile-time false, so every method here does nothing. Set it to true to send the
     * output to Logcat.
     */
    private static final boolean isShowLog = false;
    private static final String TAG = "H_TAG";

    public static void I(String msg) {
        i(msg);
    }

    public static void D(String msg) {
        d(msg);
    }

    public static void W(String msg) {
        w(msg);
    }

    public static void E(String msg) {
        e(msg);
    }

    public static void i(String msg) {
        if (isShowLog) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isShowLog) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }

}
