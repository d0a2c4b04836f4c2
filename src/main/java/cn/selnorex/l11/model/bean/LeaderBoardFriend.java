/*
 * Serializable holder for one ranked friend, so a row can travel whole in an Intent extra. Every
 * field has a plain getter and setter, and nothing is computed or checked between fields.
 */
package cn.selnorex.l11.model.bean;

import java.io.Serializable;

/**
 * One leaderboard row as the friends screens show it: the server's LeaderBoard plus its 1-based rank.
 * Passed to ProfileActivity as the "leaderBoard" extra.
 */
public class LeaderBoardFriend implements Serializable {

    /**
     * Set by whoever builds the row; nothing here derives it from sportsStep or compares it with
     * other rows.
     */
    private int rank;
    private int ddId;
    private String iconUrl;
    private String userName;
    private int sportsStep;
    /**
     * Kept as text, like dataDate; this class never parses or formats either string.
     */
    private String updateTime;
    private int memberId;
    private int sportsDistance;
    private int sportsCalorie;
    private int activeTime;
    private String dataDate;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getDdId() {
        return ddId;
    }

    public void setDdId(int ddId) {
        this.ddId = ddId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSportsStep() {
        return sportsStep;
    }

    public void setSportsStep(int sportsStep) {
        this.sportsStep = sportsStep;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getSportsDistance() {
        return sportsDistance;
    }

    public void setSportsDistance(int sportsDistance) {
        this.sportsDistance = sportsDistance;
    }

    public int getSportsCalorie() {
        return sportsCalorie;
    }

    public void setSportsCalorie(int sportsCalorie) {
        this.sportsCalorie = sportsCalorie;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
