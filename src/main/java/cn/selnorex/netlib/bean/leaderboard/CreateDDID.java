/*
 * Request asking for a leaderboard id for the login name given at construction.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 创建排行榜编号（没有调用者）
 */
public class CreateDDID extends BasePostBean {
    String accountId;

    public CreateDDID(String accountId) {
        this.accountId = accountId;
    }
}
