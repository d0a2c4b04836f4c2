/*
 * Saves the five goals of a LocalUserGoal as separate ints under their own keys and rebuilds a new
 * LocalUserGoal from them on every read. A goal that was never saved reads as 0, which the chart
 * pages replace with their own default. Setting writes all five keys, so to change one goal a
 * caller reads the object, changes that field and saves it whole.
 */
package cn.selnorex.l11.config;

import cn.selnorex.l11.config.bean.LocalUserGoal;
import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 本地保存的目标，没有保存过的值为 0
 */
public class GoalConfig extends BaseLocalConfig {
    private static final String key_goal_step = "key_goal_step";
    private static final String key_goal_calories = "key_goal_calories";
    private static final String key_goal_sleep = "key_goal_sleep";
    private static final String key_goal_distance = "key_goal_distance";
    private static final String key_goal_active_minutes = "key_goal_active_minutes";

    /**
     * A new object on each call; changing it alters nothing stored until it is passed to
     * setLocalUserGoal.
     */
    public static LocalUserGoal getLocalUserGoal() {
        LocalUserGoal userGoal = new LocalUserGoal();
        userGoal.setGoals_step(getInstance().getInt(key_goal_step, 0));
        userGoal.setGoals_calories(getInstance().getInt(key_goal_calories, 0));
        userGoal.setGoals_sleep(getInstance().getInt(key_goal_sleep, 0));
        userGoal.setGoals_distance(getInstance().getInt(key_goal_distance, 0));
        userGoal.setGoals_activeMinutes(getInstance().getInt(key_goal_active_minutes, 0));
        return userGoal;
    }

    /**
     * userGoal must be non-null, and each of its five fields overwrites the key it belongs to.
     */
    public static void setLocalUserGoal(LocalUserGoal userGoal) {
        getInstance().saveInt(key_goal_step, userGoal.getGoals_step());
        getInstance().saveInt(key_goal_calories, userGoal.getGoals_calories());
        getInstance().saveInt(key_goal_sleep, userGoal.getGoals_sleep());
        getInstance().saveInt(key_goal_distance, userGoal.getGoals_distance());
        getInstance().saveInt(key_goal_active_minutes, userGoal.getGoals_activeMinutes());
    }
}
