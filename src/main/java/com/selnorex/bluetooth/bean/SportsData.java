/*
 * Serializable holder for one synced sport record: type, steps, distance, calories, total
 * duration, plus a device timestamp and a local timestamp. Unlike HeartData and SleepData, the
 * constructor without an id never assigns sid, so sid keeps Java's default of 0 instead of -1.
 * Code that tells records apart by id must therefore not expect -1 here. Both string forms list
 * the total duration before steps. Only toZhString also turns the local timestamp, read as
 * seconds, into a formatted date.
 */
package com.selnorex.bluetooth.bean;

import com.selnorex.bluetooth.utils.DateUtil;

import java.io.Serializable;

/**
 * 同步的运动数据
 */
public class SportsData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int  sid;
    public int  sport_type;
    public long sport_time_stamp;//设备时间戳
    public int  sport_steps;
    public int  sport_distance;
    public int  sport_cal;
    public int  sport_timeTotal;
    public long sport_local_time_stamp;//本地时间戳

    public SportsData() {
    }

    public SportsData(int sportType, long sport_TimeStamp, int sport_Steps, int sport_Distance, int sport_Cal, int sport_TimeTotal, long sport_local_TimeStamp) {
        // sid is left at 0 because this constructor does not set it.
        this.sport_type = sportType;
        this.sport_time_stamp = sport_TimeStamp;
        this.sport_steps = sport_Steps;
        this.sport_distance = sport_Distance;
        this.sport_cal = sport_Cal;
        this.sport_timeTotal = sport_TimeTotal;
        this.sport_local_time_stamp = sport_local_TimeStamp;
    }

    public SportsData(int sid, int sportType, long sport_TimeStamp, int sport_Steps, int sport_Distance, int sport_Cal, int sport_TimeTotal, long sport_local_TimeStamp) {
        this.sid = sid;
        this.sport_type = sportType;
        this.sport_time_stamp = sport_TimeStamp;
        this.sport_steps = sport_Steps;
        this.sport_distance = sport_Distance;
        this.sport_cal = sport_Cal;
        this.sport_timeTotal = sport_TimeTotal;
        this.sport_local_time_stamp = sport_local_TimeStamp;
    }

    @Override
    public String toString() {
        return "SportsData{" +
                "sid=" + sid +
                ", sport_type=" + sport_type +
                ", sport_time_stamp=" + sport_time_stamp +
                ", sport_timeTotal=" + sport_timeTotal +
                ", sport_steps=" + sport_steps +
                ", sport_distance=" + sport_distance +
                ", sport_cal=" + sport_cal +
                ", sport_local_time_stamp=" + sport_local_time_stamp +
                '}';
    }

    public String toZhString() {
        // Prints the raw local timestamp next to its formatted date; multiplying by 1000L turns
        // seconds into milliseconds, so 1 becomes 1000.
        return "运动数据{" +
                "id=" + sid +
                ", 类型=" + sport_type +
                ", 设备时间戳=" + sport_time_stamp +
                ", 运动时长=" + sport_timeTotal +
                ", 步数=" + sport_steps +
                ", 距离=" + sport_distance +
                ", 卡路里=" + sport_cal +
                (", 本地时间戳=" + sport_local_time_stamp + "，本地时间=" + DateUtil.dateToSec(DateUtil.timeStampToDate(sport_local_time_stamp * 1000L))) +
                '}';
    }
}
