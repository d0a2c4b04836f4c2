/*
 * Sends the phone's model details, the account name and the app name to the server until one
 * upload succeeds. A stored flag then skips every later call. The time of each attempt is stored
 * before the request goes out.
 */
package cn.selnorex.l11.report;

import cn.selnorex.l11.R;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

public class PhoneReportHelper {


    /**
     * 上传手机型号
     */
    public static void reportPhoneMode(String userName) {
        // This returns before anything is built, so once a success is stored there are no further
        // requests or time updates.
        if (PhoneModeConfig.isReported())
            return;
        UploadPhoneMode uploadPhoneMode = new UploadPhoneMode();
        // The time is recorded before the request, so it marks the attempt, whether or not the
        // upload succeeds.
        PhoneModeConfig.setDataReportTime(System.currentTimeMillis());
        uploadPhoneMode.setAccountId(userName);
        uploadPhoneMode.initReportInfo();
        uploadPhoneMode.setAppName(GlobalApp.getAppContext().getString(R.string.app_big_name));
        RequestManager.getInstance().uploadPhuoneMode(uploadPhoneMode, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int httpCode, BaseObtainBean baseObtain) {
                // The reported flag is set only here, on a success code. Failed uploads leave it
                // false, so the next call tries again.
                if (HttpCode.isSuccess(httpCode)) {
                    PhoneModeConfig.setReported(true);
                }
            }

            @Override
            public void onResponseError(int httpCode, BasePostBean postBean, Throwable e) {

            }
        });
    }
}
