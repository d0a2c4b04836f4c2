/*
 * Converts height and weight between metric and imperial and reads numbers back out of display
 * text. Lengths use 2.54 cm per inch and weights about 2.2046 lb per kg, with weights rounded
 * half-up to one decimal through UnitTool. Feet-and-inches text is parsed by its ' and " marks;
 * other text is parsed from the number before the first space. Gender labels come from string
 * resources, and the non-static gender methods are reached through the shared instance.
 */
package cn.selnorex.l11.utils;

import android.content.Context;
import android.widget.TextView;

import cn.selnorex.l11.R;

/**
 * 身高体重的单位换算，界面文字形如 5'9" ft, 175 cm, 154.3 lbs, 70.0 kg
 */
public class UnitHelper {
    private static final float CM_PER_INCH = 2.54f;
    private static final float LBS_PER_KG = 2.2046226f;

    private static final UnitHelper instance = new UnitHelper();

    public static UnitHelper getInstance() {
        return instance;
    }

    /**
     * 性别，下标即性别值: 0 男, 1 女
     */
    public String[] getArrgender(Context context) {
        return new String[]{context.getString(R.string.core_gender_male), context.getString(R.string.core_gender_female)};
    }

    /**
     * 文字对应的性别下标，没有匹配时为 0
     */
    public int getGenderIndex(TextView textView) {
        String[] genders = getArrgender(textView.getContext());
        String text = textView.getText().toString().trim();
        for (int i = 0; i < genders.length; i++) {
            if (genders[i].equals(text)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * [0] 英制, [1] 公制
     */
    public static String[] getArrHeightUnit() {
        return new String[]{"ft", "cm"};
    }

    public static String[] getArrWeightUnit() {
        return new String[]{"lbs", "kg"};
    }

    /**
     * 厘米转英尺英寸 {ft, in}
     */
    public static int[] switchCmToFtIn(String cm) {
        // Rounds to whole inches before splitting, e.g. "175" gives 175 / 2.54 = 68.9, which
        // rounds to 69 and yields {5, 9}.
        int inches = Math.round(Float.parseFloat(cm) / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    /**
     * 公斤转磅，保留一位小数
     */
    public static float switchWeightKgToLbs(String kg) {
        // E.g. "70" gives 70 × 2.2046226 = 154.32, which rounds to 154.3.
        return UnitTool.getHalfUpValue(Float.parseFloat(kg) * LBS_PER_KG, 1).floatValue();
    }

    /**
     * 5'9" ft → 厘米
     */
    public static float getSwitchHeightFtInToCm(TextView textView) {
        String text = textView.getText().toString();
        // The text must contain both ' and "; otherwise indexOf returns -1 and substring throws.
        int ft = Integer.parseInt(text.substring(0, text.indexOf('\'')).trim());
        int in = Integer.parseInt(text.substring(text.indexOf('\'') + 1, text.indexOf('"')).trim());
        // The result is not rounded, e.g. 5'9" gives 69 × 2.54 = 175.26.
        return (ft * 12 + in) * CM_PER_INCH;
    }

    /**
     * 154.3 lbs → 公斤，保留一位小数
     */
    public static float getSwitchWeightLbsToKg(TextView textView) {
        // E.g. "154.3 lbs" gives 154.3 / 2.2046226 = 69.99, which rounds to 70.0.
        return UnitTool.getHalfUpValue(getNumber(textView) / LBS_PER_KG, 1).floatValue();
    }

    public static float getNowCmHeightValue(TextView textView) {
        return getNumber(textView);
    }

    public static float getNowKgWeightValue(TextView textView) {
        return getNumber(textView);
    }

    /**
     * 文字里单位前的数值
     */
    private static float getNumber(TextView textView) {
        String text = textView.getText().toString().trim();
        int space = text.indexOf(' ');
        // With no space the whole trimmed text is parsed. A leading space is removed by the trim,
        // so index 0 never occurs here. Non-numeric text throws NumberFormatException.
        return Float.parseFloat(space > 0 ? text.substring(0, space) : text);
    }
}
