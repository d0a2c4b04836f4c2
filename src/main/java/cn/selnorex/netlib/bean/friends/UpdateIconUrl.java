/*
 * Request that points an account's avatar at an already uploaded image address; account id,
 * customer code and the address are each filled by separate setters before sending.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 把上传好的头像地址设为账号的头像
 */
public class UpdateIconUrl extends BasePostBean {
    String accountId;
    String customerCode;
    String iconUrl;

    public UpdateIconUrl() {
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
