/*
 * Sends every API request through one lazily built Retrofit service and reports the outcome to an
 * HttpResponseListener. Each public method asks getService for the current UrlService, gets an
 * RxJava Observable from beginTrans, and hands it to send. send runs the call on the IO scheduler
 * and delivers onNext or onError on the main thread. getService compares NetConfig.getServerUrl()
 * with the URL it last built for and rebuilds when they differ, so a changed server applies to the
 * next request. ServerInterceptor moves calls aimed at FIXED_HOST onto that same server, and
 * errorCode turns failures into HttpCode values.
 */
package cn.selnorex.netlib.retrofit_okhttp;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.account.GetPairDevice;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.UnPairDevice;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.mood.MoodFatigue;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 所有网络请求的入口。请求发往 NetConfig.getServerUrl()，服务器地址变了就重建 Retrofit；
 * UrlService 里写死 FIXED_HOST 的请求也由拦截器改发到这个地址。回调都在主线程。
 */
public class RequestManager {
    /**
     * Compared for exact equality with the request host, so other hosts, including subdomains of
     * this one, pass through unchanged.
     */
    private static final String FIXED_HOST = "api.vendor.example";

    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls share one object.
     */
    private static RequestManager instance;

    /**
     * URL the cached urlService was built with, kept so getService can tell when NetConfig's value
     * has changed.
     */
    private String serverUrl;
    private UrlService urlService;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Synchronized on the singleton so two threads that both see a changed URL do not each build a
     * client and race on the two fields. Each rebuild makes a new OkHttpClient; requests already
     * subscribed keep the old one.
     */
    private synchronized UrlService getService() {
        String url = NetConfig.getServerUrl();
        if (urlService == null || !url.equals(serverUrl)) {
            // A timeout that surfaces as SocketTimeoutException reaches the listener as
            // HttpCode.TIMEOUT through errorCode.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new ServerInterceptor())
                    .build();
            // Retrofit rejects a base URL whose path does not end in a slash; setServerUrl and the
            // default both keep that rule.
            urlService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(UrlService.class);
            // Recorded only after a successful build, so if Retrofit throws on a bad URL the next
            // call tries again.
            serverUrl = url;
        }
        return urlService;
    }

    /**
     * Moves requests for the fixed vendor host onto the configured server, keeping the path.
     */
    private static class ServerInterceptor implements Interceptor {
        /**
         * Reads NetConfig on every request, so fixed-host requests sent through a client built for
         * an older URL still go to the current server.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (FIXED_HOST.equals(request.url().host())) {
                // The leading slash is dropped so resolve treats the path as relative and keeps
                // the server's own base path. With base path /api/ and request path /v1/login, the
                // result is /api/v1/login.
                String path = request.url().encodedPath().substring(1);
                HttpUrl url = HttpUrl.get(NetConfig.getServerUrl()).resolve(path);
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * onResponseSuccess gets the code from the reply body; failures get the HTTP status of a
     * non-2xx reply or a local code from HttpCode.
     */
    private <T extends BaseObtainBean> void send(Observable<T> observable, final BasePostBean postBean, final HttpResponseListener listener) {
        // The subscription is not kept, so a request cannot be cancelled and the listener stays
        // referenced until the call ends.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    // Left empty because the result arrives in onNext; the Retrofit Observable
                    // emits one item and then completes.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // postBean goes back with every failure so the caller can identify or
                        // resend the request that failed.
                        listener.onResponseError(errorCode(e), postBean, e);
                    }

                    @Override
                    public void onNext(T obtain) {
                        // A null item is treated like a malformed reply and is not passed on as a
                        // success.
                        if (obtain == null) {
                            listener.onResponseError(HttpCode.BAD_RESPONSE, postBean, null);
                        } else {
                            // Reaching here only means the body parsed. The listener must still
                            // test the code with HttpCode.isSuccess, since server errors such as
                            // 1006 also arrive this way.
                            listener.onResponseSuccess(obtain.getCode(), obtain);
                        }
                    }
                });
    }

    /**
     * The order of checks matters. SocketTimeoutException and Gson's MalformedJsonException are
     * both IOExceptions, so testing IOException first would report them as NETWORK_ERROR.
     * HttpException carries the status of a non-2xx reply, such as 404 or 500.
     */
    private static int errorCode(Throwable e) {
        if (e instanceof HttpException) {
            return ((HttpException) e).code();
        } else if (e instanceof SocketTimeoutException) {
            return HttpCode.TIMEOUT;
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            return HttpCode.BAD_RESPONSE;
        } else if (e instanceof IOException) {
            return HttpCode.NETWORK_ERROR;
        }
        return HttpCode.UNKNOWN;
    }

    /**
     * Every public request method follows this pattern. getService is called per request so a
     * server change made between calls takes effect, and the bean goes both into the request and
     * to send for error reporting.
     */
    public void register(Register bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void login(Login bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void getVeriCode(GetVeriCode bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void forgetPassword(ForgetPassword bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void changePassword(ChangePassword bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void accountEdit(AccountEdit bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void upLoadIcon(UpLoadIcon bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void getPairDevice(GetPairDevice bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void pairDevice(PairDevice bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void unPairDevice(UnPairDevice bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void queryProductVersion(QueryProductVersion bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void uploadPhuoneMode(UploadPhoneMode bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void queryJoin(QueryJoin bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void queryLeaderBoard(QueryLeaderBoard bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void inviteFriend(InviteFriend bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void handlerFriend(HandlerFriend bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void pendingFriend(PendingFriend bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void leaderBoardHis(LeaderBoardHis bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void updateIconUrl(UpdateIconUrl bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void heartBeat(HeartBeat bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void moodFatigue(MoodFatigue bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void uploadSport(UploadSport bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void querySportLastTime(QuerySportLastTime bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void uploadSleep(UploadSleep bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void querySleepLastTime(QuerySleepLastTime bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void uploadHeart(UploadHeart bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void queryHeartLastTime(QueryHeartLastTime bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void uploadMood(UploadMood bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }

    public void queryMoodLastTime(QueryMoodLastTime bean, HttpResponseListener listener) {
        send(getService().beginTrans(bean), bean, listener);
    }
}
