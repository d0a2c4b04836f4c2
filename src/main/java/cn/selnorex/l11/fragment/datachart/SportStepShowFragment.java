/*
 * Step page: doOn 0, orange ring and no decimals. Raw step counts are used for each day and for
 * the total, and the daily goal falls back to 7000 when none has been saved.
 */
package cn.selnorex.l11.fragment.datachart;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.fragment.base.BaseSportCountFragment;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;

/**
 * Steps per day of a week or month.
 */
public class SportStepShowFragment extends BaseSportCountFragment {

    public SportStepShowFragment() {
        super(0, R.mipmap.ic_goal_steps, "#F39800", R.string.chart_step_descript, 0);
    }

    @Override
    protected float getDetailValue(CountSportDetail detail) {
        return detail.getStep();
    }

    @Override
    protected float getTotalValue(CountSportObtain obtain) {
        return obtain.getTotalStep();
    }

    @Override
    protected float getDayGoal() {
        // With no goal set, a 30-day month gets a ring target of 7000 times 30, 210000 steps.
        return getGoal(GoalConfig.getLocalUserGoal().getGoals_step(), 7000);
    }
}
