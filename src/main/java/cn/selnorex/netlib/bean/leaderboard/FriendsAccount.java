/*
 * One leaderboard account found by search, with its ddId, login name, display name and avatar
 * address; its ddId is the value InviteFriend.setFriendId takes.
 */
package cn.selnorex.netlib.bean.leaderboard;

import java.io.Serializable;

/**
 * 排行榜账号：ddId 为排行榜上的编号，accountId 为登录名
 */
public class FriendsAccount implements Serializable {
    int ddId;
    String accountId;
    String userName;
    String iconUrl;

    public int getDdId() {
        return ddId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
