/*
 * Friend invitation request whose setters return the same object, so both ids can be set in one
 * chain.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 邀请好友：ddId 自己，friendId 对方的 ddId
 */
public class InviteFriend extends BasePostBean {
    int ddId;
    int friendId;

    public InviteFriend() {
    }

    /**
     * For example new InviteFriend().setDdId(5).setFriendId(9) yields one object with both ids.
     */
    public InviteFriend setDdId(int ddId) {
        this.ddId = ddId;
        return this;
    }

    public InviteFriend setFriendId(int friendId) {
        this.friendId = friendId;
        return this;
    }
}
