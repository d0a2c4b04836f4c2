/*
 * Lower half of a chart page, inflated from its own layout: a frame that holds one chart view at a
 * time, a small ring, and text for the value, unit, description and sleep breakdown. The page puts
 * its chart in with addToTopView and then pushes values through the setters, which mostly forward
 * to a TextView or to CircleSmallView, which redraws on each change. The only constructor takes an
 * AttributeSet, so the view is built from an XML layout.
 */
package cn.selnorex.l11.UI.showView.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AppConfig;

/**
 * Body of a chart page: the chart in the top area, below it the value ring, the value with its
 * unit, a description and, for sleep, the deep/light/awake row.
 */
public class BaseFragBottomView extends LinearLayout {
    private FrameLayout flTop;
    private CircleSmallView circleSmallView;
    private TextView tvValue, tvUnit, tvDescript, tvDeep, tvLight, tvAwake;
    private View llSleep;

    public BaseFragBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_chart_bottom, this, true);
        flTop = (FrameLayout) findViewById(R.id.fl_chart_top);
        circleSmallView = (CircleSmallView) findViewById(R.id.csv_chart);
        tvValue = (TextView) findViewById(R.id.tv_chart_value);
        tvUnit = (TextView) findViewById(R.id.tv_chart_unit);
        tvDescript = (TextView) findViewById(R.id.tv_chart_descript);
        llSleep = findViewById(R.id.ll_chart_sleep);
        tvDeep = (TextView) findViewById(R.id.tv_chart_deep);
        tvLight = (TextView) findViewById(R.id.tv_chart_light);
        tvAwake = (TextView) findViewById(R.id.tv_chart_awake);
    }

    public void addToTopView(View view) {
        // Clearing first keeps at most one chart in the frame; the chart is stretched to fill it.
        flTop.removeAllViews();
        flTop.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the unit of page index (0 steps ... 7 tiredness) and redraws the ring.
     */
    public void setDoOn(int index) {
        String[] units = getResources().getStringArray(R.array.chart_units);
        // The unit comes from the string array by index, except that index 3 shows the miles
        // string when the stored unit setting is 0; index 3 with any other setting shows units[3].
        tvUnit.setText(index == 3 && AppConfig.getLocalUnit() == 0 ? getResources().getString(R.string.chart_unit_miles) : units[index]);
        // Forces the ring to repaint with the values already set when the page changes.
        circleSmallView.invalidate();
    }

    public void setRlSleepVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so pages without the sleep row keep no empty space for it.
        llSleep.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSleepValues(String deep, String light, String awake) {
        tvDeep.setText(deep);
        tvLight.setText(light);
        tvAwake.setText(awake);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    public void setTvDescript(String descript) {
        tvDescript.setText(descript);
    }

    public void setCircleSmallViewIcon(int resId) {
        circleSmallView.setIcon(resId);
    }

    public void setCircleSmallViewDrawColor(int color) {
        circleSmallView.setDrawColor(color);
    }

    public void setCircleSmallVieCurVal(int value) {
        circleSmallView.setCurVal(value);
    }

    public void setCircleSmallViewGoalVal(float goal) {
        // A goal of 0 or less leaves only the grey ring on screen.
        circleSmallView.setGoalVal(goal);
    }
}
