/*
 * Formats the home page's five goal items and decides whether each goal is reached. It also writes
 * heart rate, mood and tiredness results into a status row. Goals arrive in display units and
 * current values in raw units, so getMaxValue brings a goal into raw units before getColor
 * compares the two. getIcon uses that comparison to pick the white icon variant. Distance text and
 * conversion depend on AppConfig.getLocalUnit(), where 0 selects miles and any other value
 * kilometres. Text comes from string resources through the GlobalApp context.
 */
package cn.selnorex.l11.utils.viewUtil;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.selnorex.l11.R;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.utils.UnitTool;

/**
 * 首页状态显示，index: 1 步数, 2 卡路里, 3 睡眠, 4 距离, 5 运动时间
 * 目标单位: 步, kcal, 小时, km/英里, 分钟; 当前值单位: 步, 卡, 分钟, 米, 分钟
 */
public class MainStatusShowUtil {

    private static Context context() {
        return GlobalApp.getAppContext();
    }

    /**
     * An index outside 1..5 gives an empty name.
     */
    public static String getName(int index) {
        switch (index) {
            case 1:
                return context().getString(R.string.steep_name);
            case 2:
                return context().getString(R.string.caloris_name);
            case 3:
                return context().getString(R.string.sleep_name);
            case 4:
                return context().getString(R.string.distance_name);
            case 5:
                return context().getString(R.string.sport_name);
        }
        return "";
    }

    /**
     * The goal is printed as given, prefixed by the localized "goal" label. An unknown index gives
     * an empty string.
     */
    public static String getGoal(int index, int max) {
        String goal = context().getString(R.string.goal) + ": ";
        switch (index) {
            case 1:
                return goal + max + " " + context().getString(R.string.unit_steps);
            case 2:
                return goal + max + " " + context().getString(R.string.unit_calories);
            case 3:
                return goal + max + " " + context().getString(R.string.unit_sleep);
            case 4:
                int value = new BigDecimal(max).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                // A local unit of 0 takes the miles label; any other value takes the km string.
                return goal + value + (AppConfig.getLocalUnit() == 0
                        ? context().getString(R.string.unit_distance_miles) : context().getString(R.string.km));
            case 5:
                return goal + max + " " + context().getString(R.string.unit_activetime);
        }
        return "";
    }

    /**
     * Calories and sleep are scaled down for display, e.g. 352500 gives "352.5" and 450 minutes
     * gives "7.5".
     */
    public static String getCurr(int index, int current) {
        switch (index) {
            case 2:
                return UnitTool.getKaToKKaShowString(current);
            case 3:
                return UnitTool.getMinToHourShowString(current);
            case 4:
                // 英制时换算成英里
                return UnitTool.getMiToKmShowString(AppConfig.getLocalUnit() == 0 ? current * 0.6214 : current);
        }
        // Steps, activity time and any unknown index are printed unchanged.
        return current + "";
    }

    public static String getDescript(int index) {
        switch (index) {
            case 1:
                return context().getString(R.string.steep_descr);
            case 2:
                return context().getString(R.string.caloris_descr);
            case 3:
                return context().getString(R.string.sleep_descr);
            case 4:
                // As in getGoal, a local unit of 0 picks the miles text and anything else picks
                // km.
                return AppConfig.getLocalUnit() == 0
                        ? context().getString(R.string.distance_descr_miles) : context().getString(R.string.km);
            case 5:
                return context().getString(R.string.sport_descr);
        }
        return "";
    }

    /**
     * 目标换算成当前值的单位: 卡路里 ×1000, 睡眠 ×60, 距离换成米
     */
    public static int getMaxValue(int index, int max) {
        // Goals convert as follows: calories 350 → 350000, sleep 8 → 480, metric distance 5 →
        // 5000.
        switch (index) {
            case 2:
                return max * 1000;
            case 3:
                return max * 60;
            case 4:
                // Imperial miles become metres and the fraction is truncated by the cast, e.g. 5 ×
                // 1.609344 × 1000 = 8046.72 → 8046.
                return (int) (AppConfig.getLocalUnit() == 0 ? max * 1.609344 * 1000.0 : max * 1000);
        }
        return max;
    }

    /**
     * 是否达成目标
     */
    public static boolean getColor(int index, int max, int current) {
        // An index outside 1..5 never counts as reached, so getIcon falls back to the non-white
        // step icon.
        if (index < 1 || index > 5) {
            return false;
        }
        return current >= getMaxValue(index, max);
    }

    public static int getIcon(int index, int max, int current) {
        boolean reached = getColor(index, max, current);
        switch (index) {
            case 2:
                return reached ? R.mipmap.ic_goal_calories_w : R.mipmap.ic_goal_calories;
            case 3:
                return reached ? R.mipmap.ic_goal_sleep_w : R.mipmap.ic_goal_sleep;
            case 4:
                return reached ? R.mipmap.ic_goal_distance_w : R.mipmap.ic_goal_distance;
            case 5:
                return reached ? R.mipmap.ic_goal_sport_w : R.mipmap.ic_goal_sport;
        }
        // Index 1 and any unknown index share the step icons.
        return reached ? R.mipmap.ic_goal_step_w : R.mipmap.ic_goal_steps;
    }

    public static int getProgressId(int index) {
        switch (index) {
            case 2:
                return R.drawable.progress_calories;
            case 3:
                return R.drawable.progress_sleep;
            case 4:
                return R.drawable.progress_distance;
            case 5:
                return R.drawable.progress_sport;
        }
        // Index 1 and any unknown index use the step progress drawable.
        return R.drawable.progress_steps;
    }

    public static void showHeartRateResult(LinearLayout mainStatus, int heartRate) {
        // Heart rate goes under child 0, mood under child 1 and tiredness under child 2. Zero or
        // negative values show "--".
        showResult(mainStatus, 0, heartRate <= 0 ? "--" : heartRate + " bpm");
    }

    public static void showMoodResult(LinearLayout mainStatus, int mood) {
        showResult(mainStatus, 1, mood <= 0 ? "--" : String.valueOf(mood));
    }

    public static void showTiredResult(LinearLayout mainStatus, int tired) {
        showResult(mainStatus, 2, tired <= 0 ? "--" : String.valueOf(tired));
    }

    /**
     * 在状态栏第 position 项下面显示结果
     */
    private static void showResult(LinearLayout mainStatus, int position, String text) {
        // A null row, or a row with too few children, is skipped without error.
        if (mainStatus == null || mainStatus.getChildCount() <= position) {
            return;
        }
        // Each child must be a LinearLayout or the cast throws.
        LinearLayout item = (LinearLayout) mainStatus.getChildAt(position);
        // The result view is found by its "result" tag, so repeated calls reuse one TextView
        // instead of adding another.
        TextView tvResult = (TextView) item.findViewWithTag("result");
        if (tvResult == null) {
            tvResult = new TextView(item.getContext());
            tvResult.setTag("result");
            tvResult.setGravity(android.view.Gravity.CENTER);
            item.addView(tvResult);
        }
        tvResult.setText(text);
    }
}
