package cn.selnorex.l11.fragment.datachart;

import android.graphics.Color;
import android.view.View;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.datachart.BarChartView;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.fragment.base.BaseShowFragment;
import cn.selnorex.l11.utils.UnitTool;
import cn.selnorex.l11.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.sleep.CountSleepDetail;
import cn.selnorex.netlib.bean.sleep.CountSleepObtain;
import cn.selnorex.uploaddata.DeviceDataSaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Local sleep records as deep/light/awake bars: one bar per sleep of a day, or per day of a week
 * or month. The bottom view shows the hours slept and the deep/light/awake hours of the period.
 */
public class SleepTimeShowFragment extends BaseShowFragment {
    private static final int[] COLORS = {Color.parseColor("#3E3A94"), Color.parseColor("#8F82BC"), Color.parseColor("#F8B551")};
    private BarChartView barChartView;

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(true);
        baseFragBottomView.setCircleSmallViewIcon(R.mipmap.ic_goal_sleep);
        baseFragBottomView.setCircleSmallViewDrawColor(COLORS[0]);
        baseFragBottomView.setTvDescript(getString(R.string.chart_sleep_descript));
        barChartView = new BarChartView(activity);
        baseFragBottomView.addToTopView(barChartView);
    }

    public void setSelected() {
        if (baseFragBottomView != null) {
            baseFragBottomView.setDoOn(2);
        }
    }

    @Override
    protected void loadData(Date date) {
        if (isFuturePeriod(date)) {
            return;
        }
        super.loadData(date);
        String[] weeks = getResources().getStringArray(R.array.week_english);
        Date start = DateDrawTool.getPeriodStart(date, timeType);
        int days = DateDrawTool.getDayCount(start, timeType);
        // A day is read as the first day of a week: its entries are labelled weeks[0].
        CountSleepObtain obtain = DeviceDataSaver.getLocalDbCountSleepObtain(activity, start, DateDrawTool.addPeriod(start, 1, days - 1), timeType == 1 ? 2 : timeType);
        List<String> labels = new ArrayList<>();
        List<float[]> values = new ArrayList<>();
        for (int i = 0; i < days && timeType != 1; i++) {
            labels.add(timeType == 2 ? weeks[i] : "" + (i + 1));
            values.add(new float[4]);
        }
        // Entries hold running totals of their day, so the last entry of a day is its total, and a
        // single sleep of a day is its total less the entry before it.
        float[] last = new float[4];
        for (CountSleepDetail detail : obtain.getSleeps()) {
            float[] entry = {detail.getDeepDuration(), detail.getLightDuration(), detail.getAwakeDuration(), detail.getSleepDuration()};
            if (timeType == 1) {
                if (detail.getUnitFormat().equals(weeks[0])) {
                    float[] sleep = new float[4];
                    for (int j = 0; j < 4; j++) {
                        sleep[j] = entry[j] - last[j];
                    }
                    labels.add("" + (labels.size() + 1));
                    values.add(sleep);
                    last = entry;
                }
            } else if (labels.indexOf(detail.getUnitFormat()) >= 0) {
                values.set(labels.indexOf(detail.getUnitFormat()), entry);
            }
        }
        float[] total = new float[4];
        float[][] bars = new float[values.size()][];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = Arrays.copyOf(values.get(i), 3);
            for (int j = 0; j < 4; j++) {
                total[j] += values.get(i)[j];
            }
        }
        barChartView.setBarDatas(bars, labels.toArray(new String[0]), COLORS);
        baseFragBottomView.setValue(UnitTool.getMinToHourShowString((int) total[3]));
        baseFragBottomView.setSleepValues(UnitTool.getMinToHourShowString((int) total[0]), UnitTool.getMinToHourShowString((int) total[1]), UnitTool.getMinToHourShowString((int) total[2]));
        baseFragBottomView.setCircleSmallViewGoalVal(getGoal(GoalConfig.getLocalUserGoal().getGoals_sleep(), 8) * 60f * days);
        baseFragBottomView.setCircleSmallVieCurVal((int) total[3]);
    }
}
