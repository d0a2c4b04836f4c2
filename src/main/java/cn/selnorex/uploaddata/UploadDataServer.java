/*
 * Uploads locally stored sport, sleep, heart and mood records for the current user and bound
 * device to the server. Each public method first asks the server for the latest startTime it
 * already holds. A LastTimeListener then reads the local rows newer than that time, maps them to
 * upload beans and posts them in one request. Sleep is instead rebuilt into whole nights by
 * UploadDataHelper.getSleepDetailsData and filtered by night start. All uploads report to one
 * shared listener that only logs, and getTodaySleepTotalTime reuses the night building to sum
 * today's sleep minutes.
 */
package cn.selnorex.uploaddata;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTimeObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTimeObtain;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTimeObtain;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.QuerySportLastTimeObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.MoodDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.utils.BluetoothDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * [上传数据]<br/>
 *
 * @Des 先查询服务器最后一次上传的时间，再上传本地比它新的数据
 */
public class UploadDataServer {
    private static final String TAG = UploadDataServer.class.getSimpleName();

    // 服务器返回已上传数据中最晚的startTime, 没有上传过为null
    private static final String NEWER_ROWS = "userId =? and deviceId=? and startTime>?";

    /**
     * 上传结果只记日志
     */
    private static final HttpResponseListener uploadListener = new HttpResponseListener() {
        @Override
        public void onResponseSuccess(int httpCode, BaseObtainBean baseObtain) {
            AppLogger.d(TAG, "上传数据返回 " + httpCode);
        }

        @Override
        public void onResponseError(int httpCode, BasePostBean postBean, Throwable e) {
            AppLogger.d(TAG, "上传数据失败 " + httpCode);
        }
    };

    /**
     * Turns a last-time reply into an upload. On a success code the subclass reads the time from
     * its own reply type and uploads; a non-success code ends without a log, and a transport error
     * is logged.
     */
    private static abstract class LastTimeListener implements HttpResponseListener {
        @Override
        public void onResponseSuccess(int httpCode, BaseObtainBean baseObtain) {
            if (HttpCode.isSuccess(httpCode)) {
                String lastTime = getLastTime(baseObtain);
                // A null time becomes "" so that neither the where argument nor String.compareTo,
                // which throws on null, receives null.
                upload(lastTime == null ? "" : lastTime);
            }
        }

        @Override
        public void onResponseError(int httpCode, BasePostBean postBean, Throwable e) {
            AppLogger.d(TAG, "查询最后上传时间失败 " + httpCode);
        }

        abstract String getLastTime(BaseObtainBean baseObtain);

        abstract void upload(String lastTime);
    }

    /**
     * 上传运动数据
     */
    public static void procGetSportUpLoadLastTime() {
        // userId and deviceId are read once and captured, so the upload uses the same account and
        // device as the query even if they change before the reply arrives.
        final int userId = AccountConfig.getUserId();
        final String deviceId = UserBindDevice.getBindDeviceId(userId);
        RequestManager.getInstance().querySportLastTime(new QuerySportLastTime(userId, deviceId), new LastTimeListener() {
            @Override
            String getLastTime(BaseObtainBean baseObtain) {
                return ((QuerySportLastTimeObtain) baseObtain).getLastTime();
            }

            @Override
            void upload(String lastTime) {
                // Rows are sent oldest local time stamp first.
                List<SportData> sports = DataSupport.where(NEWER_ROWS, "" + userId, deviceId, lastTime).order("local_time_stamp asc").find(SportData.class);
                // With nothing newer, no request is sent.
                if (sports.isEmpty()) {
                    return;
                }
                List<UploadSport.SportDetails> details = new ArrayList<>();
                for (SportData sport : sports) {
                    details.add(new UploadSport.SportDetails(sport.getSportStep(), sport.getSportCalorie(),
                            sport.getSportDistance(), sport.getSportDuration(), sport.getStartTime(), sport.getEndTime()));
                }
                RequestManager.getInstance().uploadSport(new UploadSport(userId, deviceId, details), uploadListener);
            }
        });
    }

