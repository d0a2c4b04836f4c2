/*
 * Runs RequestManager calls against a StandInServer on a free local port and checks what reaches
 * the HttpResponseListener. The cases are: phone registration with the SMS code the server issued;
 * a failing code from the reply body passed to the success callback; a heart-rate upload and query
 * for a paired device; and a local network error when the server is down. Each request's outcome
 * is read through Reply, which waits on the main looper for the single callback.
 */
package cn.selnorex.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.config.BaseLocalConfig;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // start(0) returns the free port the server took, and the base URL is built from it.
        int port = server.start(0);
        BaseLocalConfig.init(RuntimeEnvironment.getApplication());
        NetConfig.setServerUrl("http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RegisterObtain registerEmail(String email) {
        // Registers an e-mail account and returns the success body; Reply.call fails the test on
        // anything but code 200.
        return (RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(new Register(email, 201, 111, "secret1"), l));
    }

    @Test
    public void phoneRegistrationHandsOnBodyCodes() throws Exception {
        Reply code = new Reply();
        RequestManager.getInstance().getVeriCode(new GetVeriCode("13800000001", 112), code);
        assertTrue(HttpCode.isSuccess(code.await().code));

        Reply ok = new Reply();
        // Reads the last code the server issued for this number; registration must send it back as
        // an integer.
        int sms = Integer.parseInt(server.lastCode("13800000001"));
        RequestManager.getInstance().register(new Register("13800000001", 201, 111, "secret1", sms), ok);
        assertTrue(HttpCode.isSuccess(ok.await().code));
        RegisterObtain obtain = (RegisterObtain) ok.obtain;
        assertFalse(obtain.getAccessToken().isEmpty());
        // The server's reply carries userInfoId 5001, which the pair call in the next test also
        // sends.
        assertEquals(5001, obtain.getResMap().getUserInfo().getUserInfoId());

        // The same account again: the body's failure code reaches the caller, whose text is not success.
        Reply again = new Reply();
        RequestManager.getInstance().register(new Register("13800000001", 201, 111, "secret1", sms), again);
        assertEquals(1002, (int) again.await().code);
        assertFalse(again.error);
        String text = HttpCode.getInstance(RuntimeEnvironment.getApplication()).getCodeString(again.code);
        assertNotEquals(HttpCode.getInstance(RuntimeEnvironment.getApplication()).getCodeString(200), text);
    }

    @Test
    public void fixedHostHeartQueryReachesConfiguredServer() throws Exception {
        int userId = registerEmail("ann@mail.test").getResMap().getUserInfo().getUserId();
        Reply pair = new Reply();
        // Pairs device D1 for the user, so the upload and the query below use a paired device.
        RequestManager.getInstance().pairDevice(new PairDevice(5001, userId, 1, "D1", "L11", "1.0", "L11", "AA:BB"), pair);
        assertEquals(200, (int) pair.await().code);
        Reply upload = new Reply();
        RequestManager.getInstance().uploadHeart(new UploadHeart(userId, "D1", Collections.singletonList(
                new UploadHeart.HeartDetails(60, 90, 75, "2026-03-02 10:00:00", "2026-03-02 10:05:00"))), upload);
        assertEquals(200, (int) upload.await().code);

        // The query names the account by its e-mail rather than by userId, and spans the whole day
        // of the uploaded record.
        HeartBeat heartBeat = new HeartBeat();
        heartBeat.setAccountId("ann@mail.test");
        heartBeat.setDeviceId("D1");
        heartBeat.setStartTime("2026-03-02 00:00:00");
        heartBeat.setEndTime("2026-03-02 23:59:59");
        Reply query = new Reply();
        RequestManager.getInstance().heartBeat(heartBeat, query);
        assertEquals(200, (int) query.await().code);
        ArrayList<?> details = ((HeartBeatObtain) query.obtain).getDetails();
        assertEquals(1, details.size());
        // Exactly one detail comes back, and its average of 75 is the one uploaded.
        assertEquals(75, ((HeartBeatObtain) query.obtain).getDetails().get(0).getHeartAvg());
    }

    @Test
    public void unreachableServerGivesLocalErrorCode() throws Exception {
        // Stopping first leaves nothing at the configured port, so the request fails before any
        // reply.
        server.stop();
        Reply reply = new Reply();
        RequestManager.getInstance().getVeriCode(new GetVeriCode("13800000002", 112), reply);
        assertTrue(reply.await().error);
        // The failure arrives through onResponseError with the local NETWORK_ERROR code, which
        // isSuccess rejects.
        assertEquals(HttpCode.NETWORK_ERROR, (int) reply.code);
        assertFalse(HttpCode.isSuccess(reply.code));
    }
}
