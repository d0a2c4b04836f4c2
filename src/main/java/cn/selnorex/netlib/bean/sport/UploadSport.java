/*
 * Upload request carrying sport segments for one user and device; each SportDetails entry holds
 * steps, calories, distance and duration for its start-to-end interval.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/**
 * 上传运动数据，设备须已绑定到 userId。距离 m，时长 s
 */
public class UploadSport extends BasePostBean {
    int userId;
    String deviceId;
    List<SportDetails> details;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public UploadSport(int userId, String deviceId, List<SportDetails> details) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.details = details;
    }

    public static class SportDetails {
        int step;
        int calorie;
        int distance;
        int duration;
        String startTime;
        String endTime;

        /**
         * Four ints come first in the order step, calorie, distance, duration, e.g. a walk of 1.2
         * km over 15 minutes passes 1200 and 900 for the last two.
         */
        public SportDetails(int step, int calorie, int distance, int duration, String startTime, String endTime) {
            this.step = step;
            this.calorie = calorie;
            this.distance = distance;
            this.duration = duration;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
