/*
 * Converts dp to pixels by screen density, adding 0.5 so truncating the float rounds it.
 */
package cn.selnorex.l11.utils.viewUtil;

import android.content.Context;

public class ScreenUtil {

    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
