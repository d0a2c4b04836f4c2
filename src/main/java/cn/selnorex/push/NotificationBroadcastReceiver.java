/*
 * Keeps running counts of mail, calendar and messaging notifications from the broadcasts
 * NotificationObserver sends. Each broadcast adds one for the new-notification action and
 * subtracts one for any other action, and the new total for the matching group goes to
 * HandleNotification.
 */
package cn.selnorex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 按发通知的应用统计邮件, 日程, 社交消息的条数: 新通知加一, 删除减一
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcastReceiver.class.getSimpleName();

    /**
     * The three lists share no package, so a package updates at most one counter; packages in none
     * of them are ignored.
     */
    private static final List<String> MAIL_PACKAGES = Arrays.asList("com.google.android.gm", "com.android.email",
            "com.microsoft.office.outlook", "com.tencent.androidqqmail", "com.netease.mail");
    private static final List<String> SCHEDULE_PACKAGES = Arrays.asList("com.google.android.calendar", "com.android.calendar");
    private static final List<String> MM_PACKAGES = Arrays.asList("com.tencent.mm", "com.tencent.mobileqq", "com.whatsapp",
            "com.facebook.orca", "com.facebook.katana", "com.twitter.android", "jp.naver.line.android", "com.skype.raider");

    private HandleNotification handleNotification;
    /**
     * Counts live only in this receiver object, start at zero and are not saved, so a new receiver
     * starts over.
     */
    private int mailCount = 0;
    private int scheduleCount = 0;
    private int mmCount = 0;

    public interface HandleNotification {
        void handleMail(int count);

        void handleSchedule(int count);

        void handleMM(int count);
    }

    public void setHandleNotification(HandleNotification handleNotification) {
        this.handleNotification = handleNotification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(NotificationObserver.EXTRA_PACKAGE_NAME);
        int change = NotificationObserver.ACTION_NEW_NOTIFICATION.equals(intent.getAction()) ? 1 : -1;
        Log.d(TAG, "onReceive " + intent.getAction() + " " + packageName);
        // Events that arrive before a handler is set are dropped without changing the counts.
        if (handleNotification == null || packageName == null) {
            return;
        }
        if (MAIL_PACKAGES.contains(packageName)) {
            // Clamped at zero so removals of notifications posted before counting began cannot go
            // negative. Two posts followed by three removals report 1, 2, 1, 0, 0.
            mailCount = Math.max(0, mailCount + change);
            handleNotification.handleMail(mailCount);
        } else if (SCHEDULE_PACKAGES.contains(packageName)) {
            scheduleCount = Math.max(0, scheduleCount + change);
            handleNotification.handleSchedule(scheduleCount);
        } else if (MM_PACKAGES.contains(packageName)) {
            mmCount = Math.max(0, mmCount + change);
            handleNotification.handleMM(mmCount);
        }
    }
}
