/*
 * An EditText that, once flagged after a wrong entry, throws the old text away on the next focus
 * gain or keystroke. The flag is one-shot: whichever callback fires first clears it before calling
 * setText, so the text change it causes is not handled a second time.
 */
package cn.selnorex.l11.UI.edit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入错误后设置 setAutoDelFlag(true)，下次获得焦点或输入时先清空原内容
 */
public class AutoDelEditText extends EditText {

    private boolean autoDelFlag;

    public AutoDelEditText(Context context) {
        super(context);
    }

    public AutoDelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoDelFlag(boolean autoDelFlag) {
        this.autoDelFlag = autoDelFlag;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus, or gaining it without the flag, leaves the text alone.
        if (focused && autoDelFlag) {
            autoDelFlag = false;
            setText("");
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A pure deletion has lengthAfter 0 and does not trigger the clear. Example: text "123"
        // with the flag set and 4 typed at the end gives start 3 and lengthAfter 1, so typed is
        // "4", which replaces the whole content with the cursor after it.
        if (autoDelFlag && lengthAfter > 0) {
            // 只保留新输入的内容
            autoDelFlag = false;
            String typed = text.subSequence(start, start + lengthAfter).toString();
            setText(typed);
            setSelection(typed.length());
        }
    }
}
