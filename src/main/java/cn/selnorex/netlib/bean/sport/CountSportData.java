/*
 * Request for sport statistics of one account and device over a time range with a timeType
 * selector; all five values are fixed at construction and have no setters.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 按周/月统计运动数据（没有调用者，统计在本地做）
 */
public class CountSportData extends BasePostBean {
    String accountId;
    String deviceId;
    int timeType;
    String startTime;
    String endTime;

    public CountSportData(String accountId, String deviceId, int timeType, String startTime, String endTime) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.timeType = timeType;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
