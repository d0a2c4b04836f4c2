/*
 * Runs a background Android service that reads sport, sleep, heart-rate and mood/fatigue records
 * from the bound wearable over Bluetooth, stores the new ones in the local LitePal database and
 * then triggers their upload. A broadcast with ACTION_DEVICE_SYNC_NOW makes beginSync queue one
 * batch of device commands. Every command reports to the shared resultCallback, whose success
 * branches convert the records held by GlobalDataManager, skip rows already stored and broadcast
 * an upload action. The same receiver catches those upload actions and hands them to
 * UploadDataServer, so data flows device, callback, database, broadcast, upload. Progress and
 * failures reach the UI as GlobalEvent codes on EventBus, and the receiver exists only between
 * onCreate and onDestroy.
 */
package cn.selnorex.uploaddata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.selnorex.l11.R;
import cn.selnorex.l11.app.AppManager;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.model.database.DeviceStatusInfo;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.BackgroundThread;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.MoodDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.bean.SportsData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.data.DeviceDisplaySportSleep;
import com.selnorex.bluetooth.protocol.command.data.GetHeartData;
import com.selnorex.bluetooth.protocol.command.data.GetSleepData;
import com.selnorex.bluetooth.protocol.command.data.GetSportData;
import com.selnorex.bluetooth.protocol.command.data.SportSleepCount;
import com.selnorex.bluetooth.protocol.command.data.SportSleepMode;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.DateTime;
import com.selnorex.bluetooth.utils.BluetoothDateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * [同步数据服务]<br/>
 *
 * @Des 同步设备的运动，睡眠，心率等数据，如果有数据立刻上传
 */
public class SyncDataService extends Service {
    private static final String TAG = SyncDataService.class.getSimpleName();

    private boolean mInit = false;// 是否初始化
    private boolean mbRegister = false;// 是否注册

    /**
     * These strings are both added to the receiver's filter and sent by sendUploadBroadcast, so
     * renaming one changes both sides; they carry only the class's simple name as a prefix, and
     * delivery is kept inside the app by setPackage rather than by the name.
     */
    public static final String ACTION_DEVICE_SYNC_NOW = "SyncDataService"
            + ".ACTION_DEVICE_SYNC_NOW";
    public static final String ACTION_UPLOAD_ALL_DATA_NOW = "SyncDataService"
            + ".ACTION_UPLOAD_ALL_DATA_NOW";
    public static final String ACTION_UPLOAD_SPORT_DATA_NOW = "SyncDataService"
            + ".ACTION_UPLOAD_SPORT_DATA_NOW";
    public static final String ACTION_UPLOAD_SLEEP_DATA_NOW = "SyncDataService"
            + ".ACTION_UPLOAD_SLEEP_DATA_NOW";
    public static final String ACTION_UPLOAD_HEART_DATA_NOW = "SyncDataService"
            + ".ACTION_UPLOAD_HEART_DATA_NOW";
    public static final String ACTION_UPLOAD_MOOD_DATA_NOW = "SyncDataService"
            + ".ACTION_UPLOAD_MOOD_DATA_NOW";
    public static boolean isSameDay = true;

