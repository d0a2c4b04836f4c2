/*
 * Sport statistics for a week or month: totals of steps, calories and distance plus per-day
 * CountSportDetail entries, every value settable after construction.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/**
 * 一周或一月的运动统计
 */
public class CountSportObtain extends BaseObtainBean {
    /**
     * Totals are floats, unlike the int per-day fields in CountSportDetail.
     */
    float totalStep;
    float totalCalorie;
    float totalDistance;
    /**
     * No duration total is kept here; only the per-day entries carry duration.
     */
    List<CountSportDetail> details;

    public CountSportObtain() {
    }

    public float getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(float totalStep) {
        this.totalStep = totalStep;
    }

    public float getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(float totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public List<CountSportDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CountSportDetail> details) {
        this.details = details;
    }
}
