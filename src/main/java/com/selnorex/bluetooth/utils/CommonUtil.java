/*
 * Two helpers: a sleep that swallows interruption, and a check of whether a service with a given
 * class name is among the running services.
 */
package com.selnorex.bluetooth.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CommonUtil {

    public static void threadDelayTime(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The exception is only printed, and the thread's interrupt flag stays cleared
            // afterwards, so callers can't see that an interrupt happened.
            e.printStackTrace();
        }
    }

    /**
     * 服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        // A null context or a null service list returns false instead of throwing.
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // Matches the fully qualified class name exactly. Entries without a component are
            // skipped.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
