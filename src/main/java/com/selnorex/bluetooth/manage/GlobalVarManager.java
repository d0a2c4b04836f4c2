/*
 * Process-wide store of device state and settings, kept only in memory. A single instance is
 * created on first getInstance call. Protocol parsers write into it: BatteryPower, SportSleepMode,
 * BindStart, DeviceVersion and TimeSurfaceSetting. Other code reads the values back through the
 * getters. onDestory discards the instance, so every field returns to its default on the next
 * getInstance.
 */
package com.selnorex.bluetooth.manage;

import com.selnorex.bluetooth.bean.DeviceTimeFormat;

/**
 * 设备状态的全局变量(内存)
 */
public class GlobalVarManager {
    private static GlobalVarManager instance;

    /**
     * Percentage written by BatteryPower from one reply byte masked with 0xFF, so it lies in
     * 0..255; it stays 0 until the first reply is parsed.
     */
    private int batteryPower;
    /**
     * Written by SportSleepMode from one reply byte masked to 0..255; that class's comment names 0
     * as off.
     */
    private int sportSleepMode;
    /**
     * Per-metric display values, stored as plain ints with no range check; each is 0 until its
     * setter runs.
     */
    private int deviceDisplayStep;
    private int deviceDisplayCalorie;
    private int deviceDisplaySleep;
    private int deviceDisplayDistance;
    private int deviceDisplaySport;
    private int deviceDisplayHeartRate;
    private int deviceDisplayMood;
    private int deviceDisplayTired;
    /**
     * Totals are kept as long and are 0 until setSportCount or setSleepCount runs.
     */
    private long sportCount;
    private long sleepCount;
    /**
     * -1 marks that no user ID has been stored yet; a BindStart query reply overwrites it with the
     * value read from the frame.
     */
    private long userUID = -1;
    private String watchID;
    /**
     * Filled by DeviceVersion with the trimmed reply text, and null until then, as watchID is
     * until set.
     */
    private String softVersion;
    /**
     * Null until TimeSurfaceSetting parses a 4-byte reply or the setter runs; the getter hands out
     * the stored object itself.
     */
    private DeviceTimeFormat deviceTimeFormat;
    /**
     * Goal values are stored exactly as given; nothing here checks their range or units.
     */
    private int stepGoalsValue;
    private int activeTimeGoalsValue;
    private int distanceGoalsValue;
    private int calorieGoalsValue;
    private int sleepGoalsValue;
    /**
     * Notification and anti-lost switches start false until a setter runs.
     */
    private boolean incomePhoneSwitch;
    private boolean missPhoneSwitch;
    private boolean smsSwitch;
    private boolean mailSwitch;
    private boolean socialSwitch;
    private boolean calendarSwitch;
    private boolean antiLostSwitch;
    /**
     * Hour and minute of the sleep window; the setters do not enforce 0..23 or 0..59, so
     * out-of-range values are kept as given.
     */
    private int enterSleepHour;
    private int enterSleepMin;
    private int quitSleepHour;
    private int quitSleepMin;

    /**
     * Synchronized so that two threads calling it at the same time cannot each create their own
     * instance.
     */
    public static synchronized GlobalVarManager getInstance() {
        if (instance == null) {
            instance = new GlobalVarManager();
        }
        return instance;
    }

    /**
     * Clears only the static reference. Callers that kept the old object can still write to it,
     * but later getInstance callers will not see those writes, and their new instance starts with
     * userUID -1 and every other field at its default.
     */
    public void onDestory() {
        instance = null;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    /**
     * Stores the value unchecked; the 0..255 range comes only from the masking done by
     * BatteryPower.
     */
    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }

    public int getSportSleepMode() {
        return sportSleepMode;
    }

    public void setSportSleepMode(int sportSleepMode) {
        this.sportSleepMode = sportSleepMode;
    }

    public int getDeviceDisplayStep() {
        return deviceDisplayStep;
    }

    public void setDeviceDisplayStep(int value) {
        this.deviceDisplayStep = value;
    }

    public int getDeviceDisplayCalorie() {
        return deviceDisplayCalorie;
    }

    public void setDeviceDisplayCalorie(int value) {
        this.deviceDisplayCalorie = value;
    }

    public int getDeviceDisplaySleep() {
        return deviceDisplaySleep;
    }

    public void setDeviceDisplaySleep(int value) {
        this.deviceDisplaySleep = value;
    }

    public int getDeviceDisplayDistance() {
        return deviceDisplayDistance;
    }

