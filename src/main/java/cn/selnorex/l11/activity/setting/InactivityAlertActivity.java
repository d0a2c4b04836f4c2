/*
 * Edits the watch's inactivity reminder: the on/off switch, the days of the week, the reminder
 * interval and a start and end time. On create it copies stored settings from InactivityConfig
 * into the static InactivityData fields and draws them. If Bluetooth checks pass it also sends a
 * query whose success redraws the screen from InactivityData. Edits live in the widgets and in
 * intervalIndex until Save, which validates them, asks for confirmation, writes InactivityData
 * from the widgets and sends an eight-value command. Both the query and the set report back
 * through the one shared callback.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.activity.data.InactivityData;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.InactivityConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.InactivityHelper;
import cn.selnorex.l11.utils.InactivityUtil;
import cn.selnorex.l11.utils.RemindHelper;
import cn.selnorex.l11.utils.SelectWheelPopupWindow2;
import cn.selnorex.l11.utils.TimeWheelPopupWindow;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The widgets hold the pending edits. InactivityData is refreshed from them only on a confirmed
 * Save, and the toggle switch also writes inactivity_set_ok at once.
 */
public class InactivityAlertActivity extends BaseActivity {

    @BindView(R.id.ll_inactivity) LinearLayout ll_inactivity;// 久坐
    @BindView(R.id.tv_time_interval) TextView tv_time_interval;// 间隔
    @BindView(R.id.tv_time_start) TextView tv_time_start;// 开始时间
    @BindView(R.id.tv_time_end) TextView tv_time_end;// 结束时间

    @BindView(R.id.ll_week) LinearLayout llWeek;
    @BindView(R.id.tv_main_bar_title) TextView tvMainBarTitle;
    @BindView(R.id.tv_edit) TextView tvEdit;// 保存

    @BindView(R.id.tb_open) ToggleButton tb_open;// 开关
    @BindView(R.id.togglebutton_time7) ToggleButton togglebutton_time7;// 周日
    @BindView(R.id.togglebutton_time6) ToggleButton togglebutton_time6;// 周六
    @BindView(R.id.togglebutton_time5) ToggleButton togglebutton_time5;// 周五
    @BindView(R.id.togglebutton_time4) ToggleButton togglebutton_time4;// 周四
    @BindView(R.id.togglebutton_time3) ToggleButton togglebutton_time3;// 周三
    @BindView(R.id.togglebutton_time2) ToggleButton togglebutton_time2;// 周二
    @BindView(R.id.togglebutton_time1) ToggleButton togglebutton_time1;// 周一

    /**
     * At most one confirmation dialog is kept; showDialogTip replaces it and dimissDialog clears
     * the field.
     */
    private Dialog dialog;
    /**
     * Built lazily on first use and reused on later opens, so its listeners stay bound to this
     * activity's fields.
     */
    private SelectWheelPopupWindow2 intervalwheel;

    private TimeWheelPopupWindow wheelWindow;
    /**
     * Track the time wheels while a time popup is open; they are seeded from the edited text and
     * read by the popup's Save button.
     */
    private int mCurrentHourItem = 0, mCurrentMinItem = 0;

