/*
 * Request for the newest upload time of heart data for one user and device, both fixed at
 * construction.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询这个设备最后一次上传的数据时间
 */
public class QueryHeartLastTime extends BasePostBean {
    int userId;
    String deviceId;

    public QueryHeartLastTime(int userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
