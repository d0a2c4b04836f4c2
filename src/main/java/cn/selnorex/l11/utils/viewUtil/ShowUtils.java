/*
 * Picks a battery icon for a charge percentage, and sizes a ListView to the full height of its
 * items.
 */
package cn.selnorex.l11.utils.viewUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.selnorex.l11.R;

public class ShowUtils {

    /**
     * 电量百分比对应的图标
     */
    public static int getDevicePowerLevelDrawable2(int percent) {
        // The bands are: up to 20 low, 21–50 mid, 51–80 high, above 80 full. For example, 65 gives
        // the high icon.
        if (percent <= 20) {
            return R.drawable.core_power_low;
        } else if (percent <= 50) {
            return R.drawable.core_power_mid;
        } else if (percent <= 80) {
            return R.drawable.core_power_high;
        }
        return R.drawable.core_power_full;
    }

    /**
     * 让嵌在 ScrollView 里的 ListView 显示全部条目
     */
    public static void setListViewLayoutHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED, so each freshly created row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n−1 divider heights; with no rows, the max
        // keeps this at zero.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
