/*
 * Response to the firmware version query, with a nested holder for the version string and its
 * update address.
 */
package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * crmProductVersion 为 null 表示没有可用的固件
 */
public class QueryProductVersionObtain extends BaseObtainBean {
    CrmProductVersion crmProductVersion;

    public CrmProductVersion getCrmProductVersion() {
        return crmProductVersion;
    }

    /**
     * One version entry from the response; its two strings are only read through the getters here.
     */
    public static class CrmProductVersion {
        String deviceVersion;
        String updateUrl;

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }
    }
}
