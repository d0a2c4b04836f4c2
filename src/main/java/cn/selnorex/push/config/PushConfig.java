/*
 * Stores the on/off switches for call, missed-call, SMS, mail, messaging, calendar and hang-up
 * alerts as booleans in BaseLocalConfig. Every getter returns false when its switch was never
 * saved, so each alert starts disabled.
 */
package cn.selnorex.push.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 推送开关: 来电、未接来电、短信、邮件、社交(MM)、日程，挂断提醒
 */
public class PushConfig extends BaseLocalConfig {
    /**
     * The key strings are what gets persisted; renaming one makes its saved setting read back as
     * the false default.
     */
    private static final String key_push_incoming_call = "key_push_incoming_call";
    private static final String key_push_miss_call = "key_push_miss_call";
    private static final String key_push_sms = "key_push_sms";
    private static final String key_push_mail = "key_push_mail";
    private static final String key_push_mm = "key_push_mm";
    private static final String key_push_schedule = "key_push_schedule";
    private static final String key_push_hang_up_call = "key_push_hang_up_call";

    public static boolean getIncomingCall() {
        return getInstance().getBoolean(key_push_incoming_call, false);
    }

    public static void setIncomingCall(boolean enable) {
        getInstance().saveBoolean(key_push_incoming_call, enable);
    }

    public static boolean getMissCall() {
        return getInstance().getBoolean(key_push_miss_call, false);
    }

    public static void setMissCall(boolean enable) {
        getInstance().saveBoolean(key_push_miss_call, enable);
    }

    public static boolean getEnableSms() {
        return getInstance().getBoolean(key_push_sms, false);
    }

    public static void setEnableSms(boolean enable) {
        getInstance().saveBoolean(key_push_sms, enable);
    }

    public static boolean getEnableMail() {
        return getInstance().getBoolean(key_push_mail, false);
    }

    public static void setEnableMail(boolean enable) {
        getInstance().saveBoolean(key_push_mail, enable);
    }

    public static boolean getEnableMm() {
        return getInstance().getBoolean(key_push_mm, false);
    }

    public static void setEnableMm(boolean enable) {
        getInstance().saveBoolean(key_push_mm, enable);
    }

    public static boolean getEnableSchedule() {
        return getInstance().getBoolean(key_push_schedule, false);
    }

    public static void setEnableSchedule(boolean enable) {
        getInstance().saveBoolean(key_push_schedule, enable);
    }

    public static void setHangUpCall(boolean enable) {
        getInstance().saveBoolean(key_push_hang_up_call, enable);
    }
}
