/*
 * Restricts what can be typed into an EditText by rejecting any insertion that holds an emoji or
 * has characters outside an allowed set. Each check has its own switch. The static setEditorFilter
 * builds one filter, sets the chosen switches and installs it behind a length limit. The shorter
 * overload supplies a listener that only logs. When an insertion is rejected, the listener, if one
 * is set, is told which check failed.
 */
package cn.selnorex.l11.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorInputFilter implements InputFilter {
    protected static final String TAG = EditorInputFilter.class.getSimpleName();
    private OnInputListener onInputListener;
    Pattern name = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);//中文+字母+数字+下划线组合
    Pattern alphaAndDigits = Pattern.compile("^[A-Za-z0-9]+$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);//字母、数字组合
    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);//表情 emoji
    /**
     * All three switches start false, so a filter built without setting them lets every input
     * through.
     */
    private boolean enableEmojiFilter = false;
    private boolean enableNameFilter = false;
    private boolean enableAlphaAndDigitsFilter = false;


    /**
     * Under the InputFilter contract, returning null keeps the inserted text as typed and
     * returning an empty string drops the whole insertion. The checks look at the whole source,
     * and the first failing check decides, so at most one listener method fires per call.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {

        if (enableEmojiFilter) {
            Matcher emojiMatcher = emoji.matcher(source);
            // One emoji anywhere in the inserted text, such as a pasted word ending in one,
            // rejects the whole paste.
            if (emojiMatcher.find()) {
                if (onInputListener != null) {
                    onInputListener.onInputEmoji();
                }
                return "";
            }
        }
        if (enableNameFilter) {
            Matcher nameMatcher = name.matcher(source);
            // The pattern is anchored at both ends, so find() succeeds only when every inserted
            // character is allowed: "ab_1" passes and "ab-1" fails. The empty source of a deletion
            // also fails, but the empty result matches the deletion, so removing text still works.
            if (!nameMatcher.find()) {
                if (onInputListener != null) {
                    onInputListener.onInputNameIllegal();
                }
                return "";
            }
        }
        if (enableAlphaAndDigitsFilter) {
            // This is the same whole-text test with a narrower set: "Ab3" passes, while "a_b"
            // passes the name check but fails here.
            Matcher alphaAndDigitsMatcher = alphaAndDigits.matcher(source);
            if (!alphaAndDigitsMatcher.find()) {
                if (onInputListener != null) {
                    onInputListener.onInputAlphaAndDigitsIllegal();
                }
                return "";
            }
        }

        return null;
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public interface OnInputListener {
        void onInputEmoji();

        void onInputNameIllegal();

        void onInputAlphaAndDigitsIllegal();
    }

    public void setEnableEmojiFilter(boolean enableEmojiFilter) {
        this.enableEmojiFilter = enableEmojiFilter;
    }

    /**
     * 过滤掉非下列文字组合
     * 中文+字母+数字+下划线组合
     */
    public void setEnableNameFilter(boolean enableNameFilter) {
        this.enableNameFilter = enableNameFilter;
    }

    /**
     * 过滤掉非下列文字组合
     * 字母、数字组合
     */
    public void setEnableAlphaAndDigitsFilter(boolean enableAlphaAndDigitsFilter) {
        this.enableAlphaAndDigitsFilter = enableAlphaAndDigitsFilter;
    }

    /**
     * 为指定的EditText设置过滤器
     * @param maxlength 输入内容字数
     * @param onInputListener 过滤说明监听
     * @param enableEmojiFilter 是否过滤表情
     * @param enableNameFilter 是否只是姓名编辑填写
     * @param enableAlphaAndDigitsFilter 是否过滤字母、数字以外字符
     */
    public final static void setEditorFilter(EditText editText, int maxlength, EditorInputFilter.OnInputListener onInputListener, boolean enableEmojiFilter, boolean enableNameFilter, boolean enableAlphaAndDigitsFilter) {
        if (editText != null) {
            EditorInputFilter filter = new EditorInputFilter();
            filter.setOnInputListener(onInputListener);
            filter.setEnableEmojiFilter(enableEmojiFilter);
            filter.setEnableNameFilter(enableNameFilter);
            filter.setEnableAlphaAndDigitsFilter(enableAlphaAndDigitsFilter);
            // setFilters replaces any filters already on the field. The length limit is listed
            // first, so it applies before the character checks.
            InputFilter[] filters = {new InputFilter.LengthFilter(maxlength), filter};
            editText.setFilters(filters);
        }
    }
    /**
     * 为指定的EditText设置过滤器
     * @param maxlength 输入内容字数
     * @param enableEmojiFilter 是否过滤表情
     * @param enableNameFilter 是否过滤名字编辑
     * @param enableAlphaAndDigitsFilter 是否过滤字母、数字以外字符
     */
    public final static void setEditorFilter(EditText editText, int maxlength, boolean enableEmojiFilter, boolean enableNameFilter, boolean enableAlphaAndDigitsFilter) {
        // Delegates to the full overload with a listener that writes one debug log line per
        // rejection, so the user sees nothing.
        setEditorFilter(editText, maxlength, new EditorInputFilter.OnInputListener() {
            @Override
            public void onInputEmoji() {
                Log.d(TAG, "输入表情提示");
            }

            @Override
            public void onInputNameIllegal() {
                Log.d(TAG, "输入非法字符提示[中文+字母+数字+下划线组合]");
            }

            @Override
            public void onInputAlphaAndDigitsIllegal() {
                Log.d(TAG, "输入非法字符提示[字母+数字组合]");
            }
        }, enableEmojiFilter, enableNameFilter, enableAlphaAndDigitsFilter);
    }

}
