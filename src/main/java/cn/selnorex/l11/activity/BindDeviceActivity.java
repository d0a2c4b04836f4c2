/*
 * Pairs a watch picked on the scan screen. It reads the BluetoothDevice from the launching intent,
 * queues eight device commands in one batch, and handles every result in one shared callback. The
 * GetUid result sets the need flag, and when UserInfo succeeds that flag decides whether a BindEnd
 * is sent before success handling. Success updates the screen, stores the binding locally, reports
 * it to the server when a network is up and starts the push and sync services. A failing command
 * stops the queue and unbinds the device, and the failure screen appears a second later. The OK
 * button then returns to the main screen or goes back to scanning, depending on the result text
 * shown.
 */
package cn.selnorex.l11.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.activity.setting.GetUid;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.eventbus.GlobalEvent;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.DateUtil;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.UnitTool;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.push.SelnoRexPushService;
import cn.selnorex.uploaddata.SyncDataService;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.bind.BindEnd;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.clear.ClearSleepData;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.DateTime;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;
import com.selnorex.bluetooth.protocol.command.device.Unit;
import com.selnorex.bluetooth.protocol.command.device.WatchID;
import com.selnorex.bluetooth.protocol.command.user.UserInfo;
import com.selnorex.bluetooth.utils.BackgroundThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * One binding attempt per instance; its fields carry state between the asynchronous command
 * results and the views.
 */
