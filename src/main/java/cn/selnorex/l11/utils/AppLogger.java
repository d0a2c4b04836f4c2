/*
 * Forwards debug and info messages to Android Log, both gated by one constant flag.
 */
package cn.selnorex.l11.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class AppLogger {
    private static final boolean isShowLog = true;

    public static void d(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }
}
