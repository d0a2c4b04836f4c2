/*
 * Request body holding an account and its type code. language has only a setter and stays 0 unless
 * it is set.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 忘记密码，accountType 111 邮箱 / 112 手机
 */
public class ForgetPassword extends BasePostBean {
    String account;
    int accountType;
    int language;

    public ForgetPassword(String account, int accountType) {
        this.account = account;
        this.accountType = accountType;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
