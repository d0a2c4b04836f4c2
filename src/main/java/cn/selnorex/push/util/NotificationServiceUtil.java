/*
 * Checks whether the user has enabled this app's notification listener in system settings.
 */
package cn.selnorex.push.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 通知读取权限
 */
public class NotificationServiceUtil {

    /**
     * 本应用的通知监听服务是否已被用户允许
     */
    public static boolean CheckNotifiServiceValid(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        // The setting is a colon-separated list of package/class component names. Requiring the
        // slash stops a package whose name merely starts with this app's name from matching.
        for (String name : flat.split(":")) {
            if (name.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
