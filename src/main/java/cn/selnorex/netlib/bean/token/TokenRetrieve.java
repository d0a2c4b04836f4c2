/*
 * Request carrying accountMd5, fixed at construction with no setter.
 */
package cn.selnorex.netlib.bean.token;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 找回令牌（没有调用者）
 */
public class TokenRetrieve extends BasePostBean {
    String accountMd5;

    public TokenRetrieve(String accountMd5) {
        this.accountMd5 = accountMd5;
    }
}