    /**
     * Does nothing with the intent and returns the base Service result; all work is driven by
     * broadcasts registered in onCreate, so a repeated start adds no new behaviour.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registration happens here rather than in onStartCommand, so it runs once per instance; a
     * restart through startService creates a fresh instance whose mInit is false, so it registers
     * again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.d(TAG, "开启数据上传服务");

        init();
    }


    /**
     * 开启前台服务
     */
    private void openForegroundService() {
        // Below API 18 an empty Notification is enough to go foreground; from 18 on the
        // notification gets the app icon, and InnerService is started, which posts under the same
        // id 283 and cancels it shortly after.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(283, new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.l11icon2);
            startForeground(283, builder.build());

            //API >= 18 , 加一个InnerService给屏蔽掉
            Intent innerIntent = new Intent(this, InnerService.class);
            startService(innerIntent);
        }
    }

    /**
     * InnerService，只起到关闭通知的作用
     */
    public class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Goes foreground with its own notification under id 283, the id openForegroundService
         * uses, then 100 ms later drops foreground state, cancels id 283 through
         * NotificationManager and stops itself.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.l11icon2);
            startForeground(283, builder.build());
            // Handler() with no argument binds to the looper of the calling thread, which in
            // onCreate is the main thread, so the delayed runnable runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mManager.cancel(283);
                    stopSelf();
                }
            }, 100);

        }
    }

    /**
     * mInit keeps one instance from registering twice; registerCustomReceiver has its own
     * mbRegister guard as well, and mbRegister is the flag onDestroy checks before unregistering.
     */
    private void init() {
        if (!mInit) {
            mInit = true;
            registerCustomReceiver();
        }
    }

    /**
     * 启动数据上传服务
     */
    public static void startService(boolean isNeedRestart) {
        // Starts only when the service is not running or a restart is forced, and in both cases
        // only when AppUtil reports a bound device. Example: running, isNeedRestart true and a
        // bound device gives a stop followed by a start, so onCreate registers the receiver again;
        // with no bound device nothing starts even when forced.
        boolean isExistUploadService = AppManager.isServiceRunning(GlobalApp.getAppContext(), SyncDataService.class.getName());
        if (!isExistUploadService || isNeedRestart) {
            AppLogger.d(TAG, "数据上传服务未开启");

            //当已经绑定设备的时候 ，才启动同步数据服务
            if (AppUtil.haveBindDevice()) {
                AppLogger.d(TAG, "数据上传服务准备开启...");
                //防止这个服务已经开启，重启
                Intent intent = new Intent(GlobalApp.getAppContext(), SyncDataService.class);
                GlobalApp.getAppContext().stopService(intent);
                GlobalApp.getAppContext().startService(intent);
            } else {
                AppLogger.d(TAG, "没有绑定设备，不启动同步数据服务");
            }
        } else {
            AppLogger.d(TAG, "数据上传服务已经开启");
        }
    }

    /**
     * 停止数据上传服务
     */
    public static void stopService() {
        // Stopping runs onDestroy, which unregisters the receiver, so sync and upload broadcasts
        // sent afterwards are not handled until startService runs again.
        Intent intent = new Intent(GlobalApp.getAppContext(), SyncDataService.class);
        GlobalApp.getAppContext().stopService(intent);
    }


    /**
     * 注册广播
     */
    private void registerCustomReceiver() {
        // From API 33 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts, which matches
        // sendUploadBroadcast setting the package name.
        if (!mbRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DEVICE_SYNC_NOW);// 同步所有数据
            filter.addAction(ACTION_UPLOAD_ALL_DATA_NOW);// 上传所有数据[运动数据，睡眠，心率，心情]
            filter.addAction(ACTION_UPLOAD_SPORT_DATA_NOW);// 上传运动数据
            filter.addAction(ACTION_UPLOAD_SLEEP_DATA_NOW);// 上传睡眠数据
            filter.addAction(ACTION_UPLOAD_HEART_DATA_NOW);// 上传心率数据
            filter.addAction(ACTION_UPLOAD_MOOD_DATA_NOW);// 上传心情和疲劳度数据
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(mReceiver, filter);
            }
            mbRegister = true;
        }
    }

    /**
     * 开始同步
     */
    private void beginSync() {
        // Builds one batch, every command reporting to resultCallback, and hands it to
        // AppsBluetoothManager in one sendCommands call. This method returns at once and the
        // results arrive later through the callback. List order: bind check, battery, set clock,
        // read clock, record count, display, mode, then the four data reads.
        ArrayList<BaseCommand> syncList2Commands = new ArrayList<>();

        BindStart bindStart = new BindStart(resultCallback);
        BatteryPower batteryPower = new BatteryPower(resultCallback);
        // setDateTime builds a write command from the phone's current clock; it is queued ahead of
        // every data read.
        DateTime dateTime = setDateTime();
        DateTime dateTime_get = new DateTime(resultCallback);

        DeviceDisplaySportSleep displaySportSleep = new DeviceDisplaySportSleep(resultCallback);

        SportSleepMode sportSleepMode = new SportSleepMode(resultCallback);

        // UploadDataHelper supplies the four read commands; the heart and mood reads are both
        // GetHeartData and are told apart later only by getQueryType, 0 for heart and 1 for mood,
        // as doGetHeartSuccess shows.
        GetSportData sportData_command = UploadDataHelper.getSportDataCommand(resultCallback);

        GetSleepData sleepData_command = UploadDataHelper.getSleepDataCommand(resultCallback);

        SleepData tSleepData = new SleepData();
        Log.i(TAG, "getSleepData = " + sleepData_command.toString());
        Log.i(TAG, "sleepData = " + tSleepData.sleep_time_stamp);

        GetHeartData heartData_command = UploadDataHelper.getHeartDataCommand(resultCallback);
        GetHeartData getMoodData_command = UploadDataHelper.getMoodDataCommand(resultCallback);

        // Created with the current time in milliseconds; on success resultCallback only logs it,
        // so nothing is stored from this command.
        SportSleepCount sportSleepCount = new SportSleepCount(resultCallback, (byte) 1, new Date().getTime());


        // The same flag value is set on all four data reads before they are queued, so each read
        // in the batch carries the same setting.
        sportData_command.setNeedChangeTime(false);

        sleepData_command.setNeedChangeTime(false);

        heartData_command.setNeedChangeTime(false);

        getMoodData_command.setNeedChangeTime(false);


        // BindStart is queued first, so the user-ID check in onSuccess comes before any records
        // are stored.
        syncList2Commands.add(bindStart);
        syncList2Commands.add(batteryPower);
        syncList2Commands.add(dateTime);
        syncList2Commands.add(dateTime_get);
        syncList2Commands.add(sportSleepCount);
        syncList2Commands.add(displaySportSleep);

        syncList2Commands.add(sportSleepMode);
        // The list is handed over in one call, so its order is the order the callbacks arrive in.
        syncList2Commands.add(sportData_command);
        syncList2Commands.add(sleepData_command);
        syncList2Commands.add(heartData_command);
        syncList2Commands.add(getMoodData_command);

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommands(syncList2Commands);


    }


    /**
     * 设置时间
     */
    private DateTime setDateTime() {
        // Calendar months are 0-based, so MONTH is shifted by one: a March reading of 2 is sent as
        // 3. HOUR_OF_DAY gives 0 to 23 rather than 12-hour values.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        AppLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(c.getTime()));
        DateTime dateTime = new DateTime(resultCallback, 7, c.get(Calendar.YEAR),
                (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));


        return dateTime;
    }


    /**
     * 处理同步设备的运动数据成功
     */
    private void doGetSportSuccess() {
        // Takes its input from GlobalDataManager's shared list, not from the command passed to
        // onSuccess. A null list skips storing, but the sport upload broadcast is still sent.
        AppLogger.d(TAG, "获取设备运动数据成功");
        if (GlobalDataManager.getInstance().getSportsDatas() != null) {
            HTagUtils.w("获取到的运动数据的条数为 " + GlobalDataManager.getInstance().getSportsDatas().size());
            for (SportsData sportsData : GlobalDataManager.getInstance().getSportsDatas()) {
                SportData sportData = new SportData();
                sportData.setSportStep(sportsData.sport_steps);
                sportData.setSportCalorie(sportsData.sport_cal);
                sportData.setSportDistance(sportsData.sport_distance);
                sportData.setSportDuration(sportsData.sport_timeTotal);
                // Device timestamps are in seconds; multiplying by 1000L makes a long millisecond
                // value, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms, which would not fit in
                // an int. Start and end come from the same local timestamp, so they are equal.
                sportData.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(sportsData.sport_local_time_stamp * 1000L)));
                sportData.setEndTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(sportsData.sport_local_time_stamp * 1000L)));
                sportData.setLocal_time_stamp(sportsData.sport_local_time_stamp);
                sportData.setTime_stamp(sportsData.sport_time_stamp);
                sportData.setUserId(AccountConfig.getUserId());

                // The bound device ID is looked up from the current account's user ID once for
                // each record.
                String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
                sportData.setDeviceId(deviceId);
                AppLogger.d(TAG, "设备运动数据记录=" + sportData.toString());
                HTagUtils.w("详细的运动记录： " + sportData.toString());
                //步数数据存储本地
                if (DataSupport.where("local_time_stamp=? and userId =? and deviceId=?", "" + sportData.getLocal_time_stamp(), "" + sportData.getUserId(), sportData.getDeviceId()).find(SportData.class).size() > 0) {
                    AppLogger.d(TAG, "该记录已经存在本地数据库");
                    HTagUtils.d("本地已经有该运动记录了");
                } else {
                    sportData.save();
                    HTagUtils.d("本地没有该运动记录了，进行保存");
                }
            }

        }

        // Sent after the loop even when nothing new was saved; the broadcast comes back to
        // mReceiver, which calls UploadDataServer.procGetSportUpLoadLastTime.
        sendUploadBroadcast(ACTION_UPLOAD_SPORT_DATA_NOW);//通知同步运动数据

    }

    /**
     * 将date转成yyyy-MM-dd 字符串
     */
    public static String dateToSec1(Date date) {
        // Uses the device's default locale; month and day are zero-padded, so the 5th day of month
        // 3 ends in -03-05.
        return dateToStr(date, "yyyy-MM-dd");
    }

    public static String dateToStr(Date datetime, String fmt) {
        // A new SimpleDateFormat is made per call; that class keeps state while formatting, so
        // concurrent calls never share one instance.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
        return sdf.format(datetime);
    }


    /**
     * 处理获取设备睡眠数据成功
     */
    private void doGetSleepSuccess() {
        // Same flow as the sport handler: reads GlobalDataManager's sleep list, stores rows not
        // yet present and always ends with the sleep upload broadcast.
        AppLogger.d(TAG, "获取设备睡眠数据成功");

        HTagUtils.d("成功获取到设备端的睡眠数据");

        if (GlobalDataManager.getInstance().getSleepDatas() != null) {
            HTagUtils.w("设备端睡眠数据条数为 " + GlobalDataManager.getInstance().getSleepDatas().size());

            for (SleepData sleepData : GlobalDataManager.getInstance().getSleepDatas()) {
                SleepDataDB sleepDataDB = new SleepDataDB();
                sleepDataDB.setTime_stamp(sleepData.sleep_time_stamp);
                sleepDataDB.setLocal_time_stamp(sleepData.sleep_local_time_stamp);
                sleepDataDB.setSleep_type(sleepData.sleep_type);

                sleepDataDB.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(sleepData.sleep_local_time_stamp * 1000L)));
                sleepDataDB.setEndTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(sleepData.sleep_local_time_stamp * 1000L)));

                sleepDataDB.setSleep_id(sleepData.sleep_id);
                sleepDataDB.setUserId(AccountConfig.getUserId());
                String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
                sleepDataDB.setDeviceId(deviceId);
                //睡眠数据存储本地
                HTagUtils.w("详细的睡眠记录： " + sleepDataDB.toString());


                // Unlike the sport and heart keys, this one also includes sleep_type, so two
                // records with the same local timestamp but different types are both stored;
                // sleep_type becomes a string through + "".
                if (DataSupport.where("local_time_stamp=? and userId =? and deviceId=? and sleep_type=?", "" + sleepDataDB.getLocal_time_stamp(), "" + sleepDataDB.getUserId(), sleepDataDB.getDeviceId(), sleepDataDB.getSleep_type() + "").find(SleepDataDB.class).size() > 0) {
                    HTagUtils.d("本地已经有该睡眠记录了");
                } else {
                    HTagUtils.d("本地没有该睡眠记录了，进行保存");
                    sleepDataDB.save();
                }
            }

        }
        // resultCallback computes today's sleep total only after this method returns, so the rows
        // saved here are already in the database when it runs.
        sendUploadBroadcast(ACTION_UPLOAD_SLEEP_DATA_NOW);//通知同步睡眠数据

    }

    /**
     * 处理获取设备心率或心情数据成功
     */
    private void doGetHeartSuccess(BaseCommand baseCommand) {

        // One handler serves both GetHeartData commands. getQueryType picks the branch and each
        // record's type must match it, so query 0 keeps only type-0 heart records and query 1 only
        // type-1 mood/fatigue records. Any other query type stores nothing and sends no broadcast.
        // The casts hold because resultCallback calls this only for GetHeartData.
        if (GlobalDataManager.getInstance().getHeartDatas() != null) {
            for (HeartData heartData : GlobalDataManager.getInstance().getHeartDatas()) {

                if (((GetHeartData) baseCommand).getQueryType() == 0) {// 心率
                    if (heartData.type == 0) {// 心率
                        int realTimeHeartRate = heartData.heartRate_value;
                        HeartDataDB heartDataDB = new HeartDataDB();
                        // A device heart record carries one value, so min, max and average are all
                        // set to it; a reading of 72 is stored as 72, 72 and 72.
                        heartDataDB.setHeartMin(realTimeHeartRate);
                        heartDataDB.setHeartMax(realTimeHeartRate);
                        heartDataDB.setHeartAvg(realTimeHeartRate);
                        heartDataDB.setTime_stamp(heartData.time_stamp);
                        heartDataDB.setLocal_time_stamp(heartData.local_time_stamp);
                        heartDataDB.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(heartData.local_time_stamp * 1000L)));
                        heartDataDB.setEndTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(heartData.local_time_stamp * 1000L)));

                        heartDataDB.setUserId(AccountConfig.getUserId());
                        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
                        heartDataDB.setDeviceId(deviceId);
                        //心率数据存储本地
                        if (DataSupport.where("local_time_stamp=? and userId =? and deviceId=?", "" + heartDataDB.getLocal_time_stamp(), "" + heartDataDB.getUserId(), heartDataDB.getDeviceId()).find(HeartDataDB.class).size() <= 0) {
                            heartDataDB.save();
                        }
                    }
                } else if (((GetHeartData) baseCommand).getQueryType() == 1) {// 心情疲劳
                    // 获取到设备的心情，疲劳数据
                    if (heartData.type == 1) {// 心情疲劳
                        int moodValue = heartData.mood_value;// 心情
                        int fatigueValue = heartData.tired_value;// 疲劳度
                        MoodDataDB moodDataDB = new MoodDataDB();
                        moodDataDB.setMoodStatus(moodValue);
                        moodDataDB.setFatigueStatus(fatigueValue);
                        moodDataDB.setTime_stamp(heartData.time_stamp);
                        moodDataDB.setLocal_time_stamp(heartData.local_time_stamp);
                        // Mood rows get only a start time; no end time is set, unlike heart, sport
                        // and sleep rows.
                        moodDataDB.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(heartData.local_time_stamp * 1000L)));
                        moodDataDB.setUserId(AccountConfig.getUserId());
                        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
                        moodDataDB.setDeviceId(deviceId);

                        //心情数据存储本地
                        if (DataSupport.where("local_time_stamp=? and userId =? and deviceId=?", "" + moodDataDB.getLocal_time_stamp(), "" + moodDataDB.getUserId(), moodDataDB.getDeviceId()).find(MoodDataDB.class).size() <= 0) {
                            moodDataDB.save();
                        }
                    }
                }
            }
        }

        // Broadcasts come after the storing loop, so UploadDataServer runs after the new rows are
        // saved; the mood path also posts event 1003.
        if (((GetHeartData) baseCommand).getQueryType() == 0) {// 心率
            AppLogger.d(TAG, "获取设备心率数据成功");
            sendUploadBroadcast(ACTION_UPLOAD_HEART_DATA_NOW);//通知同步心率数据
        } else if (((GetHeartData) baseCommand).getQueryType() == 1) {// 心情疲劳
            AppLogger.d(TAG, "获取设备心情疲劳度数据成功");
            sendUploadBroadcast(ACTION_UPLOAD_MOOD_DATA_NOW);//通知同步心情疲劳度数据
            sendMessage(1003);
        }

    }

    /**
     * 蓝牙回调
     */
    private BaseCommand.CommandResultCallback resultCallback = new BaseCommand.CommandResultCallback() {

        // Dispatches on the command's class with instanceof; commands with no branch here
        // (battery, both DateTime commands, display) trigger nothing on success.
        @Override
        public void onSuccess(BaseCommand command) {

            if (command instanceof BindStart) {
                // The user ID reported by the device is compared with the logged-in account; a
                // mismatch posts event 1007, and nothing here stops the rest of the batch.
                long userid = GlobalVarManager.getInstance().getUserUID();
                if (userid != AccountConfig.getUserId()) {
                    sendMessage(1007);
                }

            } else if (command instanceof SportSleepMode) {
                Log.i("111111111111111111111", "刷新消息");
                sendMessage(1002);// 更新界面圆环

            } else if (command instanceof GetSportData) {// 获取设备运动数据成功
                Log.i("111111111111111111111", "得到运动成功");
                doGetSportSuccess();


            } else if (command instanceof GetSleepData) {// 获取设备睡眠数据成功
                Log.i("111111111111111111111", "得到睡眠成功");

                HTagUtils.d("得到睡眠数据");
                doGetSleepSuccess();

                // Today's sleep total is pushed to GlobalVarManager, DeviceStatusInfo and the UI
                // as event 1002 with the value; an exception anywhere in this block is caught and
                // ignored, so event 1003 below is still posted.
                try {
                    int sleepTime = UploadDataServer.getTodaySleepTotalTime();
                    GlobalVarManager.getInstance().setDeviceDisplaySleep(sleepTime);
                    Log.d(TAG, "onSuccess: sleepTime" + sleepTime);
                    DeviceStatusInfo.updateTotalSleepTime(sleepTime);
                    sendMessage(1002, sleepTime);// 更新界面圆环
                } catch (Exception ex) {

                }
                sendMessage(1003);// 完成同步睡眠
            } else if (command instanceof GetHeartData) {// 获取设备心情或心率数据成功
                // 1003 is posted before the records are stored; for the mood query
                // doGetHeartSuccess posts 1003 once more.
                sendMessage(1003);
                doGetHeartSuccess(command);
            } else if (command instanceof SportSleepCount) {
                HTagUtils.e("获取到运动睡眠条数");
            }
        }

        @Override
        public void onFail(BaseCommand command) {
            // Any failing command calls killCommandRunnable on the manager and posts 1001; no
            // retry is scheduled here, so another sync needs a new ACTION_DEVICE_SYNC_NOW
            // broadcast.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
            sendMessage(1001);// 同步失败
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checking mbRegister first avoids the IllegalArgumentException that unregisterReceiver throws
     * for a receiver that was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.d(TAG, "关闭数据上传服务");

        if (mbRegister) {
            this.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 接收各种广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, since the receiver was registered without a Handler. Only
            // ACTION_DEVICE_SYNC_NOW talks to the device; the other actions hand local data to
            // UploadDataServer, and the all-data action runs sport, sleep, heart and mood in that
            // order.
            String action = intent.getAction();
            if (action.equals(ACTION_UPLOAD_ALL_DATA_NOW)) {// 上传所有数据
                AppLogger.d(TAG, "接到上传所有数据通知");
                UploadDataServer.procGetSportUpLoadLastTime();
                UploadDataServer.procGetSleepUpLoadLastTime();
                UploadDataServer.procGetHeartUpLoadLastTime();
                UploadDataServer.procGetMoodUpLoadLastTime();


            } else if (action.equals(ACTION_UPLOAD_SPORT_DATA_NOW)) {// 上传运动数据
                AppLogger.d(TAG, "接到上传运动数据通知");
                UploadDataServer.procGetSportUpLoadLastTime();

            } else if (action.equals(ACTION_UPLOAD_SLEEP_DATA_NOW)) {// 上传睡眠数据
                AppLogger.d(TAG, "接到上传睡眠通知");
                HTagUtils.d("准备上传睡眠数据");
                UploadDataServer.procGetSleepUpLoadLastTime();

            } else if (action.equals(ACTION_UPLOAD_HEART_DATA_NOW)) {// 上传心率数据
                AppLogger.d(TAG, "接到上传心率数据通知");
                UploadDataServer.procGetHeartUpLoadLastTime();

            } else if (action.equals(ACTION_UPLOAD_MOOD_DATA_NOW)) {// 上传心情数据
                AppLogger.d(TAG, "接到上传心情数据通知");
                UploadDataServer.procGetMoodUpLoadLastTime();

            } else if (action.equals(ACTION_DEVICE_SYNC_NOW)) {// 同步所有数据
                AppLogger.d(TAG, "接到同步数据通知");
                beginSync();

            }
        }
    };

    /**
     * 发送各种广播
     */
    public static void sendUploadBroadcast(final String action) {
        // Static so other classes can request an upload; the intent is sent from BackgroundThread
        // instead of the caller's thread, and setPackage keeps delivery inside the app. If the
        // service is not running, no receiver is registered to handle it.
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(action);
                intent.setPackage(GlobalApp.getAppContext().getPackageName());
                GlobalApp.getAppContext().sendBroadcast(intent);
            }
        });
    }

    // 发送事件
    private void sendMessage(int code) {
        // Posts a GlobalEvent carrying only the code on the default EventBus; subscribers
        // elsewhere react to the codes used above, such as 1001, 1002, 1003 and 1007.
        GlobalEvent events = new GlobalEvent();
        events.setCode(code);
        EventBus.getDefault().post(events);
    }

    // 发送事件
    private void sendMessage(int code, Object object) {
        // Same as above but with a payload; the sleep branch uses it to send today's total sleep
        // time with code 1002.
        EventBus.getDefault().post(new GlobalEvent(1, code, "EventBus Message", object));
    }

}
