package cn.selnorex.l11.fragment.datachart;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.fragment.base.BaseSportCountFragment;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;

/**
 * Distance per day of a week or month, in km, or in miles when the unit setting is 0.
 */
public class DistanceShowFragment extends BaseSportCountFragment {

    public DistanceShowFragment() {
        super(3, R.mipmap.ic_goal_distance, "#009944", R.string.chart_distance_descript, 2);
    }

    /**
     * Metres to km or miles.
     */
    private float toUnit(float metres) {
        return AppConfig.getLocalUnit() == 0 ? metres / 1609.344f : metres / 1000f;
    }

    @Override
    protected float getDetailValue(CountSportDetail detail) {
        return toUnit(detail.getDistance());
    }

    @Override
    protected float getTotalValue(CountSportObtain obtain) {
        return toUnit(obtain.getTotalDistance());
    }

    @Override
    protected float getDayGoal() {
        return getGoal(GoalConfig.getLocalUserGoal().getGoals_distance(), 5);
    }
}
