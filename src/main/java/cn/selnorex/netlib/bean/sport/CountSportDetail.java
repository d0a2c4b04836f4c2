/*
 * One day's sport totals: steps, calories, distance and duration as whole numbers, plus the day's
 * index in unitFormat, each with a getter and a setter.
 */
package cn.selnorex.netlib.bean.sport;

/**
 * 一天的运动合计，unitFormat 为第几天（从 1 开始）
 */
public class CountSportDetail {
    int step;
    int calorie;
    int distance;
    int duration;
    /**
     * The third day of the range is 3; an entry whose setter never ran stays 0, below the first
     * valid index.
     */
    int unitFormat;

    public CountSportDetail() {
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getUnitFormat() {
        return unitFormat;
    }

    public void setUnitFormat(int unitFormat) {
        this.unitFormat = unitFormat;
    }
}
