/*
 * Request naming one product code whose newest firmware version is looked up; the code is set
 * after construction.
 */
package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * 查询设备固件的最新版本
 */
public class QueryProductVersion extends BasePostBean {
    String productCode;

    public QueryProductVersion() {
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
