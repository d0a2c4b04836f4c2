package com.selnorex.bluetooth.bean;

/**
 * 设备表盘格式: 电量, 时间(1 24小时, 2 12小时), 日期, 屏幕
 */
public class DeviceTimeFormat {
    private byte batteryFormat;
    private byte timeFormat;
    private byte dateFormat;
    private byte screenFormat;

    public byte getBatteryFormat() {
        return batteryFormat;
    }

    public void setBatteryFormat(byte batteryFormat) {
        this.batteryFormat = batteryFormat;
    }

    public byte getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(byte timeFormat) {
        this.timeFormat = timeFormat;
    }

    public byte getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(byte dateFormat) {
        this.dateFormat = dateFormat;
    }

    public byte getScreenFormat() {
        return screenFormat;
    }

    public void setScreenFormat(byte screenFormat) {
        this.screenFormat = screenFormat;
    }

    /**
     * The four bytes as decimal numbers joined by commas in frame order: battery, time, date,
     * screen; e.g. "0,1,0,0" for 24h without battery.
     */
    public String timeFormatToString() {
        return batteryFormat + "," + timeFormat + "," + dateFormat + "," + screenFormat;
    }
}
