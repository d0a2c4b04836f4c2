/*
 * One heart-rate segment from a query response: average, minimum and maximum rates over the
 * interval from startTime to endTime, read only through getters.
 */
package cn.selnorex.netlib.bean.heartRate;

/**
 * 一段心率数据
 */
public class HeartBeatData {
    int heartAvg;
    int heartMin;
    int heartMax;
    String startTime;
    String endTime;

    public int getHeartAvg() {
        return heartAvg;
    }

    public int getHeartMin() {
        return heartMin;
    }

    public int getHeartMax() {
        return heartMax;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
