/*
 * Calorie page: doOn 1, pink ring and one decimal. Each value is divided by 1000, so a day of
 * 245000 reads as 245.0, and an unset daily goal falls back to 350.
 */
package cn.selnorex.l11.fragment.datachart;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.fragment.base.BaseSportCountFragment;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;

/**
 * Calories per day of a week or month; records hold cal, the chart shows kcal.
 */
public class CaloriesShowFragment extends BaseSportCountFragment {

    public CaloriesShowFragment() {
        super(1, R.mipmap.ic_goal_calories, "#E4007F", R.string.chart_calories_descript, 1);
    }

    @Override
    protected float getDetailValue(CountSportDetail detail) {
        return detail.getCalorie() / 1000f;
    }

    @Override
    protected float getTotalValue(CountSportObtain obtain) {
        return obtain.getTotalCalorie() / 1000f;
    }

    @Override
    protected float getDayGoal() {
        // For a week with no goal set, the ring target is 350 times 7, 2450.
        return getGoal(GoalConfig.getLocalUserGoal().getGoals_calories(), 350);
    }
}
