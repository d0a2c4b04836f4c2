/*
 * Request body carrying a user id and a product code, both fixed at construction.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 获取账号下面绑定的设备
 */
public class GetPairDevice extends BasePostBean {
    int userId;
    String productCode;

    public GetPairDevice(int userId, String productCode) {
        this.userId = userId;
        this.productCode = productCode;
    }
}