public class BindDeviceActivity extends BaseActivity {

    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.iv_tap_device)
    ImageView ivTapDevice;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.tv_result_su)
    TextView tv_result_su;
    @BindView(R.id.tv_result_fa)
    TextView tv_result;
    @BindView(R.id.iv_result_re)
    ImageView iv_result_re;
    @BindView(R.id.iv_bindresult)
    ImageView iv_bindresult;


    /**
     * Static, so it is shared by every instance; this class never assigns it and only prints it
     * next to the picked device's address in init.
     */
    public static String deviceAddress = "";
    private String mDeviceAddress;
    private Dialog dialog;
    /**
     * Written by the GetUid result and read when UserInfo succeeds: true sends a BindEnd and waits
     * for its success, false goes straight to doSuccess.
     */
    private boolean need = false;

    long startTime = 0;

    private int deviceDisconnectCount = 0;
    private BluetoothDevice bluetoothDevice;
    private String mDeviceName;
    /**
     * Set true by doSuccess and false on the failure path.
     */
    private boolean isSuccessBind = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        ButterKnife.bind(this);

        startTime = System.currentTimeMillis();
        setTitle(getString(R.string.title_setup_new_device));

        // init runs before the batch is queued, so the device, its address and its name are set
        // before any result can use them.
        init();
        beginSendCommands();
    }

    private void init() {
        btn_ok.setVisibility(View.GONE);
        iv_bindresult.setVisibility(View.GONE);
        tv_result.setVisibility(View.INVISIBLE);
        tv_result_su.setVisibility(View.INVISIBLE);
        // The launching intent must carry a BluetoothDevice under the key "Bluetooth"; without it
        // the getAddress call below throws and the screen never starts.
        bluetoothDevice = getIntent().getParcelableExtra("Bluetooth");
        mDeviceAddress = bluetoothDevice.getAddress();
        mDeviceName = bluetoothDevice.getName();
        Log.i("解绑删除数据", "比较两个deviceAddress" + deviceAddress + "--- " + mDeviceAddress);
    }

    /**
     * True from onResume until onStop; doFailed shows the retry dialog only while it is true, so a
     * failure while the screen is hidden only updates the failure views.
     */
    private boolean activityIsForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        activityIsForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityIsForeground = false;
    }


    private int unit;

    private void beginSendCommands() {
        pb.setVisibility(View.VISIBLE);
        unit = AppConfig.getLocalUnit();
        // The device takes the unit codes swapped relative to the local setting
        int deviceUnit = 0;
        // Any local unit other than 0 or 1 leaves deviceUnit at 0.
        if (unit == 0) {
            deviceUnit = 1;
        } else if (unit == 1) {
            deviceUnit = 0;
        }
        // The callback depends on this order: need is set by GetUid and read when UserInfo
        // succeeds, so GetUid must stay ahead of UserInfo.
        ArrayList<BaseCommand> baseCommandList = new ArrayList<BaseCommand>();
        baseCommandList.add(getUid());
        baseCommandList.add(bindStart());
        baseCommandList.add(getWatchID());
        baseCommandList.add(getDeviceVersion());
        baseCommandList.add(getBatteryPower());
        baseCommandList.add(setDateTime());
        baseCommandList.add(getDeviceUnit((byte) deviceUnit));
        baseCommandList.add(setUserInfo());

        // Every command in the batch carries iResultCallback, so all results arrive in the
        // callback below.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommandsNoBind(baseCommandList);
    }

    /**
     * A single callback instance is shared by every command built here, so it dispatches on the
     * command's runtime type; the empty branches need no action.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand baseCommand) {
            Log.d(TAG, baseCommand.getClass().getSimpleName() + "->onSuccess");
            if (baseCommand instanceof GetUid) {
                // A match between the watch's uid and the signed-in user id leaves need false, so
                // the BindEnd step is skipped.
                if (((GetUid) baseCommand).getDeviceUid() == AccountConfig.getUserId()) {
                    need = false;
                } else {
                    need = true;
                }
            } else if (baseCommand instanceof BindStart) {

            } else if (baseCommand instanceof WatchID) {

            } else if (baseCommand instanceof DeviceVersion) {

            } else if (baseCommand instanceof BatteryPower) {

            } else if (baseCommand instanceof DateTime) {

            } else if (baseCommand instanceof ClearSleepData) {
                HTagUtils.E("已经将设备端的睡眠数据删除");
            } else if (baseCommand instanceof UserInfo) {
                // Returns early if the screen is closing, so neither BindEnd nor the success views
                // run on an activity that is going away.
                if (BindDeviceActivity.this.isFinishing() || BindDeviceActivity.this.isDestroyed()) {
                    return;
                }
                Log.i(TAG, "是否需要绑定结束" + need);
                if (need) {
                    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommandNoBind(bindEnd());
                } else {
                    doSuccess();
                }
            } else if (baseCommand instanceof BindEnd) {
                doSuccess();
            }
        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            Log.d(TAG, baseCommand.getClass().getSimpleName() + "->Failed");
            // One failure ends the whole attempt: the running command is killed and the queue is
            // cleared before the device is unbound.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();

            // Unbinds both by address string and by device object.
            if (bluetoothDevice != null) {
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice(bluetoothDevice.getAddress());
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice(bluetoothDevice);
            }
            // doFailed runs one second later from the background thread; it rechecks the activity
            // state and moves its view work onto the UI thread.
            BackgroundThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doFailed();
                }
            }, 1000);
        }
    };


    /**
     * Marks success and sets the success views, then showSuccessViews and successSave set the same
     * views again; the text placed in tv_result_su is what onClick later compares to pick its
     * route.
     */
    private void doSuccess() {
        isSuccessBind = true;
        iv_bindresult.setImageResource(R.mipmap.bind_success1);
        iv_result_re.setImageResource(R.mipmap.pair_ok);
        iv_bindresult.setVisibility(View.GONE);
        btn_ok.setVisibility(View.VISIBLE);
        tv_result.setVisibility(View.INVISIBLE);
        tv_result_su.setVisibility(View.VISIBLE);
        tv_result_su.setText(R.string.bing_successful);
        pb.setVisibility(View.GONE);
        Log.i("解绑删除数据", "绑定成功进入此处1");
        showSuccessViews();
        successSave();

    }

    private void doFailed() {
        // Checked before posting, because this runs from a delayed background task and the
        // activity may have finished in that second.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSuccessBind = false;
                btn_ok.setVisibility(View.VISIBLE);
                iv_bindresult.setImageResource(R.mipmap.bind_failed);
                iv_result_re.setImageResource(R.mipmap.pair_error);
                iv_bindresult.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result_su.setVisibility(View.VISIBLE);
                tv_result_su.setText(R.string.binding_device_tips);
                dismissLoadingDialog();
                pb.setVisibility(View.GONE);
                if (activityIsForeground) {
                    // The dialog's button closes it and goes back to scanning through startReBind.
                    showDialogTip(getString(R.string.bing_failed), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            startReBind();
                        }
                    });
                }

            }
        });

    }


    /**
     * Saves the binding: the address becomes the default MAC, and a UserBindDevice is built from
     * the signed-in user, the picked device and the watch id and software version held by
     * GlobalVarManager, then stored and sent to the server.
     */
    private void successSave() {
        iv_bindresult.setImageResource(R.mipmap.bind_success1);
        iv_bindresult.setVisibility(View.GONE);
        iv_result_re.setImageResource(R.mipmap.pair_ok);
        btn_ok.setVisibility(View.VISIBLE);
        tv_result.setVisibility(View.INVISIBLE);
        tv_result_su.setVisibility(View.VISIBLE);
        tv_result_su.setText(R.string.bing_successful);
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), mDeviceAddress);
        Log.i("解绑删除数据", "绑定成功进入此处2");
        UserBindDevice userBindDevice = new UserBindDevice();
        userBindDevice.setUserId(AccountConfig.getUserId());
        userBindDevice.setDeviceAddress(mDeviceAddress);
        userBindDevice.setDeviceId(GlobalVarManager.getInstance().getWatchID());
        userBindDevice.setDeviceVersion(GlobalVarManager.getInstance().getSoftVersion());
        userBindDevice.setBindTime(DateUtil.dateToSec(new Date()));
        userBindDevice.setDeviceName(mDeviceName);
        userBindDevice.setDeviceType(AppUtil.getDeviceType(mDeviceName));
        UserBindDevice.updateOrAddByUserId(userBindDevice);
        onServerPair(userBindDevice);

        // Services start here with true; the OK button starts them again, passing false to the
        // sync service.
        SelnoRexPushService.startService();
        SyncDataService.startService(true);
    }

    private void onServerPair(final UserBindDevice userBindDevice) {
        // With no network the server is never told about this binding, and nothing in this class
        // retries later.
        if (NetworkUtil.isNetworkConnected(this)) {
            PairDevice pairDevice = new PairDevice(AccountConfig.getUserInfoId(), userBindDevice.getUserId(), 1, userBindDevice.getDeviceId(), userBindDevice.getDeviceType(), userBindDevice.getDeviceVersion(), userBindDevice.getDeviceName(), userBindDevice.getDeviceAddress());

            RequestManager.getInstance().pairDevice(pairDevice, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean obtainBean) {
                    // Only a success code stores the device id as the server device id; a failure
                    // code or an error is just logged, and the local binding stays saved.
                    if (HttpCode.isSuccess(code)) {
                        HTagUtils.w("设备已经绑定成功！ " + obtainBean.getMsg());
                        BluetoothConfig.setServerDeviceID(GlobalApp.getAppContext(), userBindDevice.getDeviceId());
                    } else {
                        HTagUtils.e("设备已经绑定失败" + code);
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean postBean, Throwable error) {
                    HTagUtils.e("设备已经绑定失败" + code);
                }
            });
        }
    }


    /**
     * Unlike the other success methods, this also closes the loading dialog and sets the tvInfo
     * text.
     */
    private void showSuccessViews() {
        dismissLoadingDialog();
        Log.i("解绑删除数据", "绑定成功进入此处3");
        pb.setVisibility(View.GONE);
        iv_bindresult.setImageResource(R.mipmap.bind_success1);
        iv_bindresult.setVisibility(View.GONE);
        iv_result_re.setImageResource(R.mipmap.pair_ok);
        btn_ok.setVisibility(View.VISIBLE);
        tv_result.setVisibility(View.INVISIBLE);
        tv_result_su.setVisibility(View.VISIBLE);
        tv_result_su.setText(R.string.bing_successful);
        tvInfo.setText(R.string.bing_successful);
    }


    /**
     * Each builder returns a new command wired to iResultCallback; beginSendCommands and the
     * UserInfo branch create them only when they need them.
     */
    private GetUid getUid() {
        return new GetUid(iResultCallback);
    }

    private BindStart bindStart() {
        // The signed-in user id goes to the watch with the bind start.
        return new BindStart(iResultCallback, (byte) 0, AccountConfig.getUserId());
    }

    private BindEnd bindEnd() {
        return new BindEnd(iResultCallback, (byte) 1);
    }

    private ClearSleepData toClearSleepData() {
        return new ClearSleepData(iResultCallback);
    }

    private WatchID getWatchID() {
        return new WatchID(iResultCallback);
    }

    private DeviceVersion getDeviceVersion() {

        return new DeviceVersion(iResultCallback, (byte) 1);
    }

    private Unit getDeviceUnit(byte deviceUnit) {
        return new Unit(iResultCallback, deviceUnit);
    }

    private BatteryPower getBatteryPower() {
        return new BatteryPower(iResultCallback);
    }

    /**
     * Sends the phone's current local time; Calendar months start at 0, so MONTH + 1 gives 1 to
     * 12, for example March is 2 + 1 = 3.
     */
    private DateTime setDateTime() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        AppLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(calendar.getTime()));
        return new DateTime(iResultCallback, 7, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    private UserInfo setUserInfo() {
        // Requires a stored user info bean; its sex and age are sent unchanged.
        UserInfoBean userInfoBean = AccountConfig.getUserInfoBean();
        int sex = userInfoBean.getSex();
        int age = userInfoBean.getAge();
        float floatHeight = userInfoBean.getHeight();
        float floatWeight = userInfoBean.getWeight();
        // Height is rounded to a whole number with getHalfUpValue at scale 0, then clamped to
        // 90..300; for example 85.4 rounds to 85 and is raised to 90.
        int iheight = UnitTool.getHalfUpValue(floatHeight, 0).intValue();

        // Weight is sent in tenths
        int iweight = UnitTool.getHalfUpValue(floatWeight * 10, 0).intValue();
        Log.i(TAG, "身高 = " + iheight + " 体重 = " + iweight);
        if (iheight < 90) {
            iheight = 90;
            Log.i(TAG, "身高小于40");
        }

        if (iheight > 300) {
            iheight = 300;
            Log.i(TAG, "身高大于40");
        }

        // Weight is clamped to 140..4000 tenths, which is 14.0..400.0; for example 65.46 becomes
        // 654.6, rounds to 655 and passes unchanged.
        if (iweight < 140) {
            iweight = 140;
            Log.i(TAG, "体重小于14");
        }
        if (iweight > 4000) {
            iweight = 4000;
            Log.i(TAG, "体重大于400");
        }

        return new UserInfo(iResultCallback, 5, sex, age, iheight, iweight);
    }


    /**
     * Dismisses any earlier dialog first, so the dialog field never holds more than one.
     */
    private void showDialogTip(String info, View.OnClickListener listener) {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this, info, listener);
        dialog.show();
    }

    /**
     * Clearing the field makes later calls from showDialogTip or onDestroy do nothing when no
     * dialog is open.
     */
    private void dimissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    public void returnMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Disconnects, opens the scan screen and closes this one, so a retry starts from a fresh scan.
     */
    private void startReBind() {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
        startActivity(DeviceScanActivity.class);
        finish();
    }


    @OnClick(R.id.btn_ok)
    public void onClick() {
        // Picks the route by comparing the shown text with the success string, ignoring case and
        // surrounding spaces; the failure path puts binding_device_tips there, so it leads to
        // startReBind.
        if (tv_result_su.getText().toString().trim().equalsIgnoreCase(getString(R.string.bing_successful))) {
            SelnoRexPushService.startService();
            SyncDataService.startService(false);
            GlobalEvent globalEvent = new GlobalEvent();
            globalEvent.setCode(1000);
            // The event is posted before this screen opens MainActivity and finishes.
            EventBus.getDefault().post(globalEvent);
            returnMainActivity();
            finish();
        } else {
            startReBind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it is not left attached to the destroyed window.
        dimissDialog();
    }
}
