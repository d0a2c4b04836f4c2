/*
 * Makes RadioButtons act as one single-choice group even when they sit inside nested child
 * layouts, which a plain RadioGroup handles only for direct children. Each view added here is
 * walked recursively, each RadioButton found is recorded and given one shared listener, and when
 * any of them becomes checked that listener unchecks every other recorded button.
 */
package cn.selnorex.l11.UI.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组，RadioButton 可以嵌在任意层的子布局里
 */
public class MutlRadioGroup extends LinearLayout {

    /**
     * Buttons in the order they were found; nothing in this class ever removes an entry.
     */
    private final List<RadioButton> radioButtons = new ArrayList<>();

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking another button calls back here with isChecked false, so returning early
            // stops those calls from starting another pass.
            if (!isChecked) {
                return;
            }
            for (RadioButton radioButton : radioButtons) {
                if (radioButton != buttonView && radioButton.isChecked()) {
                    radioButton.setChecked(false);
                }
            }
        }
    };

    public MutlRadioGroup(Context context) {
        super(context);
    }

    public MutlRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The subtree is scanned only at the moment it is added here, so buttons put into it later
        // are not collected.
        super.addView(child, index, params);
        collectRadioButtons(child);
    }

    private void collectRadioButtons(View view) {
        // A RadioButton's own listener is replaced by the shared one, so any listener set on it
        // beforehand stops being called.
        if (view instanceof RadioButton) {
            radioButtons.add((RadioButton) view);
            ((RadioButton) view).setOnCheckedChangeListener(checkedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRadioButtons(group.getChildAt(i));
            }
        }
    }
}
