/*
 * Lets the user create or edit a reminder and pushes it to a connected Bluetooth device. On the
 * first resume, a RemindData passed in the intent fills the type radio group, the weekday toggles
 * and the time label; without one, the label shows the current clock time. Saving asks for
 * confirmation, runs sendPreCheck, builds a RemindData from the widgets and sends a RemindSetting
 * command. The shared iResultCallback then either stores the reminder locally and closes the
 * screen, or shows a failure toast. The time label is the single store of the chosen hour and
 * minute, read back through getTextTime wherever they are needed.
 */
package cn.selnorex.l11.activity.remind;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.database.RemindDataModel;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.RemindHelper;
import cn.selnorex.l11.utils.TimeWheelPopupWindow;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class NewEditRemindActivity extends BaseActivity {
    /**
     * Reminder that has been sent and is waiting for the device's answer; set in buildSendRemind
     * and cleared in either callback branch, after it is saved on success.
     */
    private RemindData sendToRemindData;
    /**
     * Reminder being edited, read from the "editRemindData" intent extra; null means a new
     * reminder. Its presence switches the id and switch status, the count limit, the
     * duplicate-time check and the first field group of the device command.
     */
    private RemindData editRemindData;
    /**
     * -1 means no type chosen yet, and sendPreCheck blocks saving while it stays -1; otherwise it
     * holds the type code picked in setRemindType.
     */
    private int remindType = -1; //当前提醒类型;
    @BindView(R.id.tv_time)
    TextView tvTime;    //时间
    /**
     * The seven day toggles are read by getWeekString from tb_time7 down to tb_time1, so tb_time7
     * gives the first character of the week string.
     */
    @BindView(R.id.togglebutton_time1)
    ToggleButton tb_time1;
    @BindView(R.id.togglebutton_time2)
    ToggleButton tb_time2;
    @BindView(R.id.togglebutton_time3)
    ToggleButton tb_time3;
    @BindView(R.id.togglebutton_time4)
    ToggleButton tb_time4;
    @BindView(R.id.togglebutton_time5)
    ToggleButton tb_time5;
    @BindView(R.id.togglebutton_time6)
    ToggleButton tb_time6;
    @BindView(R.id.togglebutton_time7)
    ToggleButton tb_time7;


    @BindView(R.id.rp_remainds_type)
    RadioGroup rpRemaindsType;  //提醒类型选择;
    @BindView(R.id.ll_note)
    LinearLayout llNote;  //备注输入框;
    @BindView(R.id.ll_week)
    LinearLayout llWeek;  //提醒日期星期天到星期六;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.radiobutton6)
    RadioButton radiobutton6;
    /**
     * Recreated on each opening of the time picker; the old one is dismissed first.
     */
    private TimeWheelPopupWindow wheelWindow;
    /**
     * Working hour and minute while the wheels turn; they reach the label only when the picker's
     * save button is pressed.
     */
    private int mCurrentHourItem = 0;
    private int mCurrentMinItem = 0;
    private Dialog dialog;
    /**
     * Guards onResume so the intent data fills the widgets once.
     */
    private boolean viewFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        setTitle(getString(R.string.title_reminds));
        initView();
    }


    /**
     * The note row starts hidden; every later type change goes through the radio group listener
     * into setRemindType.
     */
    private void initView() {
        llNote.setVisibility(View.GONE);
        if (!AppUtil.isDeviceHaveScreen()) {
            radiobutton6.setVisibility(View.VISIBLE);
        } else {
            radiobutton6.setVisibility(View.VISIBLE);
        }
        rpRemaindsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRemindType(checkedId);
            }
        });
    }

    /**
     * Maps each radio button to a fixed type code, e.g. radiobutton1 gives 5, and choiceNoteType
     * maps 5 back to radiobutton1. An id not listed leaves remindType as it was.
     */
    private void setRemindType(int checkedId) {
        switch (checkedId) {
            case R.id.radiobutton1:
                remindType = 5;
                break;
            case R.id.radiobutton2:
                remindType = 3;
                break;
            case R.id.radiobutton3:
                remindType = 0;
                break;
            case R.id.radiobutton4:
                remindType = 1;
                break;
            case R.id.radiobutton5:
                remindType = 4;
                break;
            case R.id.radiobutton6:
                remindType = 6;
                break;
        }
        if (AppUtil.isDeviceHaveScreen()) {
            doSelectRemindType(remindType);
        }
    }

    private void doSelectRemindType(int remindType) {
        if (remindType == 7) {
            llNote.setVisibility(View.GONE);
        } else {
            llNote.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Filled from the intent on the first resume only, so the user's edits stay when the
        // screen comes back to the front.
        if (viewFilled) {
            return;
        }
        viewFilled = true;
        editRemindData = (RemindData) this.getIntent().getSerializableExtra("editRemindData");
        if (editRemindData != null) {
            showRemindDataView(editRemindData);
        } else {
            mCurrentHourItem = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mCurrentMinItem = Calendar.getInstance().get(Calendar.MINUTE);
            setTextViewTime(mCurrentHourItem, mCurrentMinItem);
        }
    }

    /**
     * Week string character i drives the child at index (last - i) of llWeek, so "1000001" checks
     * both the last and the first child. Toggles change only when the string trims to 7 characters
     * and llWeek has exactly 7 children; otherwise they keep their state.
     */
    private void showRemindDataView(RemindData remindData) {
        choiceNoteType(remindData);
        String weekString = remindData.remind_week;
        if (!TextUtils.isEmpty(weekString) && weekString.trim().length() == 7) {
            if (llWeek.getChildCount() == weekString.trim().length()) {
                int totalIndex = llWeek.getChildCount() - 1;
                for (int i = 0; i <= weekString.trim().length() - 1; i++) {
                    ToggleButton btn = (ToggleButton) llWeek.getChildAt(totalIndex - i);
                    if (btn != null) {
                        if (weekString.substring(i, i + 1).equals("1")) {
                            btn.setChecked(true);
                        } else {
                            btn.setChecked(false);
                        }
                    }
                }
            }
        }
        // The stored time also becomes the working wheel position, so the picker opens on it.
        mCurrentHourItem = remindData.remind_time_hours;
        mCurrentMinItem = remindData.remind_time_minutes;
        setTextViewTime(mCurrentHourItem, mCurrentMinItem);
    }

    /**
     * Checking a radio button here fires the group listener, which is how remindType gets set when
     * editing. A stored type outside 0, 1, 3, 4, 5 and 6 checks nothing, so remindType stays -1
     * and saving is refused until the user picks a type.
     */
    private void choiceNoteType(RemindData remindData) {
        if (remindData.remind_type == 5) {
            etNote.setText(getString(R.string.remind_type_sport));
            ((RadioButton) findViewById(R.id.radiobutton1)).setChecked(true);
        } else if (remindData.remind_type == 3) {
            etNote.setText(getString(R.string.remind_type_sleep));
            ((RadioButton) findViewById(R.id.radiobutton2)).setChecked(true);
        } else if (remindData.remind_type == 0) {
            // Spaces are stripped from this label only.
            etNote.setText(getString(R.string.remind_type_eat).replace(" ", ""));
            ((RadioButton) findViewById(R.id.radiobutton3)).setChecked(true);
        } else if (remindData.remind_type == 1) {
            etNote.setText(getString(R.string.remind_type_medicine));
            ((RadioButton) findViewById(R.id.radiobutton4)).setChecked(true);
        } else if (remindData.remind_type == 4) {
            etNote.setText(getString(R.string.remind_type_wake_up));
            ((RadioButton) findViewById(R.id.radiobutton5)).setChecked(true);
        } else if (remindData.remind_type == 6) {
            // Only type 6 keeps the user's own stored text; the other types show a fixed label.
            etNote.setText(remindData.remind_text + "");
            ((RadioButton) findViewById(R.id.radiobutton6)).setChecked(true);
        }
    }


    /**
     * 构建提醒并发送到设备
     */
    private void buildSendRemind() {
        // Any failed check has already shown its own toast, so nothing is built or sent.
        if (sendPreCheck() == false) {
            return;
        }
        RemindData remindData = new RemindData();

        // An edit keeps the stored id and switch status; a new reminder gets id -1, which
        // sendRemindToDevice reads as an add, and switch status 1.
        if (editRemindData != null) {
            remindData.remind_id = editRemindData.remind_id;
            remindData.remind_set_ok = editRemindData.remind_set_ok;
        } else {
            remindData.remind_id = -1;
            remindData.remind_set_ok = 1;
        }
        // The time comes from the label text, not from the wheel fields, so a wheel change that
        // was cancelled is not sent.
        int[] timeIndex = getTextTime(tvTime.getText().toString());
        remindData.remind_type = remindType;
        remindData.remind_text = etNote.getText().toString();
        remindData.remind_time_hours = timeIndex[0];
        remindData.remind_time_minutes = timeIndex[1];
        remindData.remind_week = getWeekString();

        // The progress dialog is dismissed in both branches of iResultCallback.
        showBigLoadingProgress(getString(R.string.setting));
        sendToRemindData = remindData;

        sendRemindToDevice(remindData);
    }

    /**
     * Saving to the local model and closing happen only when the finished command is a
     * RemindSetting; any failure keeps the screen open with the user's input.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand baseCommand) {
            dismissLoadingDialog();
            if (baseCommand instanceof RemindSetting) {
                RemindDataModel.saveOrUpdate(sendToRemindData);
                sendToRemindData = null;
                showToast(getString(R.string.setting_success));
                NewEditRemindActivity.this.finish();
            }
        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            dismissLoadingDialog();
            sendToRemindData = null;
            showToast(getString(R.string.setting_failed));
        }
    };


    /**
     * A remind_id above 0 selects operation 1 with length 11; otherwise operation 0 with length 6.
     * The command carries two field groups. For an add, both describe the new reminder. For an
     * edit, the first is filled from editRemindData and the second from the new values. Type codes
     * 0 to 6 pass through unchanged, and any other code is sent as 7.
     */
    private void sendRemindToDevice(RemindData remindData) {
        int len = 6;
        byte operation;
        if (remindData.remind_id > 0) {
            operation = 1;
            len = 11;
        } else {
            operation = 0;
        }
        byte remindType = 0,
                remindHour = 0,
                remindMin = 0,
                remindCycle = 0,
                remindSwitchStatus = 0;
        byte remindTypeSecond = 0;
        if (remindData.remind_type == 0) {
            remindType = 0;
            remindTypeSecond = 0;
        } else if (remindData.remind_type == 1) {
            remindType = 1;
            remindTypeSecond = 1;
        } else if (remindData.remind_type == 2) {
            remindType = 2;
            remindTypeSecond = 2;
        } else if (remindData.remind_type == 3) {
            remindType = 3;
            remindTypeSecond = 3;
        } else if (remindData.remind_type == 4) {
            remindType = 4;
            remindTypeSecond = 4;
        } else if (remindData.remind_type == 5) {
            remindTypeSecond = 5;
            remindType = 5;
        } else if (remindData.remind_type == 6) {
            remindType = 6;
            remindTypeSecond = 6;
        } else {
            remindType = 7;
            remindTypeSecond = 7;
        }
        // Hour and minute each use element 3 of the array RemindHelper returns. The week cycle is
        // the first byte that binaryStr2Bytes makes from the 7-character week string.
        remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
        remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
        remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
        // remind_set_ok is cast to a byte as it is.
        remindSwitchStatus = (byte) remindData.remind_set_ok;

        // When editing, the first group describes the reminder as it was before the change
        if (editRemindData != null) {
            // For an edit, the old type is cast straight to a byte and does not go through the 0
            // to 7 mapping above.
            remindType = (byte) editRemindData.remind_type;
            remindHour = RemindHelper.intToByteArray(editRemindData.remind_time_hours)[3];
            remindMin = RemindHelper.intToByteArray(editRemindData.remind_time_minutes)[3];
            remindCycle = RemindHelper.binaryStr2Bytes(editRemindData.remind_week)[0];
            remindSwitchStatus = (byte) editRemindData.remind_set_ok;
        }

        // Content stays null when the note is empty. getBytes with "utf-8" can't throw here,
        // because Java requires every platform to support UTF-8.
        byte[] remindContent = null;
        if (!TextUtils.isEmpty(remindData.remind_text)) {
            try {
                remindContent = remindData.remind_text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The second group always holds the new values, both when adding and when editing.
        byte remindHourSecond = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
        byte remindMinSecond = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
        byte remindCycleSecond = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
        byte remindSwitchStatusSecond = (byte) remindData.remind_set_ok;

        RemindSetting remindSetting = new RemindSetting(
                iResultCallback,
                len,
                operation,
                remindType,
                remindHour,
                remindMin,
                remindCycle,
                remindSwitchStatus,
                remindContent,
                remindTypeSecond,
                remindHourSecond,
                remindMinSecond,
                remindCycleSecond,
                remindSwitchStatusSecond
        );
        // The answer comes back through iResultCallback, which needs sendToRemindData already set,
        // as buildSendRemind does before this call.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);

    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. New reminders
     * are refused once 10 are stored, e.g. an 11th add gets the limit toast, while edits skip the
     * count. The time check passes editRemindData when editing, and its true result is treated as
     * "time is free".
     */
    private boolean sendPreCheck() {
        boolean valid = false;
        if (remindType == -1) {
            showToast(getString(R.string.select_remind_type));
        } else if (getWeekString().equals("0000000")) {
            showToast(getString(R.string.select_remind_day));
        } else if (editRemindData == null && RemindDataModel.getAllCount() >= 10) {
            showToast(getString(R.string.remind_num_over_max));
        } else {
            int[] timeIndex = getTextTime(tvTime.getText().toString());
            boolean timeFree = false;
            if (editRemindData != null) {
                timeFree = RemindDataModel.checkRemindHaveSameTime(editRemindData, timeIndex[0], timeIndex[1],
                        getWeekString());
            } else {
                timeFree = RemindDataModel.checkTime(timeIndex[0], timeIndex[1], getWeekString());
            }
            if (!timeFree) {
                showToast(getString(R.string.remind_time_same));
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Hour and minute are zero-padded to two digits, e.g. 7 and 5 give "07:05", which getTextTime
     * parses back to {7, 5}.
     */
    private void setTextViewTime(int hour, int mins) {
        {
            tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", mins));
        }
    }


    /**
     * Builds a 7-character string of 1s and 0s from tb_time7 down to tb_time1; the log labels this
     * order Sunday first, through Monday. With only tb_time1 checked it gives "0000001". "0000000"
     * is rejected by sendPreCheck.
     */
    private String getWeekString() {
        StringBuffer strRemindWeek = new StringBuffer();
        strRemindWeek.append(tb_time7.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time6.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time5.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time4.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time3.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time2.isChecked() ? "1" : "0");
        strRemindWeek.append(tb_time1.isChecked() ? "1" : "0");
        AppLogger.i(TAG, "(修改)周日、六、五、四、三、二、一：" + strRemindWeek.toString().trim());
        return strRemindWeek.toString().trim();
    }


    /**
     * Splits "HH:MM" at the colon. Null or empty text, or anything that is not exactly two
     * non-empty parts, gives {0, 0}. Non-numeric parts make Integer.parseInt throw
     * NumberFormatException.
     */
    public static int[] getTextTime(String txt) {
        int[] result = null;
        if (txt != null && !"".equals(txt)) {
            String[] values = txt.split(":");
            if (values != null && values.length == 2 && !TextUtils.isEmpty(values[0])
                    && !TextUtils.isEmpty(values[1])) {
                int hour = Integer.parseInt(values[0]);
                int min = Integer.parseInt(values[1]);
                result = new int[]{hour, min};
            } else {
                result = new int[]{0, 0};
            }
        } else {
            result = new int[]{0, 0};
        }
        return result;
    }


    /**
     * Runs on the UI thread and closes any earlier tip first, so the dialog field refers only to
     * the newest one.
     */
    private void showDialogTip(final String tip, final View.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(NewEditRemindActivity.this, tip, onClickListener);
                dialog.show();
            }
        });
    }


    /**
     * Also posted to the UI thread; clearing the field lets showDialogTip tell that no dialog is
     * open.
     */
    private void dimissDialog() {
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

    /**
     * Save shows a confirmation only when AppUtil.checkBluetooth passes; the reminder is built and
     * sent only from that dialog's confirm listener.
     */
    @OnClick({R.id.btn_save, R.id.tv_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                showTimeDialog();
                break;
            case R.id.btn_save:
                if (AppUtil.checkBluetooth(this)) {
                    showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            buildSendRemind();
                        }
                    });
                }
                break;
        }
    }

    //显示小时/分钟弹出窗体;
    private void showTimeDialog() {
        // Dismissing the old popup keeps a second picker from stacking over the first.
        if (wheelWindow != null) {
            wheelWindow.dismiss();
            wheelWindow = null;
        }
        // The wheels start from the label's time, so turning them and then cancelling leaves
        // nothing behind for the next opening.
        int[] timeItem = getTextTime(tvTime.getText().toString());
        mCurrentHourItem = timeItem[0];
        mCurrentMinItem = timeItem[1];
        wheelWindow = new TimeWheelPopupWindow(this, 6, mCurrentHourItem, mCurrentMinItem,
                new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        // The wheel tag chooses the field: "1001" updates the hour, "1002" the
                        // minute, and any other tag is ignored.
                        if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1001")) {
                            mCurrentHourItem = wheel.getCurrentItem();
                        } else if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1002")) {
                            mCurrentMinItem = wheel.getCurrentItem();
                        }
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Save copies the working values into the label; cancel leaves the label
                    // unchanged.
                    case R.id.timeWheelSave:
                        Log.d(TAG, "当前选择时间:" + mCurrentHourItem + ":" + mCurrentMinItem);
                        setTextViewTime(mCurrentHourItem, mCurrentMinItem);
                        wheelWindow.dismiss();
                        break;
                    case R.id.timeWheelCancel:
                        wheelWindow.dismiss();
                        break;
                }
            }
        });
        // Shown at the bottom centre of the ll_main view.
        wheelWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

}
