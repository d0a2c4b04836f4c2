/*
 * Search request that looks up leaderboard accounts by a login name set at construction.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 按登录名查找排行榜账号
 */
public class QueryJoin extends BasePostBean {
    String accountId;

    public QueryJoin(String accountId) {
        this.accountId = accountId;
    }
}
