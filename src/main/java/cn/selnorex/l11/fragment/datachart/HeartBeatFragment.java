/*
 * Shows one day's heart-rate readings in a chart inside the bottom-panel layout provided by the
 * base fragment. loadData turns a date into a range from midnight to 23:59:59 and sends it as a
 * request. The reply is filtered to readings between 50 and 180, keyed by minute of the day, and
 * passed to both the chart and the value circle. Touching a chart point replaces the displayed
 * value with that point's value.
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
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatData;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class HeartBeatFragment extends BaseShowFragment {

    private HeartBeatView heartBeatView;
    /**
     * queryData and getIndexByTime both use this as scratch space. Each call sets its time first,
     * so no value carries over from one use to the next.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        baseFragBottomView.setCircleSmallViewIcon(R.mipmap.heart);
        baseFragBottomView.setCircleSmallViewDrawColor(Color.parseColor("#E60012"));
        baseFragBottomView.setTvDescript(GlobalApp.getAppContext().getString(R.string.draw_heart_rate_subtitle));
        heartBeatView = new HeartBeatView(activity);
        // A selected point updates only the number and the circle's current value. The goal set in
        // showViews stays as it is.
        heartBeatView.setSelectPointListener(new HeartBeatView.HeartBeatViewSelectPointListener() {
            @Override
            public void onPointSelected(int culValue) {
                baseFragBottomView.setValue("" + culValue);
                baseFragBottomView.setCircleSmallVieCurVal(culValue);
            }
        });
        baseFragBottomView.addToTopView(heartBeatView);
    }

    public void setSelected() {
        if (baseFragBottomView != null) {
            baseFragBottomView.setDoOn(5);
        }
    }

    @Override
    protected void loadData(Date date) {
        // Days after today are refused with a toast and nothing is loaded. Today and earlier days
        // go to the base class first and then to the request.
        if (date.getTime() > DateDrawTool.getNowDate().getTime()) {
            if (activity != null) {
                ((BaseActivity) activity).showToast(getString(R.string.no_more_data));
            }
        } else {
            super.loadData(date);
            queryData(date);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelected) {
            setSelected();
        }
    }

    private void showViews(LinkedHashMap<Integer, Integer> values) {
        int value = 0;
        try {
            Iterator<Integer> iterator = values.keySet().iterator();
            // Only the first entry in insertion order is shown, which is the earliest reading kept
            // by praseValues. An empty map leaves the value at 0.
            if (iterator.hasNext()) {
                Integer index = iterator.next();
                value = values.get(index);
            }
            baseFragBottomView.setValue(value + "");
            // 180 matches the upper bound kept by praseValues, so the circle's current value never
            // goes past its goal.
            baseFragBottomView.setCircleSmallViewGoalVal(180f);
            baseFragBottomView.setCircleSmallVieCurVal(value);
            heartBeatView.setHeartRateDatas(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求前需要封装创建post基类
     */
    private void queryData(Date date) {
        if (activity != null) {

            ((BaseActivity) activity).showBigLoadingProgress(getString(R.string.loading));
            HeartBeat heartBeat = new HeartBeat();

            heartBeat.setCustomerCode("selnorex");
            heartBeat.setAccountId(AccountConfig.getUserLoginName() + "");
            heartBeat.setDeviceId(UserBindDevice.getBindDeviceId(AccountConfig.getUserId()));
            heartBeat.setTimeZone(8);
            // Builds the day's bounds. For a date at 14:30, the time becomes 00:00:00 of that day.
            // Adding one day and then subtracting one second gives 23:59:59 of the same day.
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date todatStart = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
            Date endDate = calendar.getTime();
            String startTime = DateUtil.dateToSec(todatStart);
            String endTime = DateUtil.dateToSec(endDate);
            heartBeat.setStartTime(startTime);
            heartBeat.setEndTime(endTime);
            RequestManager.getInstance().heartBeat(heartBeat, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean obtain) {
                    // All UI work is skipped if the fragment has no activity when the reply
                    // arrives. On both paths the loading dialog is dismissed before anything else.
                    if (activity != null) {
                        ((BaseActivity) activity).dismissLoadingDialog();
                        if (HttpCode.isSuccess(code)) {
                            HeartBeatObtain heartBeatObtain = (HeartBeatObtain) obtain;
                            praseValues(heartBeatObtain.getDetails());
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
    }

    private void praseValues(ArrayList<HeartBeatData> details) {
        LinkedHashMap<Integer, Integer> mapData = new LinkedHashMap<>();
        // A null list gives an empty map, which still reaches showViews and shows 0.
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                int heartBeat = details.get(i).getHeartAvg();
                // Averages outside 50..180 inclusive are dropped. A reading at the same minute as
                // an earlier one overwrites its value but keeps the earlier position in the map.
                if (heartBeat >= 50 && heartBeat <= 180) {
                    int index = getIndexByTime(details.get(i));
                    mapData.put(index, heartBeat);
                }
            }
        }
        showViews(mapData);
    }

    /**
     * Maps a reading's end time to minutes since midnight, from 0 to 1439. For an end time of
     * 14:35:20, 14*60+35 gives 875, and the seconds are ignored.
     */
    private int getIndexByTime(HeartBeatData heartBeatData) {
        Date date = DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int miute = calendar.get(Calendar.MINUTE);
        return hour * 60 + miute;
    }
}
