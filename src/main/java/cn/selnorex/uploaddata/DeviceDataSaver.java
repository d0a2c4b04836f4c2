/*
 * Builds week or month summaries of sport and sleep records stored locally through LitePal for the
 * current account. For each day, a private helper turns the date into start and end seconds,
 * shifts both by the same time-zone offset, and queries rows whose local_time_stamp falls inside.
 * Sport rows are summed into one CountSportDetail per day; sleep rows pass through
 * UploadDataHelper.getSleepDetailsData and become CountSleepDetail entries. The public methods
 * walk up to 7 or 31 days from the start date, stop once past the end date, and label each day's
 * entries.
 */
package cn.selnorex.uploaddata;

import android.content.Context;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.sleep.CountSleepDetail;
import cn.selnorex.netlib.bean.sleep.CountSleepObtain;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.utils.BluetoothDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class DeviceDataSaver {
    private static final String TAG = DeviceDataSaver.class.getSimpleName();

    /**
     * 读取本地某天的活动总数据
     */
    private static CountSportDetail getLocalDbCountSportDetail(Date currentDate) {
        UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        long mMinTime, mMaxTime;
        // Dividing by 1000 gives seconds for comparison with local_time_stamp; both bounds are
        // inclusive in the query below.
        mMinTime = DateUtil.getCurrentDateStartTime(currentDate).getTime() / 1000;
        mMaxTime = DateUtil.getCurrentDateEndTime(currentDate).getTime() / 1000;
        int dtz = BluetoothDateUtil.getLocalTimeZoneValue();
        // The shift is 3600 × (8 − dtz) seconds: with dtz 8 nothing moves, with dtz 0 both bounds
        // move back 28800 seconds, and with dtz −5 they move back 46800.
        mMinTime -= 3600 * (8 - dtz);
        mMaxTime -= 3600 * (8 - dtz);
        List<SportData> sportDatas = DataSupport.where("userId =? and local_time_stamp>=? and local_time_stamp<=? ", "" + AccountConfig.getUserId(), "" + mMinTime, "" + mMaxTime).find(SportData.class);

        CountSportDetail sportDetail = new CountSportDetail();
        // Step, calorie, distance and duration are summed over every matching row; with no rows
        // the detail keeps the values a new CountSportDetail starts with.
        for (int i = 0; i < sportDatas.size(); i++) {
            SportData countsportData = sportDatas.get(i);
            sportDetail.setStep(sportDetail.getStep() + countsportData.getSportStep());
            sportDetail.setCalorie(sportDetail.getCalorie() + countsportData.getSportCalorie());
            sportDetail.setDistance(sportDetail.getDistance() + countsportData.getSportDistance());
            sportDetail.setDuration(sportDetail.getDuration() + countsportData.getSportDuration());
        }
        return sportDetail;
    }

    public static CountSportObtain getLocalDbCountSportObtain(Date minDate, Date maxDate, int timeType) {
        // Covers the days from minDate to maxDate, at most 7 (timeType 2) or 31 (timeType 3); any
        // other timeType gives empty details and zero totals.
        CountSportObtain countSportObtain = new CountSportObtain();
        List<CountSportDetail> sports = new ArrayList<>();
        int finalCount = 0;
        float total_step = 0, total_calorie = 0, total_distance = 0;
        // 2: 周, 3: 月
        switch (timeType) {
            case 2:
                finalCount = 7;
                break;
            case 3:
                finalCount = 31;
                break;
        }
        // Day i is minDate plus i days; e.g. with maxDate two days after minDate, only i = 0, 1
        // and 2 are read even for a week.
        for (int i = 0; i < finalCount; i++) {
            Date nextday = DateUtil.getNextDay(minDate, i);
            if (nextday.after(maxDate)) {
                break;
            }
            CountSportDetail sport = getLocalDbCountSportDetail(nextday);
            // Days with no steps are left out of both the details and the totals, so the list can
            // be shorter than the range; unitFormat holds the 1-based day offset, so a gap shows
            // as a skipped number.
            if (sport.getStep() > 0) {
                if (timeType == 2) {
                    sport.setUnitFormat(i + 1);
                } else {
                    sport.setUnitFormat(i + 1);
                }
                total_step += sport.getStep();
                total_calorie += sport.getCalorie();
                total_distance += sport.getDistance();
                sports.add(sport);
            }
        }
        countSportObtain.setTotalStep(total_step);
        countSportObtain.setTotalCalorie(total_calorie);
        countSportObtain.setTotalDistance(total_distance);
        countSportObtain.setDetails(sports);
        return countSportObtain;
    }

    /**
     * 读取本地某天的睡眠数据
     */
    private static List<CountSleepDetail> getLocalDbCountSleepDetail(Date currentDate) {
        List<CountSleepDetail> countSleepDetailList = new ArrayList<>();
        UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        long mMinTime, mMaxTime;
        mMinTime = DateUtil.getCurrentDateStartTime(currentDate).getTime() / 1000;
        mMaxTime = DateUtil.getCurrentDateEndTime(currentDate).getTime() / 1000;
        int dtz = BluetoothDateUtil.getLocalTimeZoneValue();
        mMinTime -= 3600 * (8 - dtz);
        mMaxTime -= 3600 * (8 - dtz);
        float awakeCount = 0.0f;
        float awakeDuration = 0.0f;
        float deepDuration = 0.0f;
        float lightDuration = 0.0f;
        float totalDuration = 0.0f;
        float sleepDuration = 0.0f;
        List<SleepDataDB> sleeps = DataSupport.where("userId =? and local_time_stamp>=? and local_time_stamp<=?", "" + AccountConfig.getUserId(), "" + mMinTime + "", "" + mMaxTime + "").order("sleep_id asc").find(SleepDataDB.class);
        List<UploadSleep.SleepDetails> sleepDetailsData = UploadDataHelper.getSleepDetailsData(sleeps);
        // Each entry holds running totals rather than that entry's own values: awake counts of 1
        // and 2 in two details give entries holding 1 and 3.
        for (int i = 0; i < sleepDetailsData.size(); i++) {
            CountSleepDetail countSleepDetail = new CountSleepDetail();
            awakeCount += sleepDetailsData.get(i).getAwakeCount();
            countSleepDetail.setAwakeCount(awakeCount);
            awakeDuration += sleepDetailsData.get(i).getAwakeDuration();
            countSleepDetail.setAwakeDuration(awakeDuration);
            deepDuration += sleepDetailsData.get(i).getDeepDuration();
            countSleepDetail.setDeepDuration(deepDuration);
            lightDuration += sleepDetailsData.get(i).getLightDuration();
            countSleepDetail.setLightDuration(lightDuration);
            totalDuration += sleepDetailsData.get(i).getTotalDuration();
            countSleepDetail.setTotalDuration(totalDuration);
            sleepDuration += sleepDetailsData.get(i).getSleepDuration();
            countSleepDetail.setSleepDuration(sleepDuration);
            countSleepDetailList.add(countSleepDetail);
        }
        return countSleepDetailList;
    }
    //计算一周或一个月的睡眠数据
    public static CountSleepObtain getLocalDbCountSleepObtain(Context context, Date min, Date max, int timeType) {
        // Covers the days from min to max, at most 7 (timeType 2) or 31 (timeType 3); any other
        // timeType gives an empty list.
        CountSleepObtain countSleepObtain = new CountSleepObtain();
        List<CountSleepDetail> sleepResults = new ArrayList<>();
        int finalCount = 0;
        // 2: 周, 3: 月
        switch (timeType) {
            case 2:
                finalCount = 7;
                break;
            case 3:
                finalCount = 31;
                break;
        }
        for (int i = 0; i < finalCount; i++) {
            Date nextday = DateUtil.getNextDay(min, i);
            if (nextday.after(max)) {
                break;
            }
            List<CountSleepDetail> countSleepDetail = getLocalDbCountSleepDetail(nextday);
            if (timeType == 2) {
                // week_english is indexed by the day offset i, so labels assume min is the day the
                // array starts with, and the array needs at least 7 entries for i up to 6.
                String[] weeks = context.getResources().getStringArray(R.array.week_english);
                for (int j = 0; j < countSleepDetail.size(); j++) {
                    countSleepDetail.get(j).setUnitFormat(weeks[i]);
                    sleepResults.add(countSleepDetail.get(j));
                }
            } else {
                for (int j = 0; j < countSleepDetail.size(); j++) {
                    // For a month, each entry is labelled with the 1-based day offset as text,
                    // e.g. the third day read gives "3".
                    countSleepDetail.get(j).setUnitFormat("" + (i + 1));
                    sleepResults.add(countSleepDetail.get(j));

                }
            }
            // The same list is set again on each day, so the result points at the accumulated
            // list; setSleeps is not reached when no day is read.
            countSleepObtain.setSleeps(sleepResults);
        }
        return countSleepObtain;
    }

    /**
     * 如果数据的时间超过了当前时间，返回false
     */
    private static boolean filterData(long time) {
        // Compares a time in seconds with now, so a time equal to the current second still passes.
        long currTime = new Date().getTime() / 1000;
        if (time <= currTime) {
            return true;
        } else {
            return false;
        }
    }

    private static void sendMessage(int what, Object data) {
        // Wraps data in a GlobalEvent with type 1 and the given what code, and posts it on the
        // default EventBus to whichever subscribers are registered.
        GlobalEvent event = new GlobalEvent(1, what, "EventBus Message", data);
        EventBus.getDefault().post(event);
    }
}
