/*
 * One sleep-state row, which carries no duration of its own. UploadDataHelper.getSleepDetailsData
 * groups consecutive rows into nights and measures each state from the gap between local time
 * stamps. The device time stamp picks where the next sleep query starts.
 */
package cn.selnorex.uploaddata.database;

import org.litepal.crud.DataSupport;

/**
 * 一条同步到本地的睡眠记录(表 sleepdatadb)
 */
public class SleepDataDB extends DataSupport {

    private long time_stamp;// 设备时间戳
    /**
     * The gap to the next row, divided by 60, gives this state's minutes; it also bounds the today
     * window in getTodaySleepTotalTime.
     */
    private long local_time_stamp;// 本地时间戳
    /**
     * Matches UploadDataHelper's SLEEP_TYPE constants: 0 closes a night, and any value other than
     * 1 and 2 counts as awake.
     */
    private int sleep_type;// 睡眠类型
    /**
     * getTodaySleepTotalTime orders by this field, though the night builder then re-sorts by local
     * time stamp.
     */
    private int sleep_id;
    /**
     * Becomes a night's start time, or its end time when this row closes the night.
     */
    private String startTime;
    private String endTime;
    private int userId;
    private String deviceId;

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public long getLocal_time_stamp() {
        return local_time_stamp;
    }

    public void setLocal_time_stamp(long local_time_stamp) {
        this.local_time_stamp = local_time_stamp;
    }

    public int getSleep_type() {
        return sleep_type;
    }

    public void setSleep_type(int sleep_type) {
        this.sleep_type = sleep_type;
    }

    public int getSleep_id() {
        return sleep_id;
    }

    public void setSleep_id(int sleep_id) {
        this.sleep_id = sleep_id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "SleepDataDB{time_stamp=" + time_stamp +
                ", local_time_stamp=" + local_time_stamp +
                ", sleep_type=" + sleep_type +
                ", sleep_id=" + sleep_id +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userId=" + userId +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
