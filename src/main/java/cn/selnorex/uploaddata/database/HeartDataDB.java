/*
 * One heart record row holding min, max and average heart rate over a start and end time, with the
 * user and device it belongs to. UploadDataHelper reads its device time stamp to choose where the
 * next heart query starts. UploadDataServer filters on startTime and orders by local time stamp
 * when uploading.
 */
package cn.selnorex.uploaddata.database;

import org.litepal.crud.DataSupport;

/**
 * 一条同步到本地的心率记录(表 heartdatadb)
 */
public class HeartDataDB extends DataSupport {

    private int heartMin;
    private int heartMax;
    private int heartAvg;
    /**
     * Sorted in descending order to find the newest stored record for the next heart query.
     */
    private long time_stamp;// 设备时间戳
    private long local_time_stamp;// 本地时间戳
    private String startTime;
    private String endTime;
    /**
     * userId and deviceId together scope every shown query to the current account and bound
     * device.
     */
    private int userId;
    private String deviceId;

    public int getHeartMin() {
        return heartMin;
    }

    public void setHeartMin(int heartMin) {
        this.heartMin = heartMin;
    }

    public int getHeartMax() {
        return heartMax;
    }

    public void setHeartMax(int heartMax) {
        this.heartMax = heartMax;
    }

    public int getHeartAvg() {
        return heartAvg;
    }

    public void setHeartAvg(int heartAvg) {
        this.heartAvg = heartAvg;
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
}
