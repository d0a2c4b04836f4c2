package cn.selnorex.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import standin.band.StandInBand;

/**
 * Test helper: records the one callback that a request ends in, running the main looper while it waits.
 */
public class Reply implements HttpResponseListener {
    public Integer code;
    public boolean error;
    public BaseObtainBean obtain;

    @Override
    public void onResponseSuccess(int code, BaseObtainBean obtain) {
        this.code = code;
        this.obtain = obtain;
    }

    @Override
    public void onResponseError(int code, BasePostBean postBean, Throwable e) {
        this.code = code;
        this.error = true;
    }

    /** Waits for the callback; fails when none comes. */
    public Reply await() {
        assertTrue("no callback", StandInBand.idleUntil(() -> code != null, 10000));
        return this;
    }

    /** Sends one request and returns its reply, which must be a success with code 200. */
    public static BaseObtainBean call(Consumer<HttpResponseListener> request) {
        Reply reply = new Reply();
        request.accept(reply);
        assertEquals(200, (int) reply.await().code);
        assertNotNull(reply.obtain);
        return reply.obtain;
    }
}
