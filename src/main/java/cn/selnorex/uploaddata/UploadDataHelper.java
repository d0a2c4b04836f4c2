/*
 * Builds the band commands that sync sport, sleep, heart and mood records, and turns stored
 * sleep-state rows into per-night summaries. Every command factory asks getLastTimeStamp for the
 * newest device time stamp stored for the current user and bound device. The band is then asked
 * only for later records, or for all of them when nothing is stored. Heart and mood share
 * GetHeartData, told apart by queryType, and both use HeartEndCommand. getSleepDetailsData serves
 * both the sleep upload and the daily sleep total in UploadDataServer.
 */
package cn.selnorex.uploaddata;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.MoodDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.data.GetHeartData;
import com.selnorex.bluetooth.protocol.command.data.GetSleepData;
import com.selnorex.bluetooth.protocol.command.data.GetSportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * [同步数据命令]<br/>
 *
 * @Des 生成同步运动，睡眠，心率，心情数据的命令，计算睡眠详情
 */
public class UploadDataHelper {

    // 睡眠状态: 每条记录是一个状态的开始, 持续到下一条记录
    public static final int SLEEP_TYPE_END = 0;// 起床, 结束一段睡眠
    public static final int SLEEP_TYPE_DEEP = 1;// 深睡
    public static final int SLEEP_TYPE_LIGHT = 2;// 浅睡
    public static final int SLEEP_TYPE_AWAKE = 3;// 清醒

    /**
     * 运动数据命令: 只取本地最新一条记录之后的数据. The count stays 0: the band ends its records with a
     * one-byte frame, which the parser takes as the end, since no sport count is asked for in a sync.
     */
    public static GetSportData getSportDataCommand(BaseCommand.CommandResultCallback callback) {
        // The band is asked to start after the device time stamp (time_stamp), not the local one.
        return new GetSportData(callback, 0, getLastTimeStamp(SportData.class), 0);
    }

    /**
     * 睡眠数据命令
     */
    public static GetSleepData getSleepDataCommand(BaseCommand.CommandResultCallback callback) {
        return new GetSleepData(callback, 0, getLastTimeStamp(SleepDataDB.class), 0);
    }

    /**
     * 心率数据命令(queryType 0)
     */
    public static GetHeartData getHeartDataCommand(BaseCommand.CommandResultCallback callback) {
        return new HeartEndCommand(callback, (byte) 0, getLastTimeStamp(HeartDataDB.class));
    }

    /**
     * 心情疲劳度数据命令(queryType 1)
     */
    public static GetHeartData getMoodDataCommand(BaseCommand.CommandResultCallback callback) {
        return new HeartEndCommand(callback, (byte) 1, getLastTimeStamp(MoodDataDB.class));
    }

    /**
     * Takes the band's one-byte end frame as the end of the records, as the sport and sleep
     * parsers do; with no record the list is emptied so the previous query's records are not
     * read again.
     */
    private static class HeartEndCommand extends GetHeartData {
        /**
         * This flag belongs to one command object, and each factory call builds a new object, so
         * every sync starts with it false.
         */
        private boolean received = false;

        HeartEndCommand(BaseCommand.CommandResultCallback callback, byte queryType, long timeStamp) {
            super(callback, queryType, 0, timeStamp, 0);
        }

        @Override
        public int parse80BytesArray(int len, byte[] contents) {
            if (len != 1) {
                received = true;
                return super.parse80BytesArray(len, contents);
            }
            // After any record frame the end frame changes nothing; only an end frame that arrives
            // first replaces the heart list with an empty one.
            if (!received) {
                GlobalDataManager.getInstance().setHeartDatas(new LinkedList<HeartData>());
            }
            return 0;
        }
    }

    /**
     * 本地该用户该设备最新一条记录的设备时间戳, 没有记录时为0
     */
    private static long getLastTimeStamp(Class<?> modelClass) {
        int userId = AccountConfig.getUserId();
        // Loads every row of this user and device, newest device stamp first, and uses only the
        // first one.
        List<? extends Object> list = DataSupport.where("userId =? and deviceId=?", "" + userId,
                UserBindDevice.getBindDeviceId(userId)).order("time_stamp desc").find(modelClass);
        if (list.isEmpty()) {
            return 0;
        }
        Object row = list.get(0);
        // The row's class picks the getter, so modelClass must be one of the four tables; any
        // other row falls to the MoodDataDB cast and throws ClassCastException.
        if (row instanceof SportData) {
            return ((SportData) row).getTime_stamp();
        } else if (row instanceof SleepDataDB) {
            return ((SleepDataDB) row).getTime_stamp();
        } else if (row instanceof HeartDataDB) {
            return ((HeartDataDB) row).getTime_stamp();
        }
        return ((MoodDataDB) row).getTime_stamp();
    }

    /**
     * 把睡眠状态记录按时间分成一段段睡眠, 时长单位为分钟
     */
    public static List<UploadSleep.SleepDetails> getSleepDetailsData(List<SleepDataDB> sleeps) {
        // Sorts a copy, so the caller's list keeps its order.
        List<SleepDataDB> rows = new ArrayList<>(sleeps);
        Collections.sort(rows, new Comparator<SleepDataDB>() {
            @Override
            public int compare(SleepDataDB a, SleepDataDB b) {
                return Long.compare(a.getLocal_time_stamp(), b.getLocal_time_stamp());
            }
        });
        List<UploadSleep.SleepDetails> detailsList = new ArrayList<>();
        UploadSleep.SleepDetails details = null;
        for (int i = 0; i < rows.size(); i++) {
            SleepDataDB row = rows.get(i);
            // The last row only closes a night and is never measured, since it has no next row;
            // this also keeps rows.get(i + 1) below in range. An end row with no open night, such
            // as a second end row in a row, is skipped.
            if (row.getSleep_type() == SLEEP_TYPE_END || i == rows.size() - 1) {
                if (details != null) {
                    details.setEndTime(row.getStartTime());
                    details.setTotalDuration(details.getDeepDuration() + details.getLightDuration() + details.getAwakeDuration());
                    details.setSleepDuration(details.getDeepDuration() + details.getLightDuration());
                    detailsList.add(details);
                    details = null;
                }
                continue;
            }
            // The first non-end row after a close opens a new night at that row's start time.
            if (details == null) {
                details = new UploadSleep.SleepDetails();
                details.setStartTime(row.getStartTime());
            }
            // A state lasts until the next row, and its length is the stamp gap divided by 60,
            // truncated. For example, rows at 0 deep, 1800 light, 3600 awake and 4200 end give
            // deep 30, light 30 and awake 10 with one wake, so total is 70 and sleep is 60
            // minutes.
            int minutes = (int) ((rows.get(i + 1).getLocal_time_stamp() - row.getLocal_time_stamp()) / 60);
            if (row.getSleep_type() == SLEEP_TYPE_DEEP) {
                details.setDeepDuration(details.getDeepDuration() + minutes);
            } else if (row.getSleep_type() == SLEEP_TYPE_LIGHT) {
                details.setLightDuration(details.getLightDuration() + minutes);
            } else {
                details.setAwakeDuration(details.getAwakeDuration() + minutes);
                details.setAwakeCount(details.getAwakeCount() + 1);
            }
        }
        return detailsList;
    }
}
