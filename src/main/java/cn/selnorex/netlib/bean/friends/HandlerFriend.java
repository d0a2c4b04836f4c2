/*
 * Request acting on one friend relation, chosen by memberId, with a status code saying how to
 * handle it.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 处理好友关系：status 1 同意，2 拒绝/删除
 */
public class HandlerFriend extends BasePostBean {
    int memberId;
    /**
     * Passed on as given; the setter does not limit it to the two listed values.
     */
    int status;

    public HandlerFriend() {
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
