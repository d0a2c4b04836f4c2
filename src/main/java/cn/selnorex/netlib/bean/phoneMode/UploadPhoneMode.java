/*
 * Request reporting the phone to the server: the caller sets account and app name, then
 * initReportInfo fills model, maker and OS text from android.os.Build and two stored times from
 * PhoneModeConfig.
 */
package cn.selnorex.netlib.bean.phoneMode;

import android.os.Build;

import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.PhoneModeConfig;

/**
 * 上报手机型号
 */
public class UploadPhoneMode extends BasePostBean {
    String accountId;
    String appName;
    String phoneModel;
    String manufacturer;
    String osVersion;
    /**
     * Stay 0 until initReportInfo runs, so call it before sending.
     */
    long synchroTime;
    long reportTime;

    public UploadPhoneMode() {
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 填入手机型号、厂商、系统版本和同步/上报时间
     */
    public void initReportInfo() {
        phoneModel = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        // The release string is prefixed, so release X becomes "Android X".
        osVersion = "Android " + Build.VERSION.RELEASE;
        // Read at call time, so calling initReportInfo again picks up any newer stored values.
        synchroTime = PhoneModeConfig.getSynchroTime();
        reportTime = PhoneModeConfig.getDataReportTime();
    }
}
