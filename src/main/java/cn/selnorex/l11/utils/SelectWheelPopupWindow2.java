package cn.selnorex.l11.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selnorex.l11.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom popup with one wheel over the given items and the buttons WheelCancle / WheelDone, both handed to
 * the caller's click listener (the caller dismisses).
 */
public class SelectWheelPopupWindow2 extends PopupWindow {

    private WheelView wheelSelect;

    /**
     * @param visibleItems     rows shown by the wheel
     * @param currentItem      item selected at the start
     * @param changedListener  may be null
     */
    public SelectWheelPopupWindow2(Activity context, String[] items, int visibleItems, int currentItem,
                                   OnWheelScrollListener scrollListener, OnWheelChangedListener changedListener,
                                   View.OnClickListener itemsOnClick) {
        super(context);
        View view = context.getLayoutInflater().inflate(R.layout.popup_select_wheel, null);
        wheelSelect = (WheelView) view.findViewById(R.id.wheelSelect);
        wheelSelect.setViewAdapter(new ArrayWheelAdapter<>(context, items));
        wheelSelect.setVisibleItems(visibleItems);
        wheelSelect.setCurrentItem(currentItem);
        wheelSelect.addScrollingListener(scrollListener);
        if (changedListener != null) {
            wheelSelect.addChangingListener(changedListener);
        }
        view.findViewById(R.id.WheelCancle).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.WheelDone).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setWheelCurrentItem(int index) {
        wheelSelect.setCurrentItem(index);
    }
}
