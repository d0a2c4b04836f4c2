/*
 * Reads and writes the unit choice as one int in the local store; until a value is saved it reads
 * as 1, metric.
 */
package cn.selnorex.l11.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * App 本地设置: 单位 0 英制, 1 公制(默认)
 */
public class AppConfig extends BaseLocalConfig {
    private static final String key_local_unit = "key_local_unit";

    public static int getLocalUnit() {
        return getInstance().getInt(key_local_unit, 1);
    }

    public static void setLocalUnit(int unit) {
        getInstance().saveInt(key_local_unit, unit);
    }
}
