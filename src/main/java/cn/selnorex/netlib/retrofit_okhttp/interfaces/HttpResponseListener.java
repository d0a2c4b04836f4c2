package cn.selnorex.netlib.retrofit_okhttp.interfaces;

import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * Both callbacks arrive on the main thread. onResponseSuccess gets the code from the reply body;
 * onResponseError gets a local code (see HttpCode) or the HTTP status.
 */
public interface HttpResponseListener {
    void onResponseSuccess(int code, BaseObtainBean obtain);

    void onResponseError(int code, BasePostBean postBean, Throwable e);
}
