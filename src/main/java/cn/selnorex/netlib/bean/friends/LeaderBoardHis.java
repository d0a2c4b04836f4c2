/*
 * Request for one ddId's historical averages and best values; the id is fixed at construction.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询某人的历史平均/最好成绩
 */
public class LeaderBoardHis extends BasePostBean {
    int ddId;

    public LeaderBoardHis(int ddId) {
        this.ddId = ddId;
    }
}
