/*
 * Builds a full-width, focusable bottom popup for picking a time. It has two zero-based numeric
 * wheels that share one scroll listener, and two buttons that report to the caller's click
 * listener. The constructor inflates the layout and configures each wheel through initWheel. It
 * then sets the popup's content, size and white background. Showing and dismissing the popup are
 * left to the caller.
 */
package cn.selnorex.l11.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selnorex.l11.R;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Bottom popup with an hour wheel (tag "1001", items 0..23) and a minute wheel (tag "1002", items 0..59), the item
 * index being the value, and the buttons timeWheelSave / timeWheelCancel handed to the caller's click listener.
 */
public class TimeWheelPopupWindow extends PopupWindow {

    public TimeWheelPopupWindow(Activity context, int visibleItems, int hour, int minute,
                                OnWheelScrollListener scrollListener, View.OnClickListener itemsOnClick) {
        super(context);
        View view = context.getLayoutInflater().inflate(R.layout.popup_time_wheel, null);
        // The hour wheel has max 23, so it holds 24 items; the minute wheel below has max 59.
        initWheel(context, (WheelView) view.findViewById(R.id.wheelHour), 23, hour, "1001", visibleItems,
                scrollListener);
        initWheel(context, (WheelView) view.findViewById(R.id.wheelMinute), 59, minute, "1002", visibleItems,
                scrollListener);
        view.findViewById(R.id.timeWheelSave).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.timeWheelCancel).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private void initWheel(Activity context, WheelView wheel, int max, int current, String tag, int visibleItems,
                           OnWheelScrollListener scrollListener) {
        // The range runs from 0 to max inclusive and labels are zero-padded, so value 7 is shown
        // as "07". Because the range starts at 0, the current index can be passed straight in as
        // the hour or minute.
        wheel.setViewAdapter(new NumericWheelAdapter(context, 0, max, "%02d"));
        wheel.setVisibleItems(visibleItems);
        // current must lie within 0..max to land on a real item.
        wheel.setCurrentItem(current);
        // Both wheels share one scroll listener, so the tag is how that listener tells the hour
        // wheel from the minute wheel.
        wheel.setTag(tag);
        wheel.addScrollingListener(scrollListener);
    }
}
