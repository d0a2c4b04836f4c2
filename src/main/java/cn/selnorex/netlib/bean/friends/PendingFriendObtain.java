/*
 * Response wrapping the pending friend requests as PendingFriendAccount entries, returned as
 * stored.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

public class PendingFriendObtain extends BaseObtainBean {
    List<PendingFriendAccount> friends;

    public List<PendingFriendAccount> getFriends() {
        return friends;
    }
}
