/*
 * Request body carrying a phone number and its type code, both set at construction.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 获取短信验证码，type 112 为手机
 */
public class GetVeriCode extends BasePostBean {
    String phone;
    int type;

    public GetVeriCode(String phone, int type) {
        this.phone = phone;
        this.type = type;
    }
}
