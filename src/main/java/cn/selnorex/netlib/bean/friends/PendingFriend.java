/*
 * Request listing friend requests sent to the given ddId, fixed at construction.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询发给我的好友申请
 */
public class PendingFriend extends BasePostBean {
    int ddId;

    public PendingFriend(int ddId) {
        this.ddId = ddId;
    }
}
