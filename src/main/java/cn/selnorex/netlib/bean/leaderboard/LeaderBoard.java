/*
 * One row of the daily leaderboard: who the entry is, their step, distance, calorie and
 * active-time totals for dataDate, and when the row was last updated; all totals are whole
 * numbers.
 */
package cn.selnorex.netlib.bean.leaderboard;

import java.io.Serializable;

/**
 * 排行榜一行：当天的运动合计，距离 m，活动时间 s；memberId 为好友关系编号（自己为 0）
 */
public class LeaderBoard implements Serializable {
    int ddId;
    /**
     * A nonzero value is the friend relation id, the same kind HandlerFriend.setMemberId takes.
     */
    int memberId;
    String userName;
    String iconUrl;
    int sportsStep;
    /**
     * Meters, so 1500 means 1.5 km.
     */
    int sportsDistance;
    int sportsCalorie;
    /**
     * Seconds, so 3600 is one hour.
     */
    int activeTime;
    String dataDate;
    String updateTime;

    public int getDdId() {
        return ddId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getSportsStep() {
        return sportsStep;
    }

    public int getSportsDistance() {
        return sportsDistance;
    }

    public int getSportsCalorie() {
        return sportsCalorie;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public String getDataDate() {
        return dataDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
