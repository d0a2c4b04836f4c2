/*
 * One mood and fatigue row per record, with a start time but no end time. Its device time stamp
 * sets where the next mood query starts, and its startTime is compared with the server's last
 * upload time.
 */
package cn.selnorex.uploaddata.database;

import org.litepal.crud.DataSupport;

/**
 * 一条同步到本地的心情疲劳度记录(表 mooddatadb)
 */
public class MoodDataDB extends DataSupport {

    /**
     * Passed unchanged into UploadMood.MoodDetails together with fatigueStatus; neither value is
     * checked here.
     */
    private int moodStatus;// 心情
    private int fatigueStatus;// 疲劳度
    private long time_stamp;// 设备时间戳
    /**
     * Orders the rows oldest first for upload.
     */
    private long local_time_stamp;// 本地时间戳
    private String startTime;
    private int userId;
    private String deviceId;

    public int getMoodStatus() {
        return moodStatus;
    }

    public void setMoodStatus(int moodStatus) {
        this.moodStatus = moodStatus;
    }

    public int getFatigueStatus() {
        return fatigueStatus;
    }

    public void setFatigueStatus(int fatigueStatus) {
        this.fatigueStatus = fatigueStatus;
    }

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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
}
