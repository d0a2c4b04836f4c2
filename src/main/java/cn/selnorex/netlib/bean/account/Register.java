/*
 * Registration request body built by one of two constructors. The longer constructor delegates to
 * the shorter one and then adds a verification code.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 注册。language 200 中文 / 201 英文；accountType 111；手机注册带 4 位验证码
 */
public class Register extends BasePostBean {
    String account;
    int language;
    int accountType;
    String password;
    /**
     * Boxed so that it stays null when the four-argument constructor is used, instead of
     * defaulting to 0.
     */
    Integer verifyCode;

    public Register(String account, int language, int accountType, String password) {
        this.account = account;
        this.language = language;
        this.accountType = accountType;
        this.password = password;
    }

    public Register(String account, int language, int accountType, String password, int verifyCode) {
        this(account, language, accountType, password);
        this.verifyCode = verifyCode;
    }
}
