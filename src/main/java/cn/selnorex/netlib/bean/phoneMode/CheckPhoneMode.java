/*
 * Request that checks the phone-model report for one login name given at construction.
 */
package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询手机型号上报（没有调用者）
 */
public class CheckPhoneMode extends BasePostBean {
    String accountId;

    public CheckPhoneMode(String accountId) {
        this.accountId = accountId;
    }
}
