/*
 * Serializable holder for one synced sleep record: a type, a device timestamp and a local
 * timestamp. The short constructor sets sleep_id to -1, and the full one takes the id as given.
 * toZhString formats only the local timestamp as a date, reading it as seconds, and prints the
 * device timestamp unchanged.
 */
package com.selnorex.bluetooth.bean;

import com.selnorex.bluetooth.utils.DateUtil;

import java.io.Serializable;

public class SleepData implements Serializable {

    private static final long serialVersionUID = 3L;

    public int  sleep_id;
    public int  sleep_type;
    public long sleep_time_stamp;//设备时间戳
    public long sleep_local_time_stamp;//本地时间戳

    public SleepData() {
    }

    public SleepData(int sleepType, long sleep_TimeStamp, long sleep_local_TimeStamp) {
        // -1 is the id for every record built without an explicit id, matching HeartData.
        this.sleep_id = -1;
        this.sleep_type = sleepType;
        this.sleep_time_stamp = sleep_TimeStamp;
        this.sleep_local_time_stamp = sleep_local_TimeStamp;
    }

    public SleepData(int sleep_id, int sleepType, long sleep_TimeStamp,
			long sleep_local_TimeStamp) {
        this.sleep_id = sleep_id;
        this.sleep_type = sleepType;
        this.sleep_time_stamp = sleep_TimeStamp;
        this.sleep_local_time_stamp = sleep_local_TimeStamp;
    }

    @Override
    public String toString() {
        return "SleepData{" +
                "sleep_id=" + sleep_id +
                ", sleep_type=" + sleep_type +
                ", sleep_time_stamp=" + sleep_time_stamp +
                ", sleep_local_time_stamp=" + sleep_local_time_stamp +
                '}';
    }

    public String toZhString() {
        // The local timestamp times 1000L turns seconds into milliseconds for timeStampToDate, for
        // example 60 becomes 60000.
        return "睡眠数据{" +
                "id=" + sleep_id +
                ", 类型=" + sleep_type +
                ", 设备时间戳=" + sleep_time_stamp +
                ("，本地时间=" + DateUtil.dateToSec(DateUtil.timeStampToDate(sleep_local_time_stamp * 1000L))) +
                '}';
    }
}
