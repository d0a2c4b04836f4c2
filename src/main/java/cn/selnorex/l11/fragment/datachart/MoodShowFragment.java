/*
 * Fetches one day of mood and fatigue records from the server and draws the mood status of each
 * against its minute of the day, filling the bottom view's ring on a scale of 0 to 100. Subclasses
 * override getStatus, getDoOn, getIconRes and getDescriptRes to reuse the same flow for another
 * value. loadData refuses a future day and updates the date bar; queryData then shows a loading
 * dialog and sends the request, and its callback dismisses the dialog and either draws the details
 * or shows a toast with the message for the response code. Only a one-day window is requested,
 * whatever timeType holds.
 */
package cn.selnorex.l11.fragment.datachart;

import android.graphics.Color;
import android.view.View;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.datachart.HeartBeatView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.fragment.base.BaseShowFragment;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.DateUtil;
import cn.selnorex.l11.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.mood.MoodFatigue;
import cn.selnorex.netlib.bean.mood.MoodFatigueObtain;
import cn.selnorex.netlib.bean.mood.MoodFatigueObtain.MoodFatigueData;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One day of mood values from the server, drawn like the heart rate page. TiredShowFragment
 * shows the fatigue values of the same records.
 */
public class MoodShowFragment extends BaseShowFragment {
    private HeartBeatView moodView;

    protected int getStatus(MoodFatigueData data) {
        return data.getMoodStatus();
    }

    protected int getDoOn() {
        return 6;
    }

    protected int getIconRes() {
        return R.mipmap.ic_chart_mood;
    }

    protected int getDescriptRes() {
        return R.string.chart_mood_descript;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        baseFragBottomView.setCircleSmallViewIcon(getIconRes());
        baseFragBottomView.setCircleSmallViewDrawColor(Color.parseColor("#F39800"));
        baseFragBottomView.setTvDescript(getString(getDescriptRes()));
        moodView = new HeartBeatView(activity);
        // Selecting a point puts that point's value into the bottom view's number and its ring.
        moodView.setSelectPointListener(new HeartBeatView.HeartBeatViewSelectPointListener() {
            @Override
            public void onPointSelected(int culValue) {
                baseFragBottomView.setValue("" + culValue);
                baseFragBottomView.setCircleSmallVieCurVal(culValue);
            }
        });
        baseFragBottomView.addToTopView(moodView);
    }

    public void setSelected() {
        if (baseFragBottomView != null) {
            baseFragBottomView.setDoOn(getDoOn());
        }
    }

    @Override
    protected void loadData(Date date) {
        if (!isFuturePeriod(date)) {
            super.loadData(date);
            queryData(date);
        }
    }

    /**
     * Asks the server for the records of the day from 00:00:00 to 23:59:59.
     */
    private void queryData(Date date) {
        // A detached fragment has no activity to show a loading dialog in, so no request is sent.
        if (activity == null) {
            return;
        }
        ((BaseActivity) activity).showBigLoadingProgress(getString(R.string.loading));
        // Time type 1 forces a one-day window even when timeType holds week or month.
        Date start = DateDrawTool.getPeriodStart(date, 1);
        MoodFatigue moodFatigue = new MoodFatigue();
        moodFatigue.setCustomerCode("selnorex");
        moodFatigue.setAccountId(AccountConfig.getUserLoginName() + "");
        moodFatigue.setDeviceId(UserBindDevice.getBindDeviceId(AccountConfig.getUserId()));
        // The request always states time zone 8, whatever zone the phone is in.
        moodFatigue.setTimeZone(8);
        moodFatigue.setStartTime(DateUtil.dateToSec(start));
        // The end is the next day's start less 1000 ms, so a day starting 00:00:00 ends at
        // 23:59:59 of the same day.
        moodFatigue.setEndTime(DateUtil.dateToSec(new Date(DateDrawTool.addPeriod(start, 1, 1).getTime() - 1000)));
        RequestManager.getInstance().moodFatigue(moodFatigue, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                // The response can arrive after the fragment has been detached; with no activity
                // the result is dropped and no dialog or toast is touched.
                if (activity != null) {
                    ((BaseActivity) activity).dismissLoadingDialog();
                    if (HttpCode.isSuccess(code)) {
                        // The success result is cast to MoodFatigueObtain, so this listener
                        // expects that type from the moodFatigue call.
                        showViews(((MoodFatigueObtain) obtain).getDetails());
                    } else {
                        ((BaseActivity) activity).showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(code));
                    }
                }
            }

            @Override
            public void onResponseError(int httpCode, BasePostBean post, Throwable e) {
                if (activity != null) {
                    ((BaseActivity) activity).dismissLoadingDialog();
                    ((BaseActivity) activity).showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(httpCode));
                }
            }
        });
    }

    /**
     * Keys each value by the minute of the day of its start time; the bottom view shows the
     * first value, 0 when the day has none.
     */
    private void showViews(List<MoodFatigueData> details) {
        LinkedHashMap<Integer, Integer> values = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; details != null && i < details.size(); i++) {
            calendar.setTime(DateUtil.strToDate(details.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss"));
            // The key is hour times 60 plus minute, e.g. 13:45 becomes 825; a later record in the
            // same minute replaces the value but keeps the key's first place in the map.
            values.put(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE), getStatus(details.get(i)));
        }
        // The value shown is the first inserted one, in the order the response listed the details.
        int value = values.isEmpty() ? 0 : values.values().iterator().next();
        baseFragBottomView.setValue("" + value);
        // The ring goal is fixed at 100 for every day.
        baseFragBottomView.setCircleSmallViewGoalVal(100f);
        baseFragBottomView.setCircleSmallVieCurVal(value);
        moodView.setHeartRateDatas(values);
    }
}