    public void setDeviceDisplayDistance(int value) {
        this.deviceDisplayDistance = value;
    }

    public int getDeviceDisplaySport() {
        return deviceDisplaySport;
    }

    public void setDeviceDisplaySport(int value) {
        this.deviceDisplaySport = value;
    }

    public int getDeviceDisplayHeartRate() {
        return deviceDisplayHeartRate;
    }

    public void setDeviceDisplayHeartRate(int value) {
        this.deviceDisplayHeartRate = value;
    }

    public int getDeviceDisplayMood() {
        return deviceDisplayMood;
    }

    public void setDeviceDisplayMood(int value) {
        this.deviceDisplayMood = value;
    }

    public int getDeviceDisplayTired() {
        return deviceDisplayTired;
    }

    public void setDeviceDisplayTired(int value) {
        this.deviceDisplayTired = value;
    }

    public long getSportCount() {
        return sportCount;
    }

    public void setSportCount(long sportCount) {
        this.sportCount = sportCount;
    }

    public long getSleepCount() {
        return sleepCount;
    }

    public void setSleepCount(long sleepCount) {
        this.sleepCount = sleepCount;
    }

    public long getUserUID() {
        return userUID;
    }

    /**
     * Storing -1 again makes the ID read as unset, matching the initial value.
     */
    public void setUserUID(long userUID) {
        this.userUID = userUID;
    }

    public String getWatchID() {
        return watchID;
    }

    public void setWatchID(String watchID) {
        this.watchID = watchID;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public DeviceTimeFormat getDeviceTimeFormat() {
        return deviceTimeFormat;
    }

    public void setDeviceTimeFormat(DeviceTimeFormat deviceTimeFormat) {
        this.deviceTimeFormat = deviceTimeFormat;
    }

    public int getStepGoalsValue() {
        return stepGoalsValue;
    }

    public void setStepGoalsValue(int value) {
        this.stepGoalsValue = value;
    }

    public int getActiveTimeGoalsValue() {
        return activeTimeGoalsValue;
    }

    public void setActiveTimeGoalsValue(int value) {
        this.activeTimeGoalsValue = value;
    }

    public int getDistanceGoalsValue() {
        return distanceGoalsValue;
    }

    public void setDistanceGoalsValue(int value) {
        this.distanceGoalsValue = value;
    }

    public int getCalorieGoalsValue() {
        return calorieGoalsValue;
    }

    public void setCalorieGoalsValue(int value) {
        this.calorieGoalsValue = value;
    }

    public int getSleepGoalsValue() {
        return sleepGoalsValue;
    }

    public void setSleepGoalsValue(int value) {
        this.sleepGoalsValue = value;
    }

    public boolean isIncomePhoneSwitch() {
        return incomePhoneSwitch;
    }

    public void setIncomePhoneSwitch(boolean value) {
        this.incomePhoneSwitch = value;
    }

    public boolean isMissPhoneSwitch() {
        return missPhoneSwitch;
    }

    public void setMissPhoneSwitch(boolean value) {
        this.missPhoneSwitch = value;
    }

    public boolean isSmsSwitch() {
        return smsSwitch;
    }

    public void setSmsSwitch(boolean value) {
        this.smsSwitch = value;
    }

    public boolean isMailSwitch() {
        return mailSwitch;
    }

    public void setMailSwitch(boolean value) {
        this.mailSwitch = value;
    }

    public boolean isSocialSwitch() {
        return socialSwitch;
    }

    public void setSocialSwitch(boolean value) {
        this.socialSwitch = value;
    }

    public boolean isCalendarSwitch() {
        return calendarSwitch;
    }

    public void setCalendarSwitch(boolean value) {
        this.calendarSwitch = value;
    }

    public boolean isAntiLostSwitch() {
        return antiLostSwitch;
    }

    public void setAntiLostSwitch(boolean value) {
        this.antiLostSwitch = value;
    }

    public int getEnterSleepHour() {
        return enterSleepHour;
    }

    public void setEnterSleepHour(int value) {
        this.enterSleepHour = value;
    }

    public int getEnterSleepMin() {
        return enterSleepMin;
    }

    public void setEnterSleepMin(int value) {
        this.enterSleepMin = value;
    }

    public int getQuitSleepHour() {
        return quitSleepHour;
    }

    public void setQuitSleepHour(int value) {
        this.quitSleepHour = value;
    }

    public int getQuitSleepMin() {
        return quitSleepMin;
    }

    public void setQuitSleepMin(int value) {
        this.quitSleepMin = value;
    }
}
