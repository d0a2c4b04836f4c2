/*
 * Declares the server calls as a Retrofit interface, where each method posts its request bean as
 * the @Body, serialized by the converter set on the Retrofit instance, and returns an RxJava 1
 * Observable of the matching response bean. Every method is named beginTrans, so the compiler
 * picks the endpoint from the static type of the argument, and two methods may not share a
 * parameter type. Relative paths resolve against the Retrofit base URL, while the last five use
 * absolute URLs that replace it. Retrofit's Rx adapter yields cold Observables, so nothing is sent
 * until a subscriber attaches.
 */
package cn.selnorex.netlib.retrofit_okhttp;

import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.AccountEditObtain;
import cn.selnorex.netlib.bean.account.AccountQuery;
import cn.selnorex.netlib.bean.account.AccountQueryObtain;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.account.ChangePasswordObtain;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.account.ForgetPasswordObtain;
import cn.selnorex.netlib.bean.account.GetPairDevice;
import cn.selnorex.netlib.bean.account.GetPairDeviceObtain;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.GetVeriCodeObtain;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.QueryProductVersionObtain;
import cn.selnorex.netlib.bean.device.UnPairDevice;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.HandlerFriendObtain;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.InviteFriendObtain;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.LeaderBoardHisObtain;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.PendingFriendObtain;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.bean.friends.UpdateIconUrlObtain;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTimeObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.heartRate.UploadHeartObtain;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.CreateDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardObtain;
import cn.selnorex.netlib.bean.mood.MoodFatigue;
import cn.selnorex.netlib.bean.mood.MoodFatigueObtain;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTimeObtain;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.mood.UploadMoodObtain;
import cn.selnorex.netlib.bean.phoneMode.CheckPhoneMode;
import cn.selnorex.netlib.bean.phoneMode.CheckPhoneObtain;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneModeObtain;
import cn.selnorex.netlib.bean.sleep.CountSleepData;
import cn.selnorex.netlib.bean.sleep.CountSleepObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleep;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTimeObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleepObtain;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sleep.UploadSleepObtain;
import cn.selnorex.netlib.bean.sport.CountSportData;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.QuerySportLastTimeObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.bean.sport.UploadSportObtain;
import cn.selnorex.netlib.bean.token.TokenRetrieve;
import cn.selnorex.netlib.bean.token.TokenRetrieveObtain;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit builds the implementation from these annotations through Retrofit.create, and the
 * rx.Observable return types need an RxJava 1 call adapter on that instance. Pair and unpair
 * answer with only BaseObtainBean, so their results carry just the base fields, and the device
 * list itself comes back from queryBindDevice in GetPairDeviceObtain.details.
 */
