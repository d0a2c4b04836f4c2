/*
 * Provides one lazily started background HandlerThread; every posted runnable runs on it in order,
 * off the main thread.
 */
package cn.selnorex.push.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 推送服务用的后台线程
 */
public class BackgroundThread {
    private static Handler handler;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            // The thread is never quit, so once created it lasts for the rest of the process.
            HandlerThread thread = new HandlerThread("push-background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
