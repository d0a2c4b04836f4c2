/*
 * Query for sleep records of one account and device between a start and end time, with a timezone
 * value sent alongside; every field is filled through setters after construction, and strings
 * never set stay null.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 睡眠查询（没有调用者）：accountId 为登录名，时间为 yyyy-MM-dd HH:mm:ss
 */
public class QuerySleep extends BasePostBean {
    String customerCode;
    String accountId;
    String deviceId;
    /**
     * Stays 0 when setTimeZone is never called, so the query then carries 0.
     */
    int timeZone;
    String startTime;
    String endTime;

    public QuerySleep() {
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
