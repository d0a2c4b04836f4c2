/*
 * Runs posted tasks one at a time on a single shared HandlerThread. The thread is created on the
 * first call and recreated once the old one is no longer alive.
 */
package com.selnorex.bluetooth.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台线程: 一个共用的 HandlerThread, 任务依次执行
 */
public class BackgroundThread {
    private static HandlerThread sThread;
    private static Handler sHandler;

    /**
     * Every public method goes through here. It is synchronized so that two concurrent first
     * callers can't each start a thread and overwrite the other's handler.
     */
    private static synchronized Handler getHandler() {
        // A thread whose looper has quit is replaced.
        if (sHandler == null || !sThread.isAlive()) {
            sThread = new HandlerThread("BluetoothBackgroundThread");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeTask(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
}
