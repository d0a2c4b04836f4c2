/*
 * Response type that adds one field, iconUrl, to BaseObtainBean.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * iconUrl 为相对服务器地址的路径
 */
public class UpLoadIconObtain extends BaseObtainBean {
    String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
