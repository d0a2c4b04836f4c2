/*
 * In-memory cache for data synced from the device, held in a singleton that getInstance creates on
 * first use. The sports, sleep, heart and resend-index lists start null and are replaced whole by
 * their setters. The reminder list starts empty and is filled in place; RemindSetting appends to
 * it. onDestory drops the singleton, so the next getInstance starts fresh.
 */
package com.selnorex.bluetooth.manage;

import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.bean.SportsData;

import java.util.LinkedList;

/**
 * 同步数据的全局缓存
 */
public class GlobalDataManager {
    private static GlobalDataManager instance;

    private LinkedList<SportsData> sportsDatas;
    private LinkedList<SleepData> sleepDatas;
    private LinkedList<HeartData> heartDatas;
    /**
     * Stays null until setIndexsResendCommand runs, as do the three data lists above, so callers
     * must check for null before use.
     */
    private LinkedList<Integer> indexsResendCommand;
    /**
     * Created here and has no setter, so getRemindDatas never returns null for an instance; the
     * getter returns this live list, not a copy.
     */
    private LinkedList<RemindData> remindDatas = new LinkedList<>();

    public static synchronized GlobalDataManager getInstance() {
        if (instance == null) {
            instance = new GlobalDataManager();
        }
        return instance;
    }

    public LinkedList<SportsData> getSportsDatas() {
        return sportsDatas;
    }

    public void setSportsDatas(LinkedList<SportsData> sportsDatas) {
        this.sportsDatas = sportsDatas;
    }

    public LinkedList<SleepData> getSleepDatas() {
        return sleepDatas;
    }

    public void setSleepDatas(LinkedList<SleepData> sleepDatas) {
        this.sleepDatas = sleepDatas;
    }

    public LinkedList<HeartData> getHeartDatas() {
        return heartDatas;
    }

    public void setHeartDatas(LinkedList<HeartData> heartDatas) {
        this.heartDatas = heartDatas;
    }

    public LinkedList<Integer> getIndexsResendCommand() {
        return indexsResendCommand;
    }

    public void setIndexsResendCommand(LinkedList<Integer> indexsResendCommand) {
        this.indexsResendCommand = indexsResendCommand;
    }

    public LinkedList<RemindData> getRemindDatas() {
        return remindDatas;
    }

    /**
     * Clears only the static reference. Code still holding the old instance keeps its lists, while
     * the next getInstance builds a new instance with null lists and an empty reminder list.
     */
    public void onDestory() {
        instance = null;
    }
}
