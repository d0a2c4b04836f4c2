/*
 * Round-trips height and weight through the imperial texts the screens show: 175 cm becomes 5 ft 9
 * in and back, and 70 kg becomes 154.3 lbs and back. A kg text is read as it stands, and a gender
 * text maps to its index in the app's gender list.
 */
package cn.selnorex.l11.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account screens show height/weight in the user's unit and send them to the server and band in metric.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitHelperTest {

    private TextView text(String s) {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setText(s);
        return tv;
    }

    @Test
    public void imperialTextsConvertBackToMetric() {
        int[] ftIn = UnitHelper.switchCmToFtIn("175");
        assertArrayEquals(new int[]{5, 9}, ftIn);
        String shown = ftIn[0] + "'" + ftIn[1] + "\" " + UnitHelper.getArrHeightUnit()[0];
        // 5'9" is 69 in, and 69 × 2.54 = 175.26 cm, which rounds to 175 at zero places.
        assertEquals(175, UnitTool.getHalfUpValue(UnitHelper.getSwitchHeightFtInToCm(text(shown)), 0).intValue());

        float lbs = UnitHelper.switchWeightKgToLbs("70");
        // 70 kg is about 154.32 lbs; the expected 154.3 keeps one decimal.
        assertEquals(154.3f, lbs, 0.001f);
        assertEquals(70.0f, UnitHelper.getSwitchWeightLbsToKg(text(lbs + " " + UnitHelper.getArrWeightUnit()[0])), 0.001f);
        assertEquals(400.9f, UnitHelper.getNowKgWeightValue(text("400.9 kg")), 0.001f);
    }

    @Test
    public void genderTextGivesItsIndex() {
        String[] genders = UnitHelper.getInstance().getArrgender(RuntimeEnvironment.getApplication());
        assertEquals(1, UnitHelper.getInstance().getGenderIndex(text(genders[1])));
        assertEquals(0, UnitHelper.getInstance().getGenderIndex(text(genders[0])));
    }
}
