/*
 * Leaderboard request for one ddId, fixed at construction with no setter.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询自己和好友当天的排行
 */
public class QueryLeaderBoard extends BasePostBean {
    int ddId;

    public QueryLeaderBoard(int ddId) {
        this.ddId = ddId;
    }
}
