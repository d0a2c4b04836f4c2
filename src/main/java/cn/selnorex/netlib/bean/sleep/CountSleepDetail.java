/*
 * One bucket of sleep statistics: awake count, awake, deep, light, total and sleep durations, plus
 * a text label, each with a getter and a setter so a bucket can be filled field by field.
 */
package cn.selnorex.netlib.bean.sleep;

/**
 * 睡眠统计的一项，unitFormat 为标签（星期或日期）
 */
public class CountSleepDetail {
    /**
     * A float, unlike the int count in UploadSleep.SleepDetails, so fractional values such as 1.5
     * can be held.
     */
    float awakeCount;
    float awakeDuration;
    float deepDuration;
    float lightDuration;
    /**
     * Total and sleep durations are separate fields; no setter here derives one from the other or
     * from the deep and light values.
     */
    float totalDuration;
    float sleepDuration;
    /**
     * Text label of the bucket, a String unlike the int unitFormat in CountSportDetail.
     */
    String unitFormat;

    public CountSleepDetail() {
    }

    public float getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(float awakeCount) {
        this.awakeCount = awakeCount;
    }

    public float getAwakeDuration() {
        return awakeDuration;
    }

    public void setAwakeDuration(float awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public float getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(float deepDuration) {
        this.deepDuration = deepDuration;
    }

    public float getLightDuration() {
        return lightDuration;
    }

    public void setLightDuration(float lightDuration) {
        this.lightDuration = lightDuration;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    public float getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(float sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public String getUnitFormat() {
        return unitFormat;
    }

    public void setUnitFormat(String unitFormat) {
        this.unitFormat = unitFormat;
    }
}
