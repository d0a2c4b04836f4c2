/*
 * Upload request for sleep records of one user and device. Unlike the heart, mood and sport
 * uploads, each SleepDetails entry takes no constructor arguments: it is built empty and filled by
 * setters. QuerySleepObtain returns records in the same type, which are read back through its
 * getters.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/**
 * 上传睡眠数据，设备须已绑定到 userId。时长为分钟
 */
public class UploadSleep extends BasePostBean {
    int userId;
    String deviceId;
    List<SleepDetails> details;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public UploadSleep(int userId, String deviceId, List<SleepDetails> details) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.details = details;
    }

    /**
     * Every field starts at 0 or null, so any value whose setter is never called stays at that
     * default in the entry.
     */
    public static class SleepDetails {
        String startTime;
        String endTime;
        /**
         * Whole number of wakings; the duration fields below are minutes, e.g. 480 is eight hours.
         */
        int awakeCount;
        int awakeDuration;
        int deepDuration;
        int lightDuration;
        /**
         * Each duration is set on its own; nothing here checks that, say, deep 120 plus light 300
         * agrees with the total.
         */
        int totalDuration;
        int sleepDuration;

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

        public int getAwakeCount() {
            return awakeCount;
        }

        public void setAwakeCount(int awakeCount) {
            this.awakeCount = awakeCount;
        }

        public int getAwakeDuration() {
            return awakeDuration;
        }

        public void setAwakeDuration(int awakeDuration) {
            this.awakeDuration = awakeDuration;
        }

        public int getDeepDuration() {
            return deepDuration;
        }

        public void setDeepDuration(int deepDuration) {
            this.deepDuration = deepDuration;
        }

        public int getLightDuration() {
            return lightDuration;
        }

        public void setLightDuration(int lightDuration) {
            this.lightDuration = lightDuration;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        public int getSleepDuration() {
            return sleepDuration;
        }

        public void setSleepDuration(int sleepDuration) {
            this.sleepDuration = sleepDuration;
        }
    }
}
