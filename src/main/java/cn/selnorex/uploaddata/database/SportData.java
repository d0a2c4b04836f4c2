/*
 * One sport record row with steps, calories, distance and duration over a start and end time,
 * scoped to a user and device. UploadDataHelper uses its device time stamp as the start of the
 * next sport query. UploadDataServer sends rows whose startTime sorts after the server's last
 * time, oldest local time stamp first. Each field maps one to one into UploadSport.SportDetails.
 */
package cn.selnorex.uploaddata.database;

import org.litepal.crud.DataSupport;

/**
 * 一条同步到本地的运动记录(表 sportdata)
 */
public class SportData extends DataSupport {

    /**
     * The four counters are ints passed unchanged to the upload; no unit conversion happens here.
     */
    private int sportStep;// 步数
    private int sportCalorie;// 卡路里
    private int sportDistance;// 距离
    private int sportDuration;// 运动时长
    /**
     * Compared as text with the server's last upload time, so the format of this text decides
     * which rows count as new.
     */
    private String startTime;
    private String endTime;
    /**
     * Orders rows for upload; it is not used to pick the start of the band query.
     */
    private long local_time_stamp;// 本地时间戳
    /**
     * The highest value of this field, not local_time_stamp, is what the next band query starts
     * after.
     */
    private long time_stamp;// 设备时间戳
    private int userId;
    private String deviceId;

    public int getSportStep() {
        return sportStep;
    }

    public void setSportStep(int sportStep) {
        this.sportStep = sportStep;
    }

    public int getSportCalorie() {
        return sportCalorie;
    }

    public void setSportCalorie(int sportCalorie) {
        this.sportCalorie = sportCalorie;
    }

    public int getSportDistance() {
        return sportDistance;
    }

    public void setSportDistance(int sportDistance) {
        this.sportDistance = sportDistance;
    }

    public int getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(int sportDuration) {
        this.sportDuration = sportDuration;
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

    public long getLocal_time_stamp() {
        return local_time_stamp;
    }

    public void setLocal_time_stamp(long local_time_stamp) {
        this.local_time_stamp = local_time_stamp;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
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
        return "SportData{sportStep=" + sportStep +
                ", sportCalorie=" + sportCalorie +
                ", sportDistance=" + sportDistance +
                ", sportDuration=" + sportDuration +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", local_time_stamp=" + local_time_stamp +
                ", time_stamp=" + time_stamp +
                ", userId=" + userId +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
