/*
 * Request body holding only an account string, set once at construction.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询账号（没有调用者）
 */
public class AccountQuery extends BasePostBean {
    String account;

    public AccountQuery(String account) {
        this.account = account;
    }
}
