/*
 * Response to UploadHeart holding one saved-record count.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * count 为新保存的条数
 */
public class UploadHeartObtain extends BaseObtainBean {
    int count;

    public int getCount() {
        return count;
    }
}
