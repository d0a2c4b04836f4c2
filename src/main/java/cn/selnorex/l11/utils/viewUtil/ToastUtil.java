/*
 * Shows one short toast at a time, cancelling the previous one kept in a static field.
 */
package cn.selnorex.l11.utils.viewUtil;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示，新的提示替换正在显示的
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static field from holding an Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
