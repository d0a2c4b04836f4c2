/*
 * Response to MoodFatigue listing readings; each nested MoodFatigueData entry holds both status
 * codes for the reading that begins at startTime.
 */
package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.ArrayList;

public class MoodFatigueObtain extends BaseObtainBean {
    ArrayList<MoodFatigueData> details;

    public ArrayList<MoodFatigueData> getDetails() {
        return details;
    }

    /**
     * Has no end time, unlike HeartBeatData; each reading is marked by its start alone.
     */
    public static class MoodFatigueData {
        int moodStatus;
        int fatigueStatus;
        String startTime;

        public int getMoodStatus() {
            return moodStatus;
        }

        public int getFatigueStatus() {
            return fatigueStatus;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
