/*
 * Request body with an account and a password. Its result type, LoginObtain, reuses RegisterObtain
 * unchanged.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 登录，account 为邮箱或手机号
 */
public class Login extends BasePostBean {
    String account;
    String password;

    public Login(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