    /**
     * Shared by the query from onCreate and the set from sendInactivityAlertToDevice, and told
     * apart by the command's action. Both paths close the loading dialog first.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {

        @Override
        public void onSuccess(BaseCommand command) {
            dismissLoadingDialog();

            if (command.getAction() == CommandConstant.ACTION_CHECK) {
                Log.i(TAG, "查询成功");
                // show() redraws every widget from the static InactivityData fields.
                show();
            }
            if (command.getAction() == CommandConstant.ACTION_SET) {
                showToast(getString(R.string.set_success));
            }
        }

        @Override
        public void onFail(BaseCommand command) {
            Log.i(TAG, "查询失败");
            dismissLoadingDialog();
            // A failed query leaves the stored values that initData showed. A failed set says so.
            if (command.getAction() == CommandConstant.ACTION_SET) {
                showToast(getString(R.string.set_failed));
            }
        }
    };

    /**
     * There are 16 choices in steps of 15. intervalIndex points into this table, and it is
     * intervalIndex, not the label text, that gets sent.
     */
    private int[] interval_value = {15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225, 240};
    private int intervalIndex = 0;
    // Where the interval wheel stands; it becomes intervalIndex only on Done.
    private int wheelIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inactivity_alert);
        initView();
        initData();
        // Without a passing Bluetooth check no query goes out, and the screen keeps the stored
        // values that initData already drew.
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.loading));
            // Built with only the callback, unlike the eight-value form used when saving.
            InactivityUtil inactivityutil = new InactivityUtil(iResultCallback);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(inactivityutil);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume()");

    }

    private void show() {

        // Only the value 1 turns the switch on; any other value shows it off.
        if (InactivityData.inactivity_set_ok == 1) {
            tb_open.setChecked(true);
        } else {
            tb_open.setChecked(false);
        }

        int startTimeH = InactivityData.inactivity_start_time_hours;
        int startTimeM = InactivityData.inactivity_start_time_minutes;
        int endTimeH = InactivityData.inactivity_end_time_hours;
        int endTimeM = InactivityData.inactivity_end_time_minutes;
        String text = "";

        // All four values zero is treated as unset, and 09:00 to 18:00 is shown instead. Only the
        // texts change here, so InactivityData keeps the zeros until a Save parses the texts back.
        if (startTimeH == 0 && startTimeM == 0 && endTimeH == 0 && endTimeM == 0) {
            startTimeH = 9;
            endTimeH = 18;
        }
        // Pads to two digits, e.g. hour 9 and minute 5 give "09:" and then "09:05". This is the
        // same HH:mm form that setTextViewTime writes and getTextTime parses.
        if (startTimeH - 10 < 0) {
            text = "0" + startTimeH + ":";
        } else {
            text = startTimeH + ":";
        }

        if (startTimeM - 10 < 0) {
            text = text + "0" + startTimeM;
        } else {
            text = text + startTimeM;
        }
        tv_time_start.setText(text);


        // text is overwritten, not appended, so the end time starts fresh.
        if (endTimeH - 10 < 0) {
            text = "0" + endTimeH + ":";
        } else {
            text = endTimeH + ":";
        }

        if (endTimeM - 10 < 0) {
            text = text + "0" + endTimeM;
        } else {
            text = text + endTimeM;
        }
        tv_time_end.setText(text);

        String[] weekFlags = {"", "", "", "", "", "", ""};

        // The week string must have at most seven characters, Sunday first. A longer one would
        // overrun weekFlags. Missing positions stay "", so their days show unchecked.
        for (int i = 0; i < InactivityData.inactivity_week.length(); i++) {

            // Each character becomes a one-letter string so it can be compared with "1" below.
            weekFlags[i] = InactivityData.inactivity_week.charAt(i) + "";
            Log.i(TAG, "  a =" + weekFlags[i] + " 第" + i + "个 ");
        }

        // weekFlags[0] is Sunday and weekFlags[6] is Monday, which matches the order getWeekString
        // produces.
        togglebutton_time7.setChecked(weekFlags[0].equals("1") ? true : false);
        togglebutton_time6.setChecked(weekFlags[1].equals("1") ? true : false);
        togglebutton_time5.setChecked(weekFlags[2].equals("1") ? true : false);
        togglebutton_time4.setChecked(weekFlags[3].equals("1") ? true : false);
        togglebutton_time3.setChecked(weekFlags[4].equals("1") ? true : false);
        togglebutton_time2.setChecked(weekFlags[5].equals("1") ? true : false);
        togglebutton_time1.setChecked(weekFlags[6].equals("1") ? true : false);

        // intervalIndex and the getIntervalNames() labels are used as parallel indexes into
        // interval_value. On a match, the label is set and the method returns. If there is no
        // match, intervalIndex keeps its earlier value, and entry 0 is shown only when the label is
        // still empty.
        for (int i = 0; i < interval_value.length; i++) {
            if (interval_value[i] == InactivityData.inactivity_interval_time) {
                intervalIndex = i;
                text = InactivityHelper.getInstance().getIntervalNames()[intervalIndex] + "";
                Log.i(TAG, "就是这里 " + intervalIndex);
                tv_time_interval.setText(text);
                return;

            }
        }

        // Reached only when no table entry matched the stored interval.
        if (tv_time_interval.getText().equals("")) {
            tv_time_interval.setText(InactivityHelper.getInstance().getIntervalNames()[0]);

        }
    }


    private void initView() {
        // rlBar belongs to the base class. This layout's own title and save views are filled in
        // instead.
        rlBar.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.inactivityalert));
        tvEdit.setText(getString(R.string.save));
    }

    private void initData() {
        // Stored values are loaded into InactivityData and drawn before any device reply, so the
        // screen is filled even if the query fails or is skipped.
        InactivityData.inactivity_interval_time = InactivityConfig.getInactivityIntervalTime();
        InactivityData.inactivity_start_time_hours = InactivityConfig.getInactivityStartTimeHours();
        InactivityData.inactivity_start_time_minutes = InactivityConfig.getInactivityStartTimeMinutes();
        InactivityData.inactivity_end_time_hours = InactivityConfig.getInactivityEndTimeHours();
        InactivityData.inactivity_end_time_minutes = InactivityConfig.getInactivityEndTimeMinutes();
        InactivityData.inactivity_week = InactivityConfig.getInactivityWeek();
        InactivityData.inactivity_set_ok = InactivityConfig.getInactivitySetOk();

        show();
    }

    @OnClick({R.id.tb_open, R.id.rl_interval, R.id.tv_time_interval, R.id.rl_start, R.id.tv_time_start, R.id.rl_end,
            R.id.tv_time_end, R.id.iv_back, R.id.tv_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            // Only inactivity_set_ok changes here and nothing is sent. The send later reads
            // tb_open directly to choose its leading bit.
            case R.id.tb_open:
                if (tb_open.isChecked()) {
                    InactivityData.inactivity_set_ok = 1;
                } else {
                    InactivityData.inactivity_set_ok = 0;
                }
                break;
            case R.id.rl_interval:
            case R.id.tv_time_interval:
                showIntervalChooseDialog();
                break;
            case R.id.rl_start:
            case R.id.tv_time_start:
                showTimeDialog(tv_time_start);
                break;
            case R.id.rl_end:
            case R.id.tv_time_end:
                showTimeDialog(tv_time_end);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Both checks must pass before the confirmation appears. Its positive button closes
            // the dialog and then builds and sends the order.
            case R.id.tv_edit:
                if (AppUtil.checkBluetooth(this) && checkSend()) {
                    showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dimissDialog();
                            buildSendOrder();
                        }
                    });
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Reached both from the system back key and from iv_back in onClick.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onBackPressed();
        finish();
    }

    /**
     * Compares the displayed texts, so "09:00" against "09:00" is refused even when the reminder
     * is off. The interval and day checks run only when the switch is on.
     */
    private boolean checkSend() {
        String startTime = tv_time_start.getText().toString();
        String endTime = tv_time_end.getText().toString();
        if (startTime.equals(endTime)) {
            showToast(getString(R.string.set_sedentary_time_same_tip));
            return false;
        }
        if (tb_open.isChecked()) {
            String cycleTime = getWeekString();
            if (interval_value[intervalIndex] <= 0) {
                showToast(getString(R.string.set_sedentary_frequency_tip));
                return false;
            }
            // A week string without any "1" means no day is picked, e.g. "0000000".
            if (!cycleTime.contains("1")) {
                showToast(getString(R.string.set_sedentary_cycleTime_tip));
                return false;
            }

        }
        return true;
    }

    private void buildSendOrder() {
        // The texts are parsed back, e.g. "18:30" gives {18, 30}; an empty or malformed text gives
        // {0, 0}.
        int[] start_TimeIndex = getTextTime(tv_time_start.getText().toString());
        int[] end_TimeIndex = getTextTime(tv_time_end.getText().toString());
        // InactivityData is written from the widgets before the send, which reads these fields and
        // then adds the switch bit to the week string.
        InactivityData.inactivity_interval_time = interval_value[intervalIndex];
        InactivityData.inactivity_start_time_hours = start_TimeIndex[0];
        InactivityData.inactivity_start_time_minutes = start_TimeIndex[1];
        InactivityData.inactivity_end_time_hours = end_TimeIndex[0];
        InactivityData.inactivity_end_time_minutes = end_TimeIndex[1];
        InactivityData.inactivity_week = getWeekString();

        // The loading dialog shown here is closed by iResultCallback on success or failure.
        showBigLoadingProgress(getString(R.string.setting));
        sendInactivityAlertToDevice();
    }

    private void sendInactivityAlertToDevice() {

        Log.i(TAG, "---sendInactivityAlertToDevice()");
        if (tb_open.isChecked()) {
            // The switch bit is put in front, so the string becomes switch, then Sunday to Monday.
            // E.g. switch on with Monday to Friday checked turns "0011111" into "10011111".
            InactivityData.inactivity_week = "1" + InactivityData.inactivity_week;
            Log.i(TAG, "开  替换结果为 = " + InactivityData.inactivity_week);
        } else {
            InactivityData.inactivity_week = "0" + InactivityData.inactivity_week;
            Log.i(TAG, "关  替换结果为 = " + InactivityData.inactivity_week);
        }

        Log.i(TAG, "第几个选项 = " + intervalIndex);
        // All six fields go out as single bytes, each taken at index 3 of
        // RemindHelper.intToByteArray. The interval is the table value, e.g. intervalIndex 3 sends
        // 60.
        byte interval = RemindHelper.intToByteArray(interval_value[intervalIndex])[3];
        // Only the first byte produced from the eight-character string is sent, carrying the
        // switch and the days together.
        byte week_switch = RemindHelper.binaryStr2Bytes(InactivityData.inactivity_week)[0];
        byte startTimeH = RemindHelper.intToByteArray(InactivityData.inactivity_start_time_hours)[3];
        byte startTimeM = RemindHelper.intToByteArray(InactivityData.inactivity_start_time_minutes)[3];
        byte endTimeH = RemindHelper.intToByteArray(InactivityData.inactivity_end_time_hours)[3];
        byte endTimeM = RemindHelper.intToByteArray(InactivityData.inactivity_end_time_minutes)[3];

        // Arguments follow the order callback, 8, days-and-switch byte, interval, start hour,
        // start minute, end hour, end minute.
        InactivityUtil inactivityutil = new InactivityUtil(iResultCallback, 8, week_switch, interval, startTimeH,
                startTimeM, endTimeH, endTimeM);

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(inactivityutil);
    }

    private void setTextViewTime(int hour, int mins, TextView tvTime) {

        // E.g. 7 and 5 give "07:05", which getTextTime splits back into {7, 5}.
        tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", mins));
    }

    /**
     * Null, empty, not exactly two parts around ':' or an empty part all give {0, 0}. Parts that
     * are not numbers make Integer.parseInt throw NumberFormatException.
     */
    public static int[] getTextTime(String txt) {
        int[] time;
        if (txt == null || "".equals(txt)) {
            time = new int[]{0, 0};
        } else {
            String[] values = txt.split(":");
            if (values == null || values.length != 2 || TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
                time = new int[]{0, 0};
            } else {
                int hour = Integer.parseInt(values[0]);
                int min = Integer.parseInt(values[1]);
                time = new int[]{hour, min};
            }
        }
        return time;
    }

    /***
     * 展示时间滚轮
     *
     * @param tvTime
     */
    private void showTimeDialog(final TextView tvTime) {
        // Any earlier time popup is closed first, so at most one is open and wheelWindow always
        // names the visible one.
        if (null != wheelWindow) {
            wheelWindow.dismiss();
            wheelWindow = null;
        }
        // 当前显示的时间
        int[] timeItem = getTextTime(tvTime.getText().toString());
        // Wheels start at the edited field's current time, e.g. "09:00" seeds 9 and 0.
        mCurrentHourItem = timeItem[0];
        mCurrentMinItem = timeItem[1];
        wheelWindow = new TimeWheelPopupWindow(this, 6, mCurrentHourItem, mCurrentMinItem,
                new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        // The wheel tag picks the field: "1001" updates the hour and "1002" the
                        // minute; other tags are ignored.
                        if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1001")) {
                            mCurrentHourItem = wheel.getCurrentItem();
                        } else if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1002")) {
                            mCurrentMinItem = wheel.getCurrentItem();
                        }
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.timeWheelSave:
                        Log.d(TAG, "当前选择时间:" + mCurrentHourItem + ":" + mCurrentMinItem);
                        // Only Save writes the text. Cancel leaves the text alone, and the
                        // scrolled values are reseeded from the text on the next open.
                        setTextViewTime(mCurrentHourItem, mCurrentMinItem, tvTime);
                        wheelWindow.dismiss();
                        break;
                    case R.id.timeWheelCancel:
                        wheelWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        wheelWindow.showAtLocation((View) findViewById(R.id.ll_inactivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showIntervalChooseDialog() {
        // The start position comes from the current label, not from intervalIndex.
        int index = InactivityHelper.getInstance().getIntervalIndex(tv_time_interval);
        if (intervalwheel == null) {
            intervalwheel = new SelectWheelPopupWindow2(this, InactivityHelper.getInstance().getIntervalNames(),
                    8, index, new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {

                    // Only the wheel's position is kept here; Cancel leaves intervalIndex as it was.
                    wheelIndex = wheel.getCurrentItem();
                }
            }, null, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switch (arg0.getId()) {
                        case R.id.WheelCancle:
                            intervalwheel.dismiss();
                            break;
                        case R.id.WheelDone:
                            intervalwheel.dismiss();
                            intervalIndex = wheelIndex;
                            tv_time_interval.setText("" + InactivityHelper.getInstance().getIntervalNames()[intervalIndex]);
                            break;
                    }
                }
            });
        }

        // Each open resets both the wheel and wheelIndex to the label's position, so pressing Done
        // without scrolling keeps the current choice.
        intervalwheel.setWheelCurrentItem(index);
        wheelIndex = index;
        intervalwheel.showAtLocation(ll_inactivity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener) {
        // Posted to the UI thread. From there, the inner dimissDialog call runs right away, so the
        // old dialog is closed before the new one is created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(InactivityAlertActivity.this, tip, pOnClickListener);
                dialog.show();
            }
        });
    }

    private void dimissDialog() {
        // Can be called from any thread; the field is nulled so a later showDialogTip does not
        // dismiss a dialog twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /***
     * 生成星期重复字符串，顺序为周日到周一
     */
    private String getWeekString() {
        StringBuffer strRemindWeek = new StringBuffer();
        // Children are read from last to first, so the string's order is the reverse of the layout
        // order. Every child is cast to ToggleButton, so llWeek must hold only toggles, e.g. seven
        // toggles with only the last one checked give "1000000".
        int count = llWeek.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            ToggleButton toggleButton = (ToggleButton) llWeek.getChildAt(i);
            if (toggleButton.isChecked()) {
                strRemindWeek.append("1");
            } else {
                strRemindWeek.append("0");
            }
        }
        AppLogger.i(TAG, " 周日、六、五、四、三、二、一：" + strRemindWeek.toString().trim());
        return strRemindWeek.toString().trim();
    }
}
