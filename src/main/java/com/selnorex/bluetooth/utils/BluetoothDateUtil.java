/*
 * Date helpers for the Bluetooth layer: the phone's standard offset in whole hours, millisecond
 * timestamps as Date, and formatting in the zone BluetoothConfig names.
 */
package com.selnorex.bluetooth.utils;

import com.selnorex.bluetooth.config.BluetoothConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BluetoothDateUtil {

    /**
     * 本地时区(小时)
     */
    public static int getLocalTimeZoneValue() {
        // Uses the raw offset, so daylight saving is not included. Integer division drops
        // fractional hours, so a +5:30 zone gives 5.
        return TimeZone.getDefault().getRawOffset() / (3600 * 1000);
    }

    public static Date timeStampToDate(long timeStamp) {
        return new Date(timeStamp);
    }

    /**
     * yyyy-MM-dd HH:mm:ss in the band's default zone (BluetoothConfig).
     */
    public static String dateToDefaultTimeZoneSec(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formats in the configured zone, not the phone's default zone.
        format.setTimeZone(TimeZone.getTimeZone(BluetoothConfig.getBluetoothDefaultTimeZone()));
        return format.format(date);
    }
}