public interface UrlService {
//注册
@POST("account/register")
Observable<RegisterObtain> beginTrans(@Body Register register);

//登陆
@POST("account/login")
Observable<LoginObtain> beginTrans(@Body Login login);

//获取验证码
@POST("account/getVeriCode")
Observable<GetVeriCodeObtain> beginTrans(@Body GetVeriCode getVeriCode);

//查询版本信息
@POST("device/queryProductVersion")
Observable<QueryProductVersionObtain> beginTrans(@Body QueryProductVersion queryProductVersion);

//忘记密码
@POST("account/forgetPassword")
Observable<ForgetPasswordObtain> beginTrans(@Body ForgetPassword forgetPassword);


//修改密码
@POST("account/modifyPassword")
Observable<ChangePasswordObtain> beginTrans(@Body ChangePassword changePassword);

//查询得分
@POST("account/query")
Observable<AccountQueryObtain> beginTrans(@Body AccountQuery accountQuery);

//修改个人信息
@POST("account/edit")
Observable<AccountEditObtain> beginTrans(@Body AccountEdit accountEdit);

//获取手环列表
@POST("device/queryBindDevice")
Observable<GetPairDeviceObtain> beginTrans(@Body GetPairDevice getPairDeviceList);

//设备配对
@POST("device/pair")
Observable<BaseObtainBean> beginTrans(@Body PairDevice pairDevice);

//取消配对
@POST("device/unpair")
Observable<BaseObtainBean> beginTrans(@Body UnPairDevice unPairDevice);


//上传运动数据
@POST("sport/uploadSport")
Observable<UploadSportObtain> beginTrans(@Body UploadSport uploadSport);

//查询最后一次上传的时间
@POST("sport/queryUploadSportTime")
Observable<QuerySportLastTimeObtain> beginTrans(@Body QuerySportLastTime querySportLastTime);

//上传睡眠数据
@POST("sleep/uploadSleep")
Observable<UploadSleepObtain> beginTrans(@Body UploadSleep uploadSleep);

//查询最后一次上传的时间
@POST("sleep/querySleepTime")
Observable<QuerySleepLastTimeObtain> beginTrans(@Body QuerySleepLastTime querySleepLastTime);

//上传心率数据
@POST("heartrate/uploadHeartRate")
Observable<UploadHeartObtain> beginTrans(@Body UploadHeart uploadHeart);

//查询最后一次上传的时间
@POST("heartrate/queryUploadHeartTime")
Observable<QueryHeartLastTimeObtain> beginTrans(@Body QueryHeartLastTime queryHeartLastTime);


//上传情绪疲劳度数据
@POST("moodFatigue/uploadMoodFatigue")
Observable<UploadMoodObtain> beginTrans(@Body UploadMood uploadMood);

//查询最后一次上传的时间
@POST("moodFatigue/queryUploadMoodTime")
Observable<QueryMoodLastTimeObtain> beginTrans(@Body QueryMoodLastTime queryMoodLastTime);

//创建一个群排名ID
@POST("leaderBoard/createDD")
Observable<CreateDDIDObtain> beginTrans(@Body CreateDDID createDD);

//加入排行榜群组
@POST("leaderBoard/joinFriend")
Observable<InviteFriendObtain> beginTrans(@Body InviteFriend friendRequests);

//更新排行榜成绩
@POST("leaderBoard/queryJoin")
Observable<QueryJoinObtain> beginTrans(@Body QueryJoin queryFriends);

//获取排行榜排名成绩
@POST("leaderBoard/queryLeaderBoard")
Observable<QueryLeaderBoardObtain> beginTrans(@Body QueryLeaderBoard queryLeaderBoard);

//同意/拒绝
@POST("leaderBoard/handlerFriend")
Observable<HandlerFriendObtain> beginTrans(@Body HandlerFriend handlerFriend);

//好友申请处理状态
@POST("leaderBoard/getPendingFriend")
Observable<PendingFriendObtain> beginTrans(@Body PendingFriend pendingFriend);

/**
 * Relative path, so the host comes from the base URL given to Retrofit, and the reply is parsed
 * into LeaderBoardHisObtain.
 */
@POST("leaderBoard/queryLeaderBoardHis")
Observable<LeaderBoardHisObtain> beginTrans(@Body LeaderBoardHis leaderBoardHis);

/**
 * The parameter is named accountMd5, but the overload is chosen by its type, TokenRetrieve.
 */
@POST("security/tokenRetrieve")
Observable<TokenRetrieveObtain> beginTrans(@Body TokenRetrieve accountMd5);

@POST("account/uploadIcon")
Observable<UpLoadIconObtain> beginTrans(@Body UpLoadIcon upLoadIcon);

/**
 * Posts an icon update under the leaderBoard path, separate from the account icon upload above.
 * The two calls differ only in their request and response types.
 */
@POST("leaderBoard/editIcon")
Observable<UpdateIconUrlObtain> beginTrans(@Body UpdateIconUrl updateIconUrl);

/**
 * Phone-mode query under the device path. CheckPhoneMode goes out and CheckPhoneObtain comes back.
 */
@POST("device/queryPhone")
Observable<CheckPhoneObtain> beginTrans(@Body CheckPhoneMode checkPhoneMode);

/**
 * Upload counterpart of the query above. Its distinct request type, UploadPhoneMode, is what lets
 * both share the beginTrans name.
 */
@POST("device/uploadPhone")
Observable<UploadPhoneModeObtain> beginTrans(@Body UploadPhoneMode uploadPhoneMode);



/**
 * Absolute URL, so Retrofit ignores the base URL for this call and posts to this host directly.
 * Changing the base URL does not move it.
 */
@POST("https://api.vendor.example/heartrate/queryHeartRate")
Observable<HeartBeatObtain> beginTrans(@Body HeartBeat heartBeat);

/**
 * Also absolute, so mood data is read from the fixed host while uploadMoodFatigue and
 * queryUploadMoodTime above go through the base URL.
 */
@POST("https://api.vendor.example/moodFatigue/queryMoodFatigue")
Observable<MoodFatigueObtain> beginTrans(@Body MoodFatigue moodFatigue);

/**
 * Sleep records are read from the fixed host, but uploadSleep and querySleepTime above use the
 * base URL, so moving servers means editing both places.
 */
@POST("https://api.vendor.example/sleep/querySleep")
Observable<QuerySleepObtain> beginTrans(@Body QuerySleep querySleep);

/**
 * Sport counts come from the fixed host. Among these calls there is no absolute query for raw
 * sport records, only this count call.
 */
@POST("https://api.vendor.example/sport/countSport")
Observable<CountSportObtain> beginTrans(@Body CountSportData countSportData);

/**
 * Last fixed-host call. Any new overload must take a request type not already used above, or the
 * interface will not compile.
 */
@POST("https://api.vendor.example/sleep/countSleep")
Observable<CountSleepObtain> beginTrans(@Body CountSleepData countSleepData);
}
