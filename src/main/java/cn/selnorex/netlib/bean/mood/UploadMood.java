/*
 * Upload request carrying mood and fatigue readings for one user and device; each MoodDetails
 * entry holds both status codes and its start time.
 */
package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/**
 * 上传情绪疲劳度数据，设备须已绑定到 userId
 */
public class UploadMood extends BasePostBean {
    int userId;
    String deviceId;
    List<MoodDetails> details;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public UploadMood(int userId, String deviceId, List<MoodDetails> details) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.details = details;
    }

    public static class MoodDetails {
        int moodStatus;
        int fatigueStatus;
        String startTime;

        /**
         * Argument order is mood, fatigue, start time, the same order MoodFatigueData declares its
         * fields.
         */
        public MoodDetails(int moodStatus, int fatigueStatus, String startTime) {
            this.moodStatus = moodStatus;
            this.fatigueStatus = fatigueStatus;
            this.startTime = startTime;
        }
    }
}
