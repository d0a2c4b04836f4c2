/*
 * Lets the user set the watch's automatic sleep window as bedtime and wake-up times held in two
 * HH:MM labels, plus an on/off box. Labels and box are filled from DeviceSyncConfig, and each
 * resume sends an AutoSleep query whose non-zero answer is stored locally and shown. Times are
 * edited through a wheel popup and written back to the labels. Save asks for confirmation before
 * sending an AutoSleep set command with times parsed from the labels. The shared callback stores
 * the labels locally after a successful set and refreshes the screen from DeviceSyncConfig after
 * either command.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.TimeWheelPopupWindow;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.AutoSleep;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class PresetSleepActivity extends BaseActivity{

    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;

    @BindView(R.id.tv_bedtime)
    TextView tvBedtime;
    @BindView(R.id.tv_awaketime)
    TextView tvAwaketime;
    @BindView(R.id.cb_sleep_sw)
    CheckBox cbSleepSw;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_auto_sleep)
    TextView tvAutoSleep;
    private TimePickerDialog tmPicker;
    /**
     * 滑动的时候滚轮选择器
     */
    private TimeWheelPopupWindow wheelWindow;
    /**
     * Hour and minute selected in the open wheel popup; both labels share these fields, and each
     * new popup reseeds them from its own label.
     */
    private int mCurrentHourItem = 0;
    private int mCurrentMinItem = 0;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preset_sleep);
        initView();
        initData();
    }

    private void initView(){
        // rlBar is the base layout's title bar; it is hidden because this layout has its own title
        // and Save text.
        rlBar.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.preset_Sleep));
        tvEdit.setText(getString(R.string.save));
    }

    private void initData(){
        loadLocalTime();
    }

    @OnClick({R.id.rl_bedtime, R.id.rl_awaketime, R.id.iv_back, R.id.tv_edit, R.id.tv_main_bar_title})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bedtime:
                // Times can be edited only while the sleep box is checked.
                if (cbSleepSw.isChecked()) {
                    showTimeDialog(tvBedtime);
                }
                break;
            case R.id.rl_awaketime:
                if (cbSleepSw.isChecked()) {
                    showTimeDialog(tvAwaketime);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                // Save needs Bluetooth; without it, nothing happens here.
                if (AppUtil.checkBluetooth(this)) {
                    showSetAutoSleepDialog();
                }
                break;
        }
    }

    /**
     * 显示时间选择器
     *
     * @param tvTime
     */
    private void showTimeDialog(final TextView tvTime) {
        // Only one popup exists at a time, so any previous one is closed first.
        if (wheelWindow != null) {
            wheelWindow.dismiss();
            wheelWindow = null;
        }
        // Seeds the wheels from the label; for example, "22:30" gives hour 22 and minute 30, and
        // an unparsable label starts at 00:00.
        int[] timeItem = getTextTime(tvTime.getText().toString());
        mCurrentHourItem = timeItem[0];
        mCurrentMinItem = timeItem[1];
        wheelWindow = new TimeWheelPopupWindow(this, 6, mCurrentHourItem, mCurrentMinItem, new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Wheels are told apart by their tag, "1001" for hours and "1002" for minutes; the
                // fields change only when scrolling stops, and the label changes only on Save.
                if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1001")) {//小时选项
                    mCurrentHourItem = wheel.getCurrentItem();

                } else if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1002")) {//分钟选项
                    mCurrentMinItem = wheel.getCurrentItem();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.timeWheelSave://保存数据
                        Log.d(TAG, "当前选择时间:" + mCurrentHourItem + ":" + mCurrentMinItem);
                        // Save writes the chosen values into the label that opened the popup, and
                        // Cancel leaves it unchanged; nothing reaches the watch until the Save
                        // action.
                        setTextViewTime(mCurrentHourItem, mCurrentMinItem,tvTime);
                        wheelWindow.dismiss();
                        break;
                    case R.id.timeWheelCancel://退出显示
                        wheelWindow.dismiss();
                        break;
                }
            }
        });
        wheelWindow.showAtLocation((View) findViewById(R.id.settinglayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置时间
     *
     * @param hour
     * @param mins
     */
    private void setTextViewTime(int hour, int mins,TextView tvTime) {
        // Zero-pads to the HH:MM form that getTextTime reads; for example, 7 and 5 become "07:05".
        tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", mins));
    }

    /**
     * 显示同步到设备dilaog
     */
    private void showSetAutoSleepDialog(){
        showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                int[] bedTimes = getTextTime(tvBedtime.getText().toString());
                int[] awakeTimes = getTextTime(tvAwaketime.getText().toString());
                // Equal bedtime and wake-up times, such as 22:30 and 22:30, are rejected with a
                // toast and no command is sent.
                if (bedTimes[0] == awakeTimes[0] && bedTimes[1] == awakeTimes[1]) {
                    showToast(getString(R.string.sleep_time_same_failed));
                } else {
                    // Times are parsed from the labels, not the wheel fields, so only popup
                    // choices confirmed with Save count.
                    if (cbSleepSw.isChecked())
                        setAutoSleep(bedTimes[0], bedTimes[1], awakeTimes[0], awakeTimes[1]);
                    else {//传0表示禁止
                        setAutoSleep(0, 0, 0, 0);
                    }
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
            }
        });
    }

    /**
     * 设置休眠状态
     */
    private void setAutoSleep(int bedtimeH, int bedTimeM, int wakeupH, int wakeupM) {
        showBigLoadingProgress(getString(R.string.setting));
        AutoSleep settingCommand = new AutoSleep(iResultCallback, (byte) bedtimeH, (byte) bedTimeM, (byte) wakeupH, (byte) wakeupM, (byte) 7);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(settingCommand);
    }

    /**
     * 向底层查询自动休眠状态
     */
    private void getAutoSleep() {
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.loading));
            // Its result arrives in iResultCallback, which stores a non-zero answer and then
            // reloads the labels.
            AutoSleep autoSleep = new AutoSleep(iResultCallback);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(autoSleep);
        }
    }

    private void loadLocalTime() {
        // Posted to the UI thread because the command callback calls it.
        runOnUiThread(new Runnable() {//切回主线程刷新UI
            @Override
            public void run() {
                int bedTimeH = DeviceSyncConfig.getBedTimeH();
                int bedTimeM = DeviceSyncConfig.getBedTimeM();
                int awakTimeH = DeviceSyncConfig.getAwakTimeH();
                int awakTimeM = DeviceSyncConfig.getAwakTimeM();
                tvBedtime.setText(String.format("%02d", bedTimeH) + ":" + String.format("%02d", bedTimeM));
                tvAwaketime.setText(String.format("%02d", awakTimeH) + ":" + String.format("%02d", awakTimeM));
                cbSleepSw.setChecked(DeviceSyncConfig.getAutoSleepSwitch());
                if(cbSleepSw.isChecked()){
                    tvAutoSleep.setText(getString(R.string.preset_sleep_disable));
                }else{
                    tvAutoSleep.setText(getString(R.string.preset_sleep_enable));
                }
            }
        });
    }


    /**
     * 分隔字符串得到小时，分钟。
     *
     * @param txt
     * @return
     */
    public static int[] getTextTime(String txt) {
        int[] time;
        // Null or empty text gives {0, 0}.
        if (null == txt || "".equals(txt)) {
            time = new int[]{0, 0};
        } else {
            String[] values = txt.split(":");
            // Anything other than exactly two non-empty parts also gives {0, 0}, for example
            // "22:30:00" or ":30". Both parts must be integers, because parseInt throws
            // NumberFormatException otherwise.
            if (null == values || values.length != 2 || TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
                time = new int[]{0, 0};
            } else {
                // Leading zeros are accepted; for example, "07:05" gives {7, 5}.
                int hour = Integer.parseInt(values[0]);
                int min = Integer.parseInt(values[1]);
                time = new int[]{hour, min};
            }
        }
        return time;
    }

    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {

        @Override
        public void onSuccess(BaseCommand baseCommand) {
            dismissLoadingDialog();
            if (baseCommand instanceof AutoSleep) {
                //查询结果全为0时不保存到本地
                if (baseCommand.getAction() == CommandConstant.ACTION_CHECK
                        && (GlobalVarManager.getInstance().getEnterSleepHour() != 0 || GlobalVarManager.getInstance().getEnterSleepMin() != 0
                        || GlobalVarManager.getInstance().getQuitSleepHour() != 0 || GlobalVarManager.getInstance().getQuitSleepMin() != 0)) {
                    // For example, a device answer of 00:00 to 00:00 leaves the stored
                    // DeviceSyncConfig times unchanged.
                    DeviceSyncConfig.setTime(GlobalVarManager.getInstance().getEnterSleepHour(), GlobalVarManager
                            .getInstance().getEnterSleepMin(), GlobalVarManager.getInstance().getQuitSleepHour(),
                            GlobalVarManager.getInstance().getQuitSleepMin());
                    DeviceSyncConfig.setAutoSleepSwitch(cbSleepSw.isChecked());
                    DeviceSyncConfig.setAutoSleepSwitch(true);
                }

                // After a set, the label times are stored rather than device values, since they
                // are what was sent. When the box was unchecked, the watch received zeros but the
                // labels' times are still stored.
                if (baseCommand.getAction() == CommandConstant.ACTION_SET) {
                    showToast(getString(R.string.set_success));
                    //设置设备自动休眠
                    int[] bedTimes = getTextTime(tvBedtime.getText().toString());
                    int[] awakeTimes = getTextTime(tvAwaketime.getText().toString());
                    DeviceSyncConfig.setTime(bedTimes[0], bedTimes[1], awakeTimes[0], awakeTimes[1]);
                    DeviceSyncConfig.setAutoSleepSwitch(cbSleepSw.isChecked());
                }
                // Reloads labels and box from DeviceSyncConfig after either action, so the screen
                // shows what was stored.
                loadLocalTime();
            }
        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            dismissLoadingDialog();
            if (baseCommand instanceof AutoSleep) {
                // A failed check falls back to the stored values; a failed set only shows a toast
                // and leaves the user's edited labels in place.
                if (baseCommand.getAction() == CommandConstant.ACTION_CHECK) {
                    loadLocalTime();
                } else if (baseCommand.getAction() == CommandConstant.ACTION_SET) {
                    showToast(getString(R.string.set_failed));
                }
            }
        }
    };


    @Override
    protected void onPause() {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();//此处杀死此类型的命令，否则如果此类类型耗时较长会影响对外接口使用
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries the watch every time the screen is shown; without Bluetooth, only the values
        // loaded in onCreate remain.
        getAutoSleep();
    }

    @Override
    public void onBackPressed() {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();//此处杀死此类型的命令，否则如果此类类型耗时较长会影响对外接口使用
        super.onBackPressed();
        finish();
    }

    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener, final View.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any open dialog first so the field holds only the newest one.
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(PresetSleepActivity.this, tip, pOnClickListener, onClickListener);
                dialog.show();
            }
        });
    }

    /**
     * 隐藏dialog
     */
    private void dimissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field makes repeated calls do nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
