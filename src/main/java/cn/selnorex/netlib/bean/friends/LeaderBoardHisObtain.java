/*
 * Response with per-day average and maximum totals for steps, calories, distance and active time;
 * steps and active time are whole numbers while calorie and distance values are floats.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * 每天合计的平均值和最大值：距离 m，活动时间 s
 */
public class LeaderBoardHisObtain extends BaseObtainBean {
    int sportsStepAvg;
    int sportsStepMax;
    float sportsCalorieAvg;
    float sportsCalorieMax;
    /**
     * Meters, so 2500.0 is 2.5 km.
     */
    float sportsDistanceAvg;
    float sportsDistanceMax;
    /**
     * Seconds, so dividing by 60 gives minutes, e.g. 5400 is 90 minutes.
     */
    int activeTimeAvg;
    int activeTimeMax;

    public LeaderBoardHisObtain() {
    }

    public int getSportsStepAvg() {
        return sportsStepAvg;
    }

    public int getSportsStepMax() {
        return sportsStepMax;
    }

    public float getSportsCalorieAvg() {
        return sportsCalorieAvg;
    }

    public float getSportsCalorieMax() {
        return sportsCalorieMax;
    }

    public float getSportsDistanceAvg() {
        return sportsDistanceAvg;
    }

    public float getSportsDistanceMax() {
        return sportsDistanceMax;
    }

    public int getActiveTimeAvg() {
        return activeTimeAvg;
    }

    public int getActiveTimeMax() {
        return activeTimeMax;
    }
}
