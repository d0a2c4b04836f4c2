package cn.selnorex.l11.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.datachart.BaseFragBottomView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.utils.viewUtil.DateDrawTool;

import java.util.Date;

/**
 * Chart page with a date bar (previous, label, next) above the bottom view, which holds the chart
 * in its top area. Previous and next move by one period of the time type.
 */
public abstract class BaseShowFragment extends BaseDataChartFragment implements View.OnClickListener {
    protected Activity activity;
    protected BaseFragBottomView baseFragBottomView;
    protected Date currentDate = DateDrawTool.getNowDate();
    private TextView tvDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_chart, container, false);
        initView(view);
        loadData(DateDrawTool.getNowDate());
        return view;
    }

    /**
     * A page that is already selected marks the bottom view as its own again when it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelected) {
            setSelected();
        }
    }

    protected void initView(View view) {
        tvDate = (TextView) view.findViewById(R.id.tv_chart_date);
        baseFragBottomView = (BaseFragBottomView) view.findViewById(R.id.bfbv_chart);
        view.findViewById(R.id.iv_chart_pre).setOnClickListener(this);
        view.findViewById(R.id.iv_chart_next).setOnClickListener(this);
    }

    /**
     * Stores the date and shows its period in the date bar. Subclasses query after calling it.
     */
    protected void loadData(Date date) {
        currentDate = date;
        tvDate.setText(DateDrawTool.getPeriodLabel(date, timeType));
    }

    /**
     * True, with the no_more_data toast, when the period of date starts after now.
     */
    protected boolean isFuturePeriod(Date date) {
        if (DateDrawTool.getPeriodStart(date, timeType).getTime() > DateDrawTool.getNowDate().getTime()) {
            if (activity != null) {
                ((BaseActivity) activity).showToast(getString(R.string.no_more_data));
            }
            return true;
        }
        return false;
    }

    /**
     * A goal of 0 (never set) falls back to the main screen's default.
     */
    protected static int getGoal(int goal, int defaultGoal) {
        return goal == 0 ? defaultGoal : goal;
    }

    @Override
    protected void reloadData() {
        if (tvDate != null) {
            loadData(currentDate);
        }
    }

    @Override
    public void onClick(View v) {
        int step = v.getId() == R.id.iv_chart_pre ? -1 : 1;
        loadData(DateDrawTool.addPeriod(currentDate, timeType, step));
    }
}
