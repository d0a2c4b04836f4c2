/*
 * Reports the device manufacturer and model strings from android.os.Build.
 */
package cn.selnorex.l11.utils;

import android.os.Build;

public class SystemTools {

    public static String getSysMANUFACTURER() {
        return Build.MANUFACTURER;
    }

    public static String getSysMODEL() {
        return Build.MODEL;
    }
}
