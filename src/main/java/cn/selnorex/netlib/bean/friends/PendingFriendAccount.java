/*
 * One incoming friend request with requester id, name and avatar address; its memberId matches the
 * relation id that HandlerFriend.setMemberId takes to act on the request.
 */
package cn.selnorex.netlib.bean.friends;

import java.io.Serializable;

/**
 * 一条好友申请：memberId 为这条关系，ddId 为申请人
 */
public class PendingFriendAccount implements Serializable {
    int memberId;
    int ddId;
    String userName;
    String iconUrl;

    public int getMemberId() {
        return memberId;
    }

    public int getDdId() {
        return ddId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
