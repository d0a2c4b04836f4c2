/*
 * Reads the current user's SportData rows for one day straight from LitePal and sums their
 * sportDuration into 24 hourly bars and a day total. Unlike the other sport pages it needs no
 * DeviceDataSaver summary and ignores timeType, so the date bar moves through days while the query
 * always covers one. The ring goal is the saved active-minutes goal with no default, so an unset
 * goal gives a ring target of 0.
 */
package cn.selnorex.l11.fragment.datachart;

import android.graphics.Color;
import android.view.View;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.datachart.BarChartView;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.fragment.base.BaseShowFragment;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.utils.BluetoothDateUtil;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One day of active minutes from the local sport records, as one bar per hour.
 */
public class SportTimeShowFragment extends BaseShowFragment {
    private BarChartView barChartView;

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        baseFragBottomView.setCircleSmallViewIcon(R.mipmap.ic_goal_sport);
        baseFragBottomView.setCircleSmallViewDrawColor(Color.parseColor("#00A0E9"));
        baseFragBottomView.setTvDescript(getString(R.string.chart_sport_time_descript));
        barChartView = new BarChartView(activity);
        baseFragBottomView.addToTopView(barChartView);
    }

    public void setSelected() {
        if (baseFragBottomView != null) {
            baseFragBottomView.setDoOn(4);
        }
    }

    @Override
    protected void loadData(Date date) {
        if (isFuturePeriod(date)) {
            return;
        }
        super.loadData(date);
        // Same day window as DeviceDataSaver: record stamps are the band's wall clock read as GMT+8.
        int dtz = BluetoothDateUtil.getLocalTimeZoneValue();
        // Both bounds move by 8 minus the phone's zone in hours; for dtz 2 that is 6 hours, 21600
        // seconds earlier, and for dtz 8 there is no shift.
        long minTime = DateUtil.getCurrentDateStartTime(date).getTime() / 1000 - 3600 * (8 - dtz);
        long maxTime = DateUtil.getCurrentDateEndTime(date).getTime() / 1000 - 3600 * (8 - dtz);
        // The user id and the two bounds are passed as query arguments in string form.
        List<SportData> sportDatas = DataSupport.where("userId =? and local_time_stamp>=? and local_time_stamp<=? ", "" + AccountConfig.getUserId(), "" + minTime, "" + maxTime).find(SportData.class);
        float[][] values = new float[24][1];
        String[] labels = new String[24];
        int total = 0;
        for (int i = 0; i < 24; i++) {
            labels[i] = "" + i;
        }
        for (SportData sportData : sportDatas) {
            // The hour bar is the seconds past minTime divided by 3600, e.g. a stamp 7300 seconds
            // after minTime goes to bar 2.
            values[(int) ((sportData.getLocal_time_stamp() - minTime) / 3600)][0] += sportData.getSportDuration();
            total += sportData.getSportDuration();
        }
        barChartView.setBarDatas(values, labels, Color.parseColor("#00A0E9"));
        baseFragBottomView.setValue("" + total);
        // No getGoal fallback here, so a goal of 0 is passed on unchanged.
        baseFragBottomView.setCircleSmallViewGoalVal(GoalConfig.getLocalUserGoal().getGoals_activeMinutes());
        baseFragBottomView.setCircleSmallVieCurVal(total);
    }
}
