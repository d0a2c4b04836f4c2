package cn.selnorex.l11.fragment.datachart;

import cn.selnorex.l11.R;
import cn.selnorex.netlib.bean.mood.MoodFatigueObtain.MoodFatigueData;

/**
 * One day of fatigue values from the server, from the same records as the mood page.
 */
public class TiredShowFragment extends MoodShowFragment {

    @Override
    protected int getStatus(MoodFatigueData data) {
        return data.getFatigueStatus();
    }

    @Override
    protected int getDoOn() {
        return 7;
    }

    @Override
    protected int getIconRes() {
        return R.mipmap.ic_chart_tired;
    }

    @Override
    protected int getDescriptRes() {
        return R.string.chart_tired_descript;
    }
}
