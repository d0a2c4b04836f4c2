/*
 * Response to QueryJoin listing the FriendsAccount entries that match the searched login name.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/**
 * 完全匹配的账号在最前面
 */
public class QueryJoinObtain extends BaseObtainBean {
    List<FriendsAccount> accounts;

    public List<FriendsAccount> getAccounts() {
        return accounts;
    }
}
