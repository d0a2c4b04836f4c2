/*
 * Upload request carrying heart-rate segments for one user and device; each HeartDetails entry
 * holds minimum, maximum and average rate together with its start and end time.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/**
 * 上传心率数据，设备须已绑定到 userId
 */
public class UploadHeart extends BasePostBean {
    int userId;
    String deviceId;
    List<HeartDetails> details;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public UploadHeart(int userId, String deviceId, List<HeartDetails> details) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.details = details;
    }

    public static class HeartDetails {
        int heartMin;
        int heartMax;
        int heartAvg;
        String startTime;
        String endTime;

        /**
         * Argument order is min, max, avg, unlike the avg, min, max order of HeartBeatData's
         * fields, so check the order when converting.
         */
        public HeartDetails(int heartMin, int heartMax, int heartAvg, String startTime, String endTime) {
            this.heartMin = heartMin;
            this.heartMax = heartMax;
            this.heartAvg = heartAvg;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
