/*
 * Builds untitled dialogs from the base_dialog_white layout, each showing a tip with OK and Cancel
 * buttons. The single-button variants hide Cancel. Each button gets either the given listener or
 * one that only dismisses the dialog. A supplied listener replaces that default, so it has to
 * dismiss the dialog itself if that is wanted. Dialogs are returned unshown, and the caller calls
 * show().
 */
package cn.selnorex.l11.utils.viewUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.selnorex.l11.R;

/**
 * 白色提示框: 一个确定按钮，或取消 + 确定。监听为 null 时按钮只关闭对话框
 */
public class DialogWhiteUtil {

    public static Dialog createDialogPositive(Context context, String tip) {
        return createDialogPositive(context, tip, null);
    }

    public static Dialog createDialogPositive(Context context, String tip, View.OnClickListener okListener) {
        Dialog dialog = createDialog(context, tip, okListener, null);
        // Cancel is hidden after its default dismiss listener is attached, so it stays wired but
        // cannot be tapped.
        dialog.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
        return dialog;
    }

    /**
     * Cancel always gets the default dismiss listener in this overload.
     */
    public static Dialog createDialogCancleAndPositive(Context context, String tip, View.OnClickListener okListener) {
        return createDialog(context, tip, okListener, null);
    }

    public static Dialog createDialogCancleAndPositive(Context context, String tip, View.OnClickListener okListener,
                                                       View.OnClickListener cancelListener) {
        return createDialog(context, tip, okListener, cancelListener);
    }

    private static Dialog createDialog(Context context, String tip, View.OnClickListener okListener,
                                       View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.base_dialog_white);
        ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).setText(tip);
        // Both buttons are wired in the same way; only the listener passed in decides whether the
        // default dismiss is used.
        setListener(dialog, R.id.btn_dialog_ok, okListener);
        setListener(dialog, R.id.btn_dialog_cancel, cancelListener);
        return dialog;
    }

    private static void setListener(final Dialog dialog, int id, View.OnClickListener listener) {
        if (listener != null) {
            dialog.findViewById(id).setOnClickListener(listener);
        } else {
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
