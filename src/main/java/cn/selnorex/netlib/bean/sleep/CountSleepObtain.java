/*
 * Response holding a list of CountSleepDetail buckets, with a setter as well as a getter so the
 * list can be replaced after construction.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/**
 * 一周或一月的睡眠统计
 */
public class CountSleepObtain extends BaseObtainBean {
    List<CountSleepDetail> sleeps;

    public CountSleepObtain() {
    }

    public List<CountSleepDetail> getSleeps() {
        return sleeps;
    }

    public void setSleeps(List<CountSleepDetail> sleeps) {
        this.sleeps = sleeps;
    }
}
