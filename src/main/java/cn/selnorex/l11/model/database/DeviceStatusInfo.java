/*
 * Keeps one LitePal row that mirrors the totals the band displays. saveAndGetDeviceStatusInfoLocal
 * copies every value from GlobalVarManager and saves, while updateTotalSleepTime rewrites only
 * sleepTime. Both writers go through getLocal, so they update the first stored row instead of
 * adding another.
 */
package cn.selnorex.l11.model.database;

import com.selnorex.bluetooth.manage.GlobalVarManager;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 手环当前显示的数据, kept in one row (table devicestatusinfo) so the home screen has values before a sync.
 */
public class DeviceStatusInfo extends DataSupport {

    private int step;
    private int calories;
    private int sleepTime;
    private int distance;
    private int sportTime;
    private int heartRate;
    private int mood;
    private int tired;
    /**
     * Comes from GlobalVarManager.getSportSleepMode, not from one of the device display values.
     */
    private int sportSleepMode;

    private static DeviceStatusInfo getLocal() {
        // where() with no condition matches every row, and the first is taken. On an empty table
        // this returns a fresh unsaved object, and the caller's save() inserts it, so repeated
        // calls still leave one row.
        List<DeviceStatusInfo> infos = where().find(DeviceStatusInfo.class);
        return infos.isEmpty() ? new DeviceStatusInfo() : infos.get(0);
    }

    /**
     * Copies what the band displays into the stored row and returns it.
     */
    public static DeviceStatusInfo saveAndGetDeviceStatusInfoLocal(GlobalVarManager globalVarManager) {
        DeviceStatusInfo info = getLocal();
        info.step = globalVarManager.getDeviceDisplayStep();
        info.calories = globalVarManager.getDeviceDisplayCalorie();
        info.sleepTime = globalVarManager.getDeviceDisplaySleep();
        info.distance = globalVarManager.getDeviceDisplayDistance();
        info.sportTime = globalVarManager.getDeviceDisplaySport();
        info.heartRate = globalVarManager.getDeviceDisplayHeartRate();
        info.mood = globalVarManager.getDeviceDisplayMood();
        info.tired = globalVarManager.getDeviceDisplayTired();
        info.sportSleepMode = globalVarManager.getSportSleepMode();
        info.save();
        return info;
    }

    /**
     * Only sleepTime changes. The other fields keep what the last full save stored, or zero when
     * nothing was stored before.
     */
    public static void updateTotalSleepTime(int sleepTime) {
        DeviceStatusInfo info = getLocal();
        info.sleepTime = sleepTime;
        info.save();
    }

    public int getStep() {
        return step;
    }

    public int getCalories() {
        return calories;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public int getDistance() {
        return distance;
    }

    public int getSportTime() {
        return sportTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getMood() {
        return mood;
    }

    public int getTired() {
        return tired;
    }

    public int getSportSleepMode() {
        return sportSleepMode;
    }
}
