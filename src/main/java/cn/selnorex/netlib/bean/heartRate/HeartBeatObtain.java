/*
 * Response to HeartBeat, listing heart-rate segments as HeartBeatData entries in the order the
 * response gives them.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.ArrayList;

public class HeartBeatObtain extends BaseObtainBean {
    ArrayList<HeartBeatData> details;

    public ArrayList<HeartBeatData> getDetails() {
        return details;
    }
}
