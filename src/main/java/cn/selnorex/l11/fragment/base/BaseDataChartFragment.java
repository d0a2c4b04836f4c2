package cn.selnorex.l11.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of every data chart page: keeps the chosen time type (1 day, 2 week, 3 month) and whether
 * the pager shows the page. DataChartActivity calls setSelected before the views exist.
 */
public abstract class BaseDataChartFragment extends Fragment {
    protected int timeType = 1;
    protected boolean isSelected = false;

    public int getCurrentTimeType() {
        return timeType;
    }

    /**
     * Stores the time type and reloads the page for it.
     */
    public void setTimeType(int timeType) {
        this.timeType = timeType;
        reloadData();
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    protected abstract void reloadData();

    public abstract void setSelected();
}
