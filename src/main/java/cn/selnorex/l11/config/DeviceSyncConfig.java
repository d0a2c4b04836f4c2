/*
 * Keeps phone-side settings in local key-value storage through the instance that BaseLocalConfig
 * supplies: the last sync time, an automatic heart-rate interval, the auto sleep switch, and a
 * preset bedtime and wake time stored as separate hour and minute ints. Each getter returns a
 * fixed default when its key has never been saved. The sleep checks read these stored values again
 * on every call, so setTime and setAutoSleepSwitch must run first for them to see user choices
 * rather than the 23:00 and 07:00 defaults.
 */
package cn.selnorex.l11.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 手机本地存储的一些信息  比如上次同步时间
 */

public class DeviceSyncConfig extends BaseLocalConfig {
    private static final String key_auto_heart_rate_time = "key_auto_heart_rate_time";

    public static long getLastSyncTime() {
        // Yields 0 until setLastSyncTime has saved a value.
        return getInstance().getLong(key_last_sync_time_long, 0);
    }

    public static void setLastSyncTime(long time) {
        getInstance().saveLong(key_last_sync_time_long, time);
    }

    private static final String key_last_sync_time_long = "key_last_sync_time_long";

    public static int getAutoHeartRateTime() {
        // Defaults to 30 when no interval has been saved; the stored int is returned as is, with
        // no range check.
        return getInstance().getInt(key_auto_heart_rate_time, 30);
    }

    public static void setAutoHeartRateTime(int time) {
        getInstance().saveInt(key_auto_heart_rate_time, time);
    }

    // 存放默认时间信息的键名
    private static final String SLEEP_BEDTIME_H_KEY = "SLEEP_BEDTIMEH_KEY";
    private static final String SLEEP_BEDTIME_M_KEY = "SLEEP_BEDTIMEM_KEY";
    private static final String SLEEP_AWAKETIME_H_KEY = "SLEEP_AWAKETIMEH_KEY";
    private static final String SLEEP_AWAKETIME_M_KEY = "SLEEP_AWAKETIMEM_KEY";

    /**
     * 设置默认时间
     */
    public static final void setTime(int bedTimeH, int bedTimeM, int awakTimeH, int awakTimeM) {
        // Writes the four values with four separate saves and checks no range, so hours outside 0
        // to 23 or minutes outside 0 to 59 are kept as given and later feed the minute arithmetic
        // below.
        getInstance().saveInt(SLEEP_BEDTIME_H_KEY, bedTimeH);
        getInstance().saveInt(SLEEP_BEDTIME_M_KEY, bedTimeM);
        getInstance().saveInt(SLEEP_AWAKETIME_H_KEY, awakTimeH);
        getInstance().saveInt(SLEEP_AWAKETIME_M_KEY, awakTimeM);
    }

    // 睡眠开关
    public static final String AUTOSLEEP_SW_ITEM_KEY = "AUTOSLEEP_SW_ITEM_KEY";

    // 保存自动监测睡眠的选项信息
    public static final void setAutoSleepSwitch(boolean flag) {
        getInstance().saveBoolean(AUTOSLEEP_SW_ITEM_KEY, flag);
    }

    // 获取自动监测睡眠的选项信息
    public static final boolean getAutoSleepSwitch() {
        // Off by default, which makes isSleepTimeInPreSet return false until the switch is saved
        // as true.
        return getInstance().getBoolean(AUTOSLEEP_SW_ITEM_KEY, false);
    }

    /**
     * 获取入睡时分
     * @return
     */
    public static final int getBedTimeH() {
        // Default bedtime is 23:00 (with getBedTimeM's 0) and default wake time 07:00, a pair that
        // crosses midnight.
        return getInstance().getInt(SLEEP_BEDTIME_H_KEY, 23);
    }

    public static final int getBedTimeM() {
        return getInstance().getInt(SLEEP_BEDTIME_M_KEY, 0);
    }

    /**
     * 获取醒来时分
     * @return
     */
    public static final int getAwakTimeH() {
        return getInstance().getInt(SLEEP_AWAKETIME_H_KEY, 7);
    }

    public static final int getAwakTimeM() {
        return getInstance().getInt(SLEEP_AWAKETIME_M_KEY, 0);
    }

    /**
     * 返回相应时间是不是在预置时间里面
     * @param bedtimes : 分钟
     * @param awaketimes : 分钟
     * @return
     */
    public static boolean isSleepTimeInPreSet(int bedtimes, int awaketimes) {
        // Both arguments are minutes since midnight. The result stays false unless the auto sleep
        // switch is on and the preset window crosses midnight; of the preset times only the
        // bedtime is compared directly with the arguments.
        boolean result = false;
        int sleep_bedTimeH, sleep_bedTimeM;
        boolean isEnableAutoSleep;
        sleep_bedTimeH = getBedTimeH();
        sleep_bedTimeM = getBedTimeM();
        isEnableAutoSleep = getAutoSleepSwitch();

        if (isEnableAutoSleep) {
            // 比较
            int prebedtimes;
            prebedtimes = sleep_bedTimeH * 60 + sleep_bedTimeM;
            if (isPreSetTimeCrossDay()) {
                // Example with the default preset bedtime of 1380: bedtimes 1400 and awaketimes
                // 400 match here since 1400 >= 400; bedtimes 60 and awaketimes 1390 miss this
                // check and the next but pass the third since 1390 >= 1380; bedtimes 60 and
                // awaketimes 300 fail all three.
                if (bedtimes >= awaketimes) { // 存在跨天的情况
                    result = true;
                } else if (bedtimes >= prebedtimes) {
                    result = true;
                } else if (awaketimes >= prebedtimes) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 返回预置的时间是否是跨天
     * @return
     */
    public static boolean isPreSetTimeCrossDay() {
        int sleep_bedTimeH, sleep_bedTimeM, sleep_awakeTimeH, sleep_awakeTimeM;
        sleep_bedTimeH = getBedTimeH();
        sleep_bedTimeM = getBedTimeM();
        sleep_awakeTimeH = getAwakTimeH();
        sleep_awakeTimeM = getAwakTimeM();

        int prebedtimes, preawaketimes;
        // Converts both preset times to minutes since midnight; a wake time before the bedtime
        // means the window spans midnight, e.g. 23:00 gives 1380 and 07:00 gives 420, so the
        // result is true, while equal times give false.
        prebedtimes = sleep_bedTimeH * 60 + sleep_bedTimeM;
        preawaketimes = sleep_awakeTimeH * 60 + sleep_awakeTimeM;
        return preawaketimes < prebedtimes;
    }
}
