/*
 * Each dialog builds matching item and display arrays, picks the starting index from the target's
 * current text, and opens the shared popup through show. The height and weight dialogs follow the
 * same steps and differ only in their ranges and how an item is labelled. The singleton holds no
 * state; all values live in locals captured by the popup's listeners.
 */
package cn.selnorex.l11.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selnorex.l11.R;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Wheel popups for the height and the weight. unit 0 (imperial) offers 3'0"..7'10" and 67..880 lbs, any other
 * unit 91..240 cm and 30..400 kg. The wheel opens on the value shown in the target, and Done writes the choice
 * there with its unit name from UnitHelper, e.g. 5'9" ft, 175 cm, 154.0 lbs, 70.0 kg.
 */
public class HeightWeightDialogHelper {

    private static final int MIN_CM = 91;
    private static final int MAX_CM = 240;
    private static final int MIN_INCH = 36;//3'0" = 91.4 cm
    private static final int MAX_INCH = 94;//7'10" = 238.8 cm
    private static final int MIN_KG = 30;
    private static final int MAX_KG = 400;
    private static final int MIN_LBS = 67;//30 kg = 66.1 lbs
    private static final int MAX_LBS = 880;

    private static HeightWeightDialogHelper instance;

    public static synchronized HeightWeightDialogHelper getInstance() {
        if (instance == null) {
            instance = new HeightWeightDialogHelper();
        }
        return instance;
    }

    public void showHeightChooseDialog(Activity activity, int unit, TextView target, View anchor) {
        boolean imperial = unit == 0;
        int min = imperial ? MIN_INCH : MIN_CM;
        String[] items = new String[(imperial ? MAX_INCH : MAX_CM) - min + 1];
        String[] texts = new String[items.length];
        String unitName = UnitHelper.getArrHeightUnit()[imperial ? 0 : 1];
        for (int i = 0; i < items.length; i++) {
            // Inches are split into feet and inches: 69 gives 69/12 = 5 and 69%12 = 9, so the item
            // is 5'9". The list runs from 36 to 94, 59 items in all.
            items[i] = imperial ? (min + i) / 12 + "'" + (min + i) % 12 + "\"" : "" + (min + i);
            texts[i] = items[i] + " " + unitName;
        }
        // Fallback index when the target holds no usable number: 67 inches (5'7") minus 36 gives
        // 31, or 170 cm minus 91 gives 79.
        show(activity, items, texts, findIndex(items, target, min, (imperial ? 67 : 170) - min), target, anchor);
    }

    public void showWeightChooseDialog(Activity activity, int unit, TextView target, View anchor) {
        boolean imperial = unit == 0;
        int min = imperial ? MIN_LBS : MIN_KG;
        String[] items = new String[(imperial ? MAX_LBS : MAX_KG) - min + 1];
        String[] texts = new String[items.length];
        String unitName = UnitHelper.getArrWeightUnit()[imperial ? 0 : 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = "" + (min + i);
            // The float adds ".0" to the display text, for example 154.0 lbs, while the item stays
            // "154". findIndex later parses "154.0", rounds it and lands on index 154 - 67 = 87.
            texts[i] = (float) (min + i) + " " + unitName;
        }
        // Fallback index: 132 lbs minus 67 gives 65, or 60 kg minus 30 gives 30.
        show(activity, items, texts, findIndex(items, target, min, (imperial ? 132 : 60) - min), target, anchor);
    }

    /**
     * The item equal to the target's value, else the one nearest the number it holds, else defIndex.
     */
    private static int findIndex(String[] items, TextView target, int min, int defIndex) {
        // Only the text before the first space is used, so "175 cm" gives "175". An empty target
        // gives "", which fails both matches and falls through to defIndex.
        String shown = target.getText().toString().trim().split(" ")[0];
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(shown)) {
                return i;
            }
        }
        try {
            // The index is clamped to the wheel: 20 kg with min 30 gives -10, raised to 0. A feet
            // value such as 5'9" cannot be parsed, so it only opens on its own item through the
            // exact match above; otherwise it falls back to defIndex.
            return Math.max(0, Math.min(items.length - 1, Math.round(Float.parseFloat(shown)) - min));
        } catch (NumberFormatException e) {
            return defIndex;
        }
    }

    /**
     * Done writes texts[chosen item] to the target; both buttons close the popup.
     */
    private static void show(Activity activity, String[] items, final String[] texts, int index,
                             final TextView target, View anchor) {
        // One-element arrays let the anonymous listeners write values the method set up. chosen
        // starts at the opening index, so pressing Done without scrolling keeps that item.
        final int[] chosen = {index};
        // The click listener must dismiss the popup it belongs to, so the popup goes into an array
        // the listener can read once it has been built.
        final SelectWheelPopupWindow2[] popup = new SelectWheelPopupWindow2[1];
        popup[0] = new SelectWheelPopupWindow2(activity, items, 7, index, new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The choice updates only when a scroll ends, so Done writes the item the wheel
                // came to rest on.
                chosen[0] = wheel.getCurrentItem();
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other view id only closes the popup and leaves the target unchanged.
                if (view.getId() == R.id.WheelDone) {
                    target.setText(texts[chosen[0]]);
                }
                popup[0].dismiss();
            }
        });
        popup[0].showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
