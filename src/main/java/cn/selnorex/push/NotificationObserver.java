/*
 * Runs as the system's notification listener and rebroadcasts each posted or removed notification
 * as an intent that carries the source package name, which NotificationBroadcastReceiver turns
 * into counts.
 */
package cn.selnorex.push;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * 通知栏监听服务, 把新通知和删除的通知广播给NotificationBroadcastReceiver
 */
public class NotificationObserver extends NotificationListenerService {

    private static final String TAG = NotificationObserver.class.getSimpleName();

    /**
     * These action strings and the extra key are the contract with NotificationBroadcastReceiver;
     * changing one side alone stops the counting.
     */
    public static final String ACTION_NEW_NOTIFICATION = "com.selnorex.new_notification_LF02A";
    public static final String ACTION_DEL_NOTIFICATION = "com.selnorex.del_notification_LF02A";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendNotificationBroadcast(ACTION_NEW_NOTIFICATION, sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        sendNotificationBroadcast(ACTION_DEL_NOTIFICATION, sbn);
    }

    private void sendNotificationBroadcast(String action, StatusBarNotification sbn) {
        Log.d(TAG, action + " " + sbn.getPackageName());
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PACKAGE_NAME, sbn.getPackageName());
        // Limiting the broadcast to this app's package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
