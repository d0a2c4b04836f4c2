/*
 * Rounds numbers half-up with BigDecimal and formats unit conversions as short display strings.
 */
package cn.selnorex.l11.utils;

import java.math.BigDecimal;

/**
 * 数值显示: 四舍五入和单位换算
 */
public class UnitTool {

    public static BigDecimal getHalfUpValue(float value, int scale) {
        // Going through String.valueOf makes the rounding work on the decimal digits the float
        // prints as, not on its exact binary value.
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal getHalfUpValue(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 卡 → 千卡，一位小数: 352500 → "352.5"
     */
    public static String getKaToKKaShowString(int calorie) {
        // stripTrailingZeros turns 3000 into "3" rather than "3.0". toPlainString then keeps 30000
        // as "30" instead of "3E+1".
        return getHalfUpValue(calorie / 1000.0, 1).stripTrailingZeros().toPlainString();
    }

    /**
     * 分钟 → 小时，一位小数: 450 → "7.5"
     */
    public static String getMinToHourShowString(int minutes) {
        return getHalfUpValue(minutes / 60.0, 1).stripTrailingZeros().toPlainString();
    }

    /**
     * 米 → 千米，两位小数: 3456 → "3.46"
     */
    public static String getMiToKmShowString(double meters) {
        return getHalfUpValue(meters / 1000.0, 2).stripTrailingZeros().toPlainString();
    }
}
