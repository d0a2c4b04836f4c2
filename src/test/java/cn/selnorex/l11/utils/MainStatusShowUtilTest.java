/*
 * Checks the conversion between goals and band values, first in metric (local unit 1) and then in
 * imperial (local unit 0).
 */
package cn.selnorex.l11.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.utils.viewUtil.MainStatusShowUtil;

/**
 * The main screen compares band values (cal, minutes, metres) with goals (kcal, hours, km or miles).
 */
@RunWith(RobolectricTestRunner.class)
public class MainStatusShowUtilTest {

    @Test
    public void goalsAreScaledToTheBandUnits() {
        AppConfig.setLocalUnit(1);
        // 350 kcal times 1000 is 350000 cal, 8 hours times 60 is 480 minutes, and 5 km is 5000 m.
        assertEquals(350000, MainStatusShowUtil.getMaxValue(2, 350));
        assertEquals(480, MainStatusShowUtil.getMaxValue(3, 8));
        assertEquals(5000, MainStatusShowUtil.getMaxValue(4, 5));
        // 3456 m is 3.456 km, shown to two decimals as 3.46.
        assertEquals("3.46", MainStatusShowUtil.getCurr(4, 3456));
        assertTrue(MainStatusShowUtil.getColor(3, 8, 480));
        assertFalse(MainStatusShowUtil.getColor(3, 8, 479));
        assertEquals(R.mipmap.ic_goal_sleep_w, MainStatusShowUtil.getIcon(3, 8, 480));

        AppConfig.setLocalUnit(0);
        // 5 miles is 5 × 1609.344 = 8046.72 m; the expected 8046 drops the fraction, and 5000 m
        // falls short of it, so getColor below is false.
        assertEquals(8046, MainStatusShowUtil.getMaxValue(4, 5));
        assertFalse(MainStatusShowUtil.getColor(4, 5, 5000));
        assertEquals("6.21", MainStatusShowUtil.getCurr(4, 10000));
        assertEquals("352.5", MainStatusShowUtil.getCurr(2, 352500));
        assertEquals("7.5", MainStatusShowUtil.getCurr(3, 450));
    }
}
