/*
 * Response to QuerySleep that reuses UploadSleep.SleepDetails for each returned record, so query
 * and upload share one shape.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

public class QuerySleepObtain extends BaseObtainBean {
    List<UploadSleep.SleepDetails> details;

    public List<UploadSleep.SleepDetails> getDetails() {
        return details;
    }
}
