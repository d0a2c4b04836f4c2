/*
 * Response to QuerySportLastTime carrying a single time string, read through getLastTime.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * lastTime 为已上传数据中最晚的 startTime（yyyy-MM-dd HH:mm:ss），没有上传过为 null
 */
public class QuerySportLastTimeObtain extends BaseObtainBean {
    String lastTime;

    public String getLastTime() {
        return lastTime;
    }
}
