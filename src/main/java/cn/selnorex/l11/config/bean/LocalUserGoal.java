/*
 * Plain holder of five integer goals passed between GoalConfig and the chart pages. Every field
 * starts at 0, which the pages treat as not set, and the accessors do no range checking. Because
 * the distance goal is an int, a fractional target such as 2.5 km cannot be held and must be
 * whole.
 */
package cn.selnorex.l11.config.bean;

/**
 * 用户目标: 步数, 卡路里(kcal), 睡眠(小时), 距离(km 或英里), 运动时间(分钟)
 */
public class LocalUserGoal {
    private int Goals_step;
    private int Goals_calories;
    private int Goals_sleep;
    private int Goals_distance;
    private int Goals_activeMinutes;

    public int getGoals_step() {
        return Goals_step;
    }

    public void setGoals_step(int goals_step) {
        Goals_step = goals_step;
    }

    public int getGoals_calories() {
        return Goals_calories;
    }

    public void setGoals_calories(int goals_calories) {
        Goals_calories = goals_calories;
    }

    public int getGoals_sleep() {
        return Goals_sleep;
    }

    public void setGoals_sleep(int goals_sleep) {
        Goals_sleep = goals_sleep;
    }

    public int getGoals_distance() {
        return Goals_distance;
    }

    public void setGoals_distance(int goals_distance) {
        Goals_distance = goals_distance;
    }

    public int getGoals_activeMinutes() {
        return Goals_activeMinutes;
    }

    public void setGoals_activeMinutes(int goals_activeMinutes) {
        Goals_activeMinutes = goals_activeMinutes;
    }
}
