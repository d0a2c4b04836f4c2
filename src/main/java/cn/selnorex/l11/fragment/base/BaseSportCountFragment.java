/*
 * Shared loader for the step, calorie and distance pages: each subclass supplies the value of one
 * day, the period total and the daily goal, and this class does the rest. loadData refuses a
 * period that starts in the future, updates the date bar, queries DeviceDataSaver for the period,
 * fills one bar per day, then puts the rounded total and the goal ring in the bottom view.
 * Constructor arguments fix the ring icon, colour, description text and shown decimals.
 */
package cn.selnorex.l11.fragment.base;

import android.graphics.Color;
import android.view.View;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.datachart.BarChartView;
import cn.selnorex.l11.utils.UnitTool;
import cn.selnorex.l11.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.uploaddata.DeviceDataSaver;

import java.util.Date;

/**
 * Week or month of the local sport records as one bar per day, with the period total in the
 * bottom view and the ring filled against the daily goal times the days.
 */
public abstract class BaseSportCountFragment extends BaseShowFragment {
    /**
     * doOn is the index handed to the bottom view when this page becomes selected.
     */
    private int doOn, iconRes, descriptRes, scale;
    private String color;
    protected BarChartView barChartView;

    /**
     * scale is the number of decimals the bottom view shows.
     */
    protected BaseSportCountFragment(int doOn, int iconRes, String color, int descriptRes, int scale) {
        this.doOn = doOn;
        this.scale = scale;
        this.iconRes = iconRes;
        this.color = color;
        this.descriptRes = descriptRes;
        // Week by default, so the first load uses the weekday labels.
        timeType = 2;
    }

    protected abstract float getDetailValue(CountSportDetail detail);

    protected abstract float getTotalValue(CountSportObtain obtain);

    protected abstract float getDayGoal();

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        baseFragBottomView.setCircleSmallViewIcon(iconRes);
        baseFragBottomView.setCircleSmallViewDrawColor(Color.parseColor(color));
        baseFragBottomView.setTvDescript(getString(descriptRes));
        barChartView = new BarChartView(activity);
        baseFragBottomView.addToTopView(barChartView);
    }

    public void setSelected() {
        if (baseFragBottomView != null) {
            baseFragBottomView.setDoOn(doOn);
        }
    }

    @Override
    protected void loadData(Date date) {
        if (isFuturePeriod(date)) {
            return;
        }
        super.loadData(date);
        Date start = DateDrawTool.getPeriodStart(date, timeType);
        int days = DateDrawTool.getDayCount(start, timeType);
        // The end date is start plus days-1 single days, the last day of the period; for a week of
        // 7 days that is start plus 6 days.
        CountSportObtain obtain = DeviceDataSaver.getLocalDbCountSportObtain(start, DateDrawTool.addPeriod(start, 1, days - 1), timeType);
        float[][] values = new float[days][1];
        // Week labels come from the weekday string array, which must hold at least 7 entries; a
        // month gets "1" up to the day count.
        String[] labels = timeType == 2 ? getResources().getStringArray(R.array.week_english) : new String[days];
        for (int i = 0; i < days && timeType == 3; i++) {
            labels[i] = "" + (i + 1);
        }
        for (CountSportDetail detail : obtain.getDetails()) {
            // unitFormat is the 1-based day within the period: 3 fills values[2], and any value
            // above days is ignored.
            if (detail.getUnitFormat() <= days) {
                values[detail.getUnitFormat() - 1][0] = getDetailValue(detail);
            }
        }
        barChartView.setBarDatas(values, labels, Color.parseColor(color));
        float total = getTotalValue(obtain);
        // stripTrailingZeros and toPlainString turn, for example, 3.0 into "3" and never print an
        // exponent.
        baseFragBottomView.setValue(UnitTool.getHalfUpValue(total, scale).stripTrailingZeros().toPlainString());
        // The ring goal is the daily goal times the days, e.g. 7000 steps times 7 gives 49000 for
        // a week.
        baseFragBottomView.setCircleSmallViewGoalVal(getDayGoal() * days);
        // The cast truncates, so 12.7 kcal fills the ring as 12.
        baseFragBottomView.setCircleSmallVieCurVal((int) total);
    }
}
