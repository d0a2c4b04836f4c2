/*
 * Response carrying the created ddId, left at 0 when never assigned.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

public class CreateDDIDObtain extends BaseObtainBean {
    int ddId;

    public int getDdId() {
        return ddId;
    }
}
