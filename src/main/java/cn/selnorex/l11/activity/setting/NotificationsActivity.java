/*
 * Lets the user turn the watch's notification alerts on and off, one check box per alert type, and
 * syncs each change over Bluetooth. On resume a SwitchSetting query is sent, and its result fills
 * every box and PushConfig. A click stores a type code in curSynType, asks for confirmation, then
 * sends a SwitchSetting set command for that code. The shared callback tells a query from a set by
 * isCheckSwitch and the command's action. On success it stores the confirmed box; on failure or
 * cancel it rebuilds the boxes from stored values. Social, email and calendar alerts also need the
 * notification-listener permission before they can be turned on.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.push.config.PushConfig;
import cn.selnorex.push.util.BackgroundThread;
import cn.selnorex.push.util.NotificationServiceUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;

import java.util.List;

public class NotificationsActivity extends BaseActivity {
    @BindView(R.id.cb_call)
    CheckBox cbCall;
    @BindView(R.id.cb_missed_call)
    CheckBox cbMissedCall;
    @BindView(R.id.cb_sms)
    CheckBox cbSms;
    @BindView(R.id.cb_social)
    CheckBox cbSocial;
    @BindView(R.id.cb_email)
    CheckBox cbEmail;
    @BindView(R.id.cb_event)
    CheckBox cbEvent;
    @BindView(R.id.cb_anti_lost)
    CheckBox cbAntiLost;
    private Dialog dialog;
    /**
     * Type code of the box being synced, which saveSwitchState reads again when the set succeeds:
     * 0 anti-lost, 4 call, 5 missed call, 6 SMS, 7 social, 8 email, 9 calendar. It is static, so
     * every instance shares it and it outlives the activity.
     */
    private static int curSynType = 0;//当前操作的类型
    /**
     * True while a query is outstanding and false after a set is sent; the callback refreshes all
     * boxes from the device only when true, and shows a failure toast only when false.
     */
    private boolean isCheckSwitch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(getString(R.string.notifications));
        init();
    }

    private void init() {
        // At start, opens the permission screen if the listener-service check fails, before any
        // box is touched.
        checkPermission();
    }

    private void checkPermission() {
        //检查服务是否打开
        if (!NotificationServiceUtil.CheckNotifiServiceValid(GlobalApp.getAppContext())) {
            openPermissionActivity();
        }
    }

    private void openPermissionActivity() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // The settings screen is started only if some activity resolves the intent, since
        // startActivity throws ActivityNotFoundException when nothing matches; the tip below is
        // still shown 800 ms later in either case.
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            startActivity(intent);
        }
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.open_notification_tip));
            }
        }, 800);
    }


    private void checkBlueToothAndSwitch(final boolean isChecked) {
        // Without Bluetooth the click is undone by rebuilding the boxes from stored values, and
        // nothing is sent.
        if (!AppUtil.checkBluetooth(this)) {
            resetBtnState();

        } else {
            // The first listener sends the new state for curSynType; the second closes the dialog
            // and undoes the click, the same way a missing Bluetooth connection does.
            showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissDialog();
                    procSetOpenState(isChecked);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissDialog();
                    resetBtnState();
                }
            });
        }
    }

    @OnClick({R.id.cb_call, R.id.cb_missed_call, R.id.cb_sms, R.id.cb_email,
            R.id.cb_social, R.id.cb_event, R.id.cb_anti_lost})
    public void onClick(View view) {
        // Listener permission is read once per click; the email, social and calendar cases below
        // may force it to true.
        boolean isAllow = NotificationServiceUtil.CheckNotifiServiceValid(GlobalApp.getAppContext());
        // The box has already toggled when this runs, so isChecked is the state the user asked
        // for.
        boolean isChecked = ((CheckBox) view).isChecked();
        // checkBindDevice(false) gates everything; with no bound watch the toggle is undone by
        // setting the opposite state, and a toast is shown.
        if (checkBindDevice(false)) {//已绑定设备
            switch (view.getId()) {
                case R.id.cb_call://来电提醒
                    curSynType = 4;
                    break;
                case R.id.cb_missed_call://未接来电提醒
                    curSynType = 5;
                    break;
                case R.id.cb_sms://短信提醒
                    curSynType = 6;
                    break;
                case R.id.cb_email:
                    curSynType = 8;
                    // Turning social, email or event on needs the listener permission. Without it
                    // the box is unchecked again, the settings screen opens and no command is
                    // sent, while turning one off always goes through.
                    if (!isAllow) {//没有通知权限
                        if (isChecked) {
                            ((CheckBox) view).setChecked(false);
                            openPermissionActivity();
                        } else {
                            isAllow = true;
                        }
                    }
                    break;
                case R.id.cb_social:
                    curSynType = 7;
                    if (!isAllow) {
                        if (isChecked) {
                            ((CheckBox) view).setChecked(false);
                            openPermissionActivity();
                        } else {
                            isAllow = true;
                        }
                    }
                    break;
                case R.id.cb_event:
                    curSynType = 9;
                    if (!isAllow) {
                        if (isChecked) {
                            ((CheckBox) view).setChecked(false);
                            openPermissionActivity();
                        } else {
                            isAllow = true;
                        }
                    }
                    break;
                case R.id.cb_anti_lost:
                    curSynType = 0;
                    break;
            }

            //下面分别处理：防丢、来电、未接来电、短信直接同步；SNS、邮件、日历需要通知权限
            if (curSynType == 0
                    || curSynType == 4
                    || curSynType == 5
                    || curSynType == 6) {
                checkBlueToothAndSwitch(isChecked);
            } else if ((curSynType == 7
                    || curSynType == 8
                    || curSynType == 9)
                    && isAllow) {
                // Reached only when isAllow is true. For example, checking email without
                // permission leaves it false, so after the box is reset no dialog appears.
                checkBlueToothAndSwitch(isChecked);
            }

        } else {//没有绑定设备
            ((CheckBox) view).setChecked(!isChecked);
            Toast.makeText(this, getString(R.string.no_bind_device), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every box from PushConfig on the UI thread, because command callbacks call it. The
     * anti-lost box, which PushConfig does not keep, comes from GlobalVarManager.
     */
    private void resetBtnState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cbCall.setChecked(PushConfig.getIncomingCall());
                cbMissedCall.setChecked(PushConfig.getMissCall());
                cbSms.setChecked(PushConfig.getEnableSms());
                cbEmail.setChecked(PushConfig.getEnableMail());
                cbSocial.setChecked(PushConfig.getEnableMm());
                cbEvent.setChecked(PushConfig.getEnableSchedule());
                cbAntiLost.setChecked(GlobalVarManager.getInstance().isAntiLostSwitch());
            }
        });
    }

    /**
     * Mirrors device-reported switch values into the boxes, and into PushConfig for the six alert
     * types; the anti-lost value only updates its box. setChecked does not fire the click handler,
     * so no command is sent back. It runs on the UI thread because the command callback calls it.
     */
    private void setBtnState(final boolean is_call_on, final boolean is_miscall_on, final boolean is_sms_on,
                             final boolean is_email_on, final boolean is_soc_on, final boolean is_cal_on,
                             final boolean is_antilost_on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cbCall.setChecked(is_call_on);
                cbMissedCall.setChecked(is_miscall_on);
                cbSms.setChecked(is_sms_on);
                cbEmail.setChecked(is_email_on);
                cbSocial.setChecked(is_soc_on);
                cbEvent.setChecked(is_cal_on);
                cbAntiLost.setChecked(is_antilost_on);

                PushConfig.setIncomingCall(is_call_on);
                PushConfig.setMissCall(is_miscall_on);
                PushConfig.setEnableSms(is_sms_on);
                PushConfig.setEnableMail(is_email_on);
                PushConfig.setEnableMm(is_soc_on);
                PushConfig.setEnableSchedule(is_cal_on);
            }
        });
    }

    /**
     * Shared by the query and set commands; isCheckSwitch and the command's action tell the two
     * apart.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {

        @Override
        public void onSuccess(BaseCommand baseCommand) {
            dismissLoadingDialog();
            if (baseCommand instanceof SwitchSetting) {
                // After a query, all boxes and PushConfig take the device values; after a set this
                // is skipped, so the box the user just changed keeps its state.
                if (isCheckSwitch) {
                    setBtnState(
                            GlobalVarManager.getInstance().isIncomePhoneSwitch(),//来电提醒开关
                            GlobalVarManager.getInstance().isMissPhoneSwitch(),//未接电话提醒开关
                            GlobalVarManager.getInstance().isSmsSwitch(),//短信提醒开关
                            GlobalVarManager.getInstance().isMailSwitch(),//邮件提醒开关
                            GlobalVarManager.getInstance().isSocialSwitch(),//SNS提醒开关
                            GlobalVarManager.getInstance().isCalendarSwitch(),//日历提醒开关
                            GlobalVarManager.getInstance().isAntiLostSwitch());//防丢提醒开关
                }
                if (baseCommand.getAction() == CommandConstant.ACTION_SET) {
                    showToast(getString(R.string.set_success));
                    // Uses the type stored when the click was handled; for example, type 6 writes
                    // cbSms's checked state to PushConfig.
                    saveSwitchState(curSynType);
                }
            }
        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            dismissLoadingDialog();
            if (!isCheckSwitch) {
                showToast(getString(R.string.set_failed));
            }
            // Both a failed query and a failed set put the boxes back to stored values, which
            // undoes the user's unconfirmed toggle.
            resetBtnState();
        }
    };

    /**
     * 设置设备开关状态
     */
    private void procSetOpenState(boolean isChecked) {
        // Marks this as a set, so the callback stores only curSynType's box instead of reloading
        // all boxes.
        isCheckSwitch = false;
        showBigLoadingProgress(getString(R.string.setting));
        // Checked becomes state 1 and unchecked becomes 0; for example, checking SMS sends type 6
        // with state 1.
        byte state = 0x00;
        if (isChecked) {
            state = 0x01;
        }
        SwitchSetting settingCommand = new SwitchSetting(iResultCallback, 3, (byte) 1, (byte) curSynType, state);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(settingCommand);

    }

    /**
     * 处理向底层查询开关状态
     */
    private void procGetOpenState() {
        // Without Bluetooth no query runs and the boxes are not refreshed.
        if(AppUtil.checkBluetooth(this)){
            isCheckSwitch = true;
            showBigLoadingProgress(getString(R.string.loading));
            SwitchSetting settingCommand = new SwitchSetting(iResultCallback);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(settingCommand);
        }
    }


    /**
     * 按类型保存开关状态
     *
     * @param curSynType
     * 来电提醒开关    :4
     * 未接电话提醒开关 :5
     * 短信提醒开关    :6
     * SNS提醒开关     :7
     * 邮件提醒开关    :8
     * 日历提醒开关    :9
     */
    private void saveSwitchState(int curSynType) {
        // Type 0 (anti-lost) goes to GlobalVarManager; any other value stores nothing.
        switch (curSynType) {
            case 0://防丢提醒开关
                GlobalVarManager.getInstance().setAntiLostSwitch(cbAntiLost.isChecked());
                break;
            // Cases 4 to 9 write the current box state to PushConfig; for example, type 8 stores
            // cbEmail through setEnableMail.
            case 4://来电提醒开关
                PushConfig.setIncomingCall(cbCall.isChecked());
                break;
            case 5://未接来电提醒开关
                PushConfig.setMissCall(cbMissedCall.isChecked());
                break;
            case 6://短信提醒开关
                PushConfig.setEnableSms(cbSms.isChecked());
                break;
            case 7://SNS提醒开关
                PushConfig.setEnableMm(cbSocial.isChecked());
                break;
            case 8://邮件提醒开关
                PushConfig.setEnableMail(cbEmail.isChecked());
                break;
            case 9://日历提醒开关
                PushConfig.setEnableSchedule(cbEvent.isChecked());
                break;
        }
    }


    /**
     * 显示选择性的dialog，即>=2个选项的dialog
     *
     * @param tip
     * @param pOnClickListener
     * @param onClickListener
     */
    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener, final View.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any dialog still open so the field refers only to the newest one; on the
                // UI thread, runOnUiThread runs the dismissal at once, before the new dialog is
                // created.
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(NotificationsActivity.this, tip, pOnClickListener, onClickListener);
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
                // Clearing the field makes a second call do nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

    }


    @Override
    public void onResume() {
        // Queries the device each time the screen returns, for example after the permission
        // settings screen, so the boxes match the watch.
        procGetOpenState();
        super.onResume();
    }


    @Override
    protected void onPause() {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();//此处杀死此类型的命令，否则如果此类类型耗时较长会影响对外接口使用
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();//此处杀死此类型的命令，否则如果此类类型耗时较长会影响对外接口使用
        super.onBackPressed();
        finish();
    }

}
