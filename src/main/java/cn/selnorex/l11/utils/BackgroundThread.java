/*
 * Runs posted Runnables one at a time, in post order, on one HandlerThread. The first post starts
 * the thread, and it then lives for the whole process.
 */
package cn.selnorex.l11.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * App 公用的后台线程
 */
public class BackgroundThread {
    private static Handler handler;

    /**
     * synchronized so that two first posts racing each other cannot start two threads.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("l11-background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
