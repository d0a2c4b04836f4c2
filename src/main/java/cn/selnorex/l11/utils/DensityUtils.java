/*
 * Converts sp to pixels with scaledDensity, rounding half up: 14sp at 2.0 gives 28.5, which
 * truncates to 28.
 */
package cn.selnorex.l11.utils;

import android.content.Context;

public class DensityUtils {

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