    /**
     * 上传睡眠数据
     */
    public static void procGetSleepUpLoadLastTime() {
        final int userId = AccountConfig.getUserId();
        final String deviceId = UserBindDevice.getBindDeviceId(userId);
        RequestManager.getInstance().querySleepLastTime(new QuerySleepLastTime(userId, deviceId), new LastTimeListener() {
            @Override
            String getLastTime(BaseObtainBean baseObtain) {
                return ((QuerySleepLastTimeObtain) baseObtain).getLastTime();
            }

            @Override
            void upload(String lastTime) {
                // Whole nights are rebuilt from every row, then only those starting after lastTime go up.
                List<SleepDataDB> sleeps = DataSupport.where("userId =? and deviceId=?", "" + userId, deviceId).order("local_time_stamp asc").find(SleepDataDB.class);
                List<UploadSleep.SleepDetails> details = new ArrayList<>();
                for (UploadSleep.SleepDetails sleep : UploadDataHelper.getSleepDetailsData(sleeps)) {
                    // Only nights whose start text sorts after lastTime are sent, so each night
                    // goes up whole. A night starting exactly at lastTime is taken as already on
                    // the server.
                    if (sleep.getStartTime().compareTo(lastTime) > 0) {
                        details.add(sleep);
                    }
                }
                if (details.isEmpty()) {
                    return;
                }
                RequestManager.getInstance().uploadSleep(new UploadSleep(userId, deviceId, details), uploadListener);
            }
        });
    }

    /**
     * 上传心率数据
     */
    public static void procGetHeartUpLoadLastTime() {
        final int userId = AccountConfig.getUserId();
        final String deviceId = UserBindDevice.getBindDeviceId(userId);
        RequestManager.getInstance().queryHeartLastTime(new QueryHeartLastTime(userId, deviceId), new LastTimeListener() {
            @Override
            String getLastTime(BaseObtainBean baseObtain) {
                return ((QueryHeartLastTimeObtain) baseObtain).getLastTime();
            }

            @Override
            void upload(String lastTime) {
                List<HeartDataDB> hearts = DataSupport.where(NEWER_ROWS, "" + userId, deviceId, lastTime).order("local_time_stamp asc").find(HeartDataDB.class);
                if (hearts.isEmpty()) {
                    return;
                }
                List<UploadHeart.HeartDetails> details = new ArrayList<>();
                for (HeartDataDB heart : hearts) {
                    details.add(new UploadHeart.HeartDetails(heart.getHeartMin(), heart.getHeartMax(), heart.getHeartAvg(),
                            heart.getStartTime(), heart.getEndTime()));
                }
                RequestManager.getInstance().uploadHeart(new UploadHeart(userId, deviceId, details), uploadListener);
            }
        });
    }

    /**
     * 上传心情疲劳度数据
     */
    public static void procGetMoodUpLoadLastTime() {
        final int userId = AccountConfig.getUserId();
        final String deviceId = UserBindDevice.getBindDeviceId(userId);
        RequestManager.getInstance().queryMoodLastTime(new QueryMoodLastTime(userId, deviceId), new LastTimeListener() {
            @Override
            String getLastTime(BaseObtainBean baseObtain) {
                return ((QueryMoodLastTimeObtain) baseObtain).getLastTime();
            }

            @Override
            void upload(String lastTime) {
                List<MoodDataDB> moods = DataSupport.where(NEWER_ROWS, "" + userId, deviceId, lastTime).order("local_time_stamp asc").find(MoodDataDB.class);
                if (moods.isEmpty()) {
                    return;
                }
                List<UploadMood.MoodDetails> details = new ArrayList<>();
                for (MoodDataDB mood : moods) {
                    details.add(new UploadMood.MoodDetails(mood.getMoodStatus(), mood.getFatigueStatus(), mood.getStartTime()));
                }
                RequestManager.getInstance().uploadMood(new UploadMood(userId, deviceId, details), uploadListener);
            }
        });
    }

    /**
     * 今天的睡眠总时长(分钟), 时间窗口同DeviceDataSaver
     */
    public static int getTodaySleepTotalTime() {
        // This is the day window: the start and end of the current local date in seconds, both
        // shifted by 3600 * (8 - dtz). For example, dtz 8 leaves them unchanged, while dtz 0 moves
        // both 28800 seconds earlier.
        Date today = new Date();
        int dtz = BluetoothDateUtil.getLocalTimeZoneValue();
        long minTime = DateUtil.getCurrentDateStartTime(today).getTime() / 1000 - 3600 * (8 - dtz);
        long maxTime = DateUtil.getCurrentDateEndTime(today).getTime() / 1000 - 3600 * (8 - dtz);
        // Filters by user only, not by device, so rows from every device of this user inside the
        // inclusive window count. getSleepDetailsData re-sorts by local time stamp, replacing the
        // sleep_id order.
        List<SleepDataDB> sleeps = DataSupport.where("userId =? and local_time_stamp>=? and local_time_stamp<=?", "" + AccountConfig.getUserId(),
                "" + minTime, "" + maxTime).order("sleep_id asc").find(SleepDataDB.class);
        int total = 0;
        // Sums deep plus light minutes of each night built from the rows inside the window. A
        // night cut by the window is measured only between its rows that fall inside it.
        for (UploadSleep.SleepDetails details : UploadDataHelper.getSleepDetailsData(sleeps)) {
            total += details.getSleepDuration();
        }
        return total;
    }
}
