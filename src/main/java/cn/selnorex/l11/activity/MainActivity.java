/*
 * Main screen of the wristband companion app. It shows the band's connection state, battery,
 * sleep-mode switch, today's sport progress, heart-rate/mood/tired status and a friends step
 * ranking. onCreate registers a Bluetooth state receiver, builds the views, paints cached status
 * and, when online, checks server pairing and loads the ranking. Each onResume makes
 * deviceConnectListener the only connect listener, tries to reconnect and repaints progress.
 * syncNow sets isNowSyncFlag and starts the sync service. The result comes back as event bus codes
 * handled in doEventBusMessageAsync, which end in doSyncEnd. That flag is shared by connect
 * callbacks, event handlers and clicks so that a second sync is not started while one runs.
 */
package cn.selnorex.l11.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.progress.TitleProgressView;
import cn.selnorex.l11.UI.show.LineRankData;
import cn.selnorex.l11.UI.show.LineRankView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.activity.friends.FindFriendsActivity;
import cn.selnorex.l11.activity.friends.FriendsActivity;
import cn.selnorex.l11.activity.remind.RemindListActivity;
import cn.selnorex.l11.activity.setting.AdvancedActivity;
import cn.selnorex.l11.adapter.MenuAdapter;
import cn.selnorex.l11.app.AppManager;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.config.GoalConfig;
import cn.selnorex.l11.config.bean.LocalUserGoal;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.eventbus.base.EventBusMessage;
import cn.selnorex.l11.loader.LeaderBoardLoader;
import cn.selnorex.l11.model.database.DeviceStatusInfo;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.report.PhoneReportHelper;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.ImageLoaderUtil;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.l11.utils.viewUtil.MainStatusShowUtil;
import cn.selnorex.l11.utils.viewUtil.ShowUtils;
import cn.selnorex.netlib.bean.account.GetPairDevice;
import cn.selnorex.netlib.bean.account.GetPairDeviceObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.uploaddata.SyncDataService;

import com.selnorex.bluetooth.broadcast.BluetoothStateBroadcastReceiver;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothService;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;
import com.selnorex.bluetooth.utils.BackgroundThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Views are bound by the annotations below, so fields are usable only after setContentView in
 * onCreate and the base class's binding. rlBar, showBigLoadingProgress, dismissLoadingDialog,
 * showToast and checkBindDevice come from BaseActivity.
 */
public class MainActivity  extends BaseActivity {
    @BindView(R.id.drawlayout_main)
    DrawerLayout drawlayoutMain;
    @BindView(R.id.cb_sleep)
    CheckBox cbSleep;
    @BindView(R.id.ll_device_power)
    LinearLayout llDevicePower;
    @BindView(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView mPullRefreshScrollView;
    @BindView(R.id.ic_sleep_icon)
    ImageView icSleepIcon;
    @BindView(R.id.tv_device_power)
    TextView tvDevicePower;
    @BindView(R.id.iv_device_power)
    ImageView ivDevicePower;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_status)
    TextView tvDeviceStatus;
    @BindView(R.id.iv_sync)
    ImageView ivSync;
    @BindView(R.id.lv_menu)
    ListView lvMenu;
    @BindView(R.id.connectIcon)
    ImageView connectIcon;
    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;

    @BindView(R.id.lineRankViewFriends)
    LineRankView lineRankViewFriends;

    @BindView(R.id.mainDeviceStatus)
    LinearLayout mainDeviceStatus;
    @BindView(R.id.mainStatus)
    LinearLayout mainStatus;
    @BindView(R.id.sv_main)
    ScrollView svMain;

    /**
     * Used only in the 1003 branch to stamp the time a sync ended.
     */
    private Calendar calendar;
    /**
     * isNowSyncFlag is set inside syncNow's UI runnable and cleared by doSyncEnd,
     * onDeviceDisconnected and the connect timeout. sleepModelFlag holds the checkbox state
     * captured at tap time, so dialog and command callbacks know which way to apply or revert.
     */
    private boolean isNowSyncFlag = false, sleepModelFlag = false;

    /**
     * Taken from ivSync's drawable in initView, so that drawable must be an AnimationDrawable;
     * started in syncNow and stopped on every path that ends a sync.
     */
    private AnimationDrawable an_sync;
    /**
     * Receiver and filter are registered in onCreate and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private IntentFilter filter;
    private BluetoothStateBroadcastReceiver BluetoothStateReceiver;

    /**
     * Both formats use the default locale; in the 1003 branch they give the weekday name in upper
     * case plus 24-hour time, such as "MONDAY 09:30" in an English locale.
     */
    private DateFormat dateFormat_time = new SimpleDateFormat("HH:mm");
    private DateFormat dateFormat_week = new SimpleDateFormat("EEEE");
    private String LASTUPDATETIME = "";

    /**
     * Registered in regConnectListener and removed in onDestroy. onConnected does nothing; the
     * screen updates only once the link can carry commands.
     */
    private BluetoothManagerDeviceConnectListener deviceConnectListener = new BluetoothManagerDeviceConnectListener() {
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onConnectFailed() {
            // A failed connection is shown exactly like a dropped one.
            onDeviceDisconnected();
        }

        @Override
        public void onConnectDeviceTimeOut() {
            // Clears loading and sync state so the next pull or sync tap can start a new sync.
            dismissLoadingDialog();
            isNowSyncFlag = false;
            an_sync.stop();
        }

        @Override
        public void onEnableToSendComand(BluetoothDevice bluetoothDevice) {
            // The screen is repainted through runOnUiThread because this callback arrives from the
            // Bluetooth manager.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    tvDeviceStatus.setText(getString(R.string.connected));
                    connectIcon.setImageResource(R.mipmap.ic_device_connected);
                }
            });

            // Stops any scan still running now that the band is linked.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).cancelDiscovery();
            Activity now = AppManager.getAppManager().currentActivity();
            // Battery is requested on every connection. The automatic sync below runs only if this
            // activity is in front and no sync is running.
            getDevicePower();
            if (now != null && now instanceof MainActivity) {
                if (!isNowSyncFlag) {
                    long time = DeviceSyncConfig.getLastSyncTime();
                    // The threshold is 30 × 60 × 1000 = 1,800,000 ms. onResume sets the last sync
                    // time to 0, so on the first connection after a resume the difference equals
                    // the current time and a sync always starts.
                    if ((System.currentTimeMillis() - time) >= (30 * 60 * 1000)) { //超过半小时未同步则自动同步
                        dismissLoadingDialog();
                        syncNow();
                    }
                }
            }
        }
    };
    /**
     * Keeps at most one friends-account join query outstanding; both listener results set it back
     * to 0.
     */
    private int queryLeaderBoardCount = 0;
    /**
     * The join query reports through onFriendsAccountResult, which stores the account and calls
     * queryLeaderBoard again. That call now has an id, so it goes to the ranking query, whose list
     * reaches showRankView.
     */
    private LeaderBoardLoader.LeaderBoardLoaderListener leaderBoardLoaderListener = new LeaderBoardLoader.LeaderBoardLoaderListener() {
        @Override
        public void onResult(List<LeaderBoard> resultList) {
            queryLeaderBoardCount = 0;
            showRankView(resultList);
        }

        @Override
        public void onFriendsAccountResult(List<FriendsAccount> friendsAccountList) {
            queryLeaderBoardCount = 0;
            // Expects a non-empty list; only the first account is stored.
            FriendsAccount friendsAccount = friendsAccountList.get(0);
            AccountConfig.setFriendsAccountInfo(friendsAccount);
            queryLeaderBoard();
        }
    };

    /**
     * The one dialog this screen holds; every showDialogTip dismisses it before creating the next.
     */
    private Dialog dialog;
    /**
     * Created in initData and nulled in onDestroy; scroll2Top and syncNow post delayed work to it.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData because initData paints views and reads an_sync state set
        // up there; initData also creates mHandler, which onResume's scroll2Top needs. The result
        // of checkBindDevice is not used here.
        setContentView(R.layout.activity_main);
        BluetoothStateReceiver = new BluetoothStateBroadcastReceiver();
        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(BluetoothStateReceiver, filter);
        initView();
        initData();
        checkBindDevice(true);
    }

    /**
     * Cached device status is painted first whether or not there is a network. Server pairing and
     * the ranking are fetched only when a network is connected.
     */
    private void initData() {
        mHandler = new Handler();
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.saveAndGetDeviceStatusInfoLocal(GlobalVarManager.getInstance());
        doSyncRefreshViews(deviceStatusInfo);

        if (NetworkUtil.isNetworkConnected(this)) {
            getPairDevice4Server();
            queryLeaderBoard();
        }

    }

    private void getPairDevice4Server() {
        // Asks the server which devices of model "L11" are paired to the current user.
        GetPairDevice getPairDevice = new GetPairDevice(AccountConfig.getUserId(), "L11");
        RequestManager.getInstance().getPairDevice(getPairDevice, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int recode, BaseObtainBean response) {
                if (HttpCode.isSuccess(recode)) {
                    GetPairDeviceObtain getPairDeviceObtain = (GetPairDeviceObtain) response;
                    // A null or empty list means the server knows no device for this account. The
                    // locally stored bind record, if any, is then uploaded through onServerPair.
                    // Error responses are ignored.
                    if (getPairDeviceObtain.details == null || getPairDeviceObtain.details.size() <= 0) {
                        HTagUtils.e("该账号之前没有在网络绑定过设备,将本地已绑定的设备信息上传");
                        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
                        if (userBindDevice == null) {
                            return;
                        }
                        onServerPair(userBindDevice);
                    } else {
                        HTagUtils.w("主界面获取绑定的设备成功," + "设备个数 --> " + getPairDeviceObtain.details.size());
                    }
                }
            }

            @Override
            public void onResponseError(int recode, BasePostBean postBean, Throwable error) {

            }
        });
    }

    private void onServerPair(final UserBindDevice userBindDevice) {
        // The pairing request is built entirely from the local bind record. On success the device
        // id is stored as the server device id in BluetoothConfig; failures are only logged.
        PairDevice pairDevice = new PairDevice(AccountConfig.getUserInfoId(), userBindDevice.getUserId(), 1, userBindDevice.getDeviceId(), "L11", userBindDevice.getDeviceVersion(), userBindDevice.getDeviceName(), userBindDevice.getDeviceAddress());
        RequestManager.getInstance().pairDevice(pairDevice, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int recode, BaseObtainBean response) {
                if (HttpCode.isSuccess(recode)) {
                    HTagUtils.w("主页面，设备绑定成功");
                    BluetoothConfig.setServerDeviceID(GlobalApp.getAppContext(), userBindDevice.getDeviceId());
                } else {
                    HTagUtils.e("主页面，设备已经绑定失败");
                }
            }

            @Override
            public void onResponseError(int recode, BasePostBean postBean, Throwable error) {
                HTagUtils.e("主页面，设备已经绑定失败" + recode);
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "----------onResume()");
        super.onResume();
        // Resetting the last sync time to 0 forces the 30-minute check in onEnableToSendComand to
        // pass, so reconnecting after a resume always triggers a sync. The listener is registered
        // before reconnectDevice so the connect result reaches this screen.
        DeviceSyncConfig.setLastSyncTime(0);
        scroll2Top();
        checkStatus();
        regConnectListener();
        reconnectDevice();
        showSportProgressInfo();
    }

    private void showSportProgressInfo() {
        // Repaints only the five progress views from stored status, not battery, sleep or
        // heart-rate views.
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.saveAndGetDeviceStatusInfoLocal(GlobalVarManager.getInstance());
        showSportInfo(deviceStatusInfo);
    }

    private void regConnectListener() {
        // All listeners are cleared before this activity's is added, so it is the only one and
        // repeated resumes do not stack duplicates.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearBluetoothManagerDeviceConnectListeners();
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).addBluetoothManagerDeviceConnectListener(deviceConnectListener);
    }

    /**
     * 获取电池电量
     */
    private void getDevicePower() {
        // Without a bound device nothing is sent. On success the value is read from
        // GlobalVarManager, where the command stores it. On failure -1 is passed, which hides the
        // battery row.
        if (!checkBindDevice(false)) {
            return;
        }
        BatteryPower batteryPower = new BatteryPower(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                showDevicePower(-1);
            }
        });
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(batteryPower);
    }

    private void showDevicePower(final int power) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value of 0 or below hides the row, so -1 serves as "unknown". For example,
                // 57 shows "57%" with the icon ShowUtils picks for that level.
                if (power > 0) {
                    llDevicePower.setVisibility(View.VISIBLE);
                    tvDevicePower.setText(power + "%");

                    ivDevicePower.setImageResource(ShowUtils.getDevicePowerLevelDrawable2(power));
                } else {
                    llDevicePower.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 重连手环
     */
    private void reconnectDevice() {
        // Three cases: Bluetooth off shows the disconnected state; bound but not linked shows a
        // connecting dialog and asks the manager to re-register its service; already linked
        // refreshes battery and status.
        if (!checkBindDevice(false)) {
            return;
        }

        if (!AppUtil.checkBluetooth(this)) {
            onDeviceDisconnected();
        } else if (!isDeviceConnected()) {
            showDevicePower(-1);
            dismissLoadingDialog();
            showBigLoadingProgress(getString(R.string.connecting));
            // Marks that a connection was attempted, so if it fails onDeviceDisconnected shows one
            // toast.
            showToastFlag = true;
            HTagUtils.d("此时同步服务是否还存在 --> " + AppManager.isServiceRunning(this, SyncDataService.class.getName()));
            HTagUtils.d("此时蓝牙服务是否还存在 --> " + AppManager.isServiceRunning(this, BluetoothService.class.getName()));
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).redoRegiresterService();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currPer = GlobalVarManager.getInstance().getBatteryPower();
                    // A battery level of 0 or below means it has not been read since the
                    // reconnect, so it is fetched again instead of shown.
                    if (currPer <= 0) {
                        //手环重连之后拿到电池电量
                        getDevicePower();
                    } else {
                        showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
                    }
                    tvDeviceStatus.setText(getString(R.string.connected));
                    connectIcon.setImageResource(R.mipmap.ic_device_connected);
                }
            });

        }
    }

    private boolean isDeviceConnected() {
        // The manager is queried twice, once for the log and once for the result.
        HTagUtils.d("当前APK与设备是否已经连接成功 --> " + AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected());
        return AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected();
    }

    private void checkStatus() {
        // With no bound device the disconnected state is shown; the device name is refreshed in
        // every case.
        if (!checkBindDevice(false)) {
            onDeviceDisconnected();
        }
        tvDeviceName.setText(AppUtil.getShowName());
    }

    //手环断开连接
    private void onDeviceDisconnected() {
        // Resets all connection and sync indicators on the UI thread. The toast appears only when
        // showToastFlag is set and the flag is then cleared, so repeated disconnect events give
        // one toast per connection attempt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showDevicePower(-1);
                tvDeviceStatus.setText(getString(R.string.disconnected));
                connectIcon.setImageResource(R.mipmap.ic_device_disconnected);
                if (showToastFlag) {
                    showToast(getString(R.string.disconnected));
                    showToastFlag = false;
                }
                isNowSyncFlag = false;
                an_sync.stop();
            }
        });
    }

    private void initView() {
        // The base class's title bar is hidden because this screen has its own.
        rlBar.setVisibility(View.GONE);

        tvMainBarTitle.setText(getString(R.string.app_big_name));
        // Stopped at once so the sync icon starts idle.
        an_sync = (AnimationDrawable) ivSync.getDrawable();
        an_sync.stop();

        lvMenu.setAdapter(new MenuAdapter(this));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                drawlayoutMain.closeDrawers();
                // Positions 0 to 5 must match the order of items in MenuAdapter; any other
                // position only closes the drawer.
                switch (i) {
                    case 0:
                        startActivity(SetUpDeviceActivity.class);
                        break;
                    case 1:
                        startActivity(RemindListActivity.class);
                        break;
                    case 2:
                        startActivity(GoalActivity.class);
                        break;
                    case 3:
                        startActivity(AdvancedActivity.class);
                        break;
                    case 4:
                        //个人信息
                        startActivity(AccountInfoActivity.class);
                        break;
                    case 5:
                        //意见反馈
                        AppUtil.sendEmail(MainActivity.this);
                        break;
                }
            }
        });

        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refreshing2));
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing1));
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refreshing3));
        // Only pulling down from the top refreshes; onPullUpToRefresh is left empty for that
        // reason.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull starts a sync only if none is running and a device is bound. The spinner
                // is closed after 4000 ms in every case, or earlier by doSyncEnd.
                if (!isNowSyncFlag) {
                    if (checkBindDevice(true)) {
                        syncNow();
                    }
                }
                //下拉刷新4秒之后自动结束刷新
                BackgroundThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshScrollView.onRefreshComplete();
                            }
                        });
                    }
                }, 4000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    private void scroll2Top() {
        // The 400 ms delay lets layout changes settle before scrolling. mHandler must already
        // exist, so this cannot be called before initData.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView svMain = (ScrollView) findViewById(R.id.sv_main);
                svMain.smoothScrollTo(0, 0);
            }
        }, 400);

    }

    //EventBus接收消息的方法
    @Override
    public void doEventBusMessageAsync(EventBusMessage msg) {
        super.doEventBusMessageAsync(msg);
        // Codes: 1000 start a sync, 1001 sync failed, 1002/1004/1005 repaint from stored status,
        // 1003 sync succeeded, 1006 band disconnected, 1007 band bound to another user. Each
        // branch reaches views only through helpers that post to the UI thread.
        switch (msg.getCode()) {
            case 1000:
                Log.d(TAG, "收到同步消息,准备进行同步");
                syncNow();
                break;
            case 1001:
                Log.d(TAG, "收到同步消息,同步失败");
                doSyncEnd(false);
                break;
            case 1002:
            case 1004:
            case 1005:
                Log.d(TAG, "收到刷新消息,进行同步界面刷新");
                DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.saveAndGetDeviceStatusInfoLocal(GlobalVarManager.getInstance());
                doSyncRefreshViews(deviceStatusInfo);
                break;
            case 1003:
                calendar = Calendar.getInstance();
                // Only LASTUPDATETIME is updated here; the text is built from the weekday and time
                // formats above.
                LASTUPDATETIME = dateFormat_week.format(calendar.getTime()).toUpperCase() + " " + dateFormat_time.format(System.currentTimeMillis());
                Log.d(TAG, "收到同步消息,同步结束");
                // The bind record's address is kept only while the current user still has one.
                final UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
                if (userBindDevice != null) {
                    Log.i("解绑删除数据",userBindDevice.getDeviceAddress());
                    // Stores the bound address in a static field of BindDeviceActivity for use
                    // outside this screen.
                    BindDeviceActivity.deviceAddress = userBindDevice.getDeviceAddress();
                }
                // Called after the address is stored, so the success toast and saved sync time
                // come last.
                doSyncEnd(true);
                break;
            case 1006:
                Log.d(TAG, "收到设备断开连接消息,进行界面刷新");
                // Clearing the flag before onDeviceDisconnected suppresses the disconnect toast
                // for this event.
                showToastFlag = false;
                onDeviceDisconnected();
                break;
            case 1007:
                Log.d(TAG, "收到不同用户绑定手环信息");
                //刷新UID错误，设备解绑并且重新启动配对界面

                showDialogTip(getString(R.string.userUID_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dimissDialog();
                        // Order matters: the local bind record is deleted, then the band is
                        // unbound using the stored MAC, and only after that is the MAC cleared to
                        // "" before the pairing flow opens.
                        UserBindDevice.deleteByUserId(AccountConfig.getUserId());
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice(BluetoothConfig.getDefaultMac(MainActivity.this));
                        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
                        startActivity(EnsureDeviceNearbyActivity1.class);
                    }
                });
                break;

        }
    }

    /**
     * Set by reconnectDevice and consumed by onDeviceDisconnected.
     */
    private boolean showToastFlag = false;

    //同步结束后重置界面状态
    private void doSyncEnd(final boolean isSuccess) {
        // Resets every piece of sync UI state on the UI thread. Only a success saves the last sync
        // time, which blocks automatic syncs on connection for the next 30 minutes, and reports
        // the phone mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNowSyncFlag = false;
                mPullRefreshScrollView.onRefreshComplete();
                an_sync.stop();
                scroll2Top();
                dismissLoadingDialog();
                if (isSuccess) {
                    DeviceSyncConfig.setLastSyncTime(System.currentTimeMillis());
                    showToast(getString(R.string.sync_data_ok));

                    PhoneReportHelper.reportPhoneMode(AccountConfig.getAccountId());
                } else {
                    showToast(getString(R.string.sync_data_fail));
                }
            }
        });
    }

    private void doSyncRefreshViews(final DeviceStatusInfo deviceStatusInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
                // A stored sleep mode of 0 means off and any other value means on; the checkbox
                // and icon are set together so they agree.
                if (deviceStatusInfo.getSportSleepMode() == 0) {
                    icSleepIcon.setImageResource(R.mipmap.ic_sleep_off);
                    cbSleep.setChecked(false);
                } else {
                    icSleepIcon.setImageResource(R.mipmap.ic_sleep);
                    cbSleep.setChecked(true);
                }
                showSportInfo(deviceStatusInfo);
                // The heart-rate, mood and tired block is filled only when AppUtil enables it, and
                // is hidden otherwise.
                if (AppUtil.isShowHeartRate()) {
                    mainStatus.setVisibility(View.VISIBLE);
                    MainStatusShowUtil.showHeartRateResult(mainStatus, deviceStatusInfo.getHeartRate());
                    MainStatusShowUtil.showMoodResult(mainStatus, deviceStatusInfo.getMood());
                    MainStatusShowUtil.showTiredResult(mainStatus, deviceStatusInfo.getTired());
                } else {
                    mainStatus.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showSportInfo(DeviceStatusInfo deviceStatusInfo) {
        // The five progress views live inside the mainDeviceStatus container, so they are looked
        // up there and each is filled by setSportInfo.
        TitleProgressView tp_stpes = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_stpes);//步数
        TitleProgressView tp_calories = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_calories);//卡路里
        TitleProgressView tp_sleep = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_sleep);//睡眠
        TitleProgressView tp_distance = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_distance);//距离
        TitleProgressView tp_sport = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_sport);//运动时间
        Log.i(TAG, "deviceStatusInfo = " + deviceStatusInfo.getSleepTime());
        setSportInfo(tp_stpes, deviceStatusInfo);
        setSportInfo(tp_calories, deviceStatusInfo);
        setSportInfo(tp_sleep, deviceStatusInfo);
        setSportInfo(tp_distance, deviceStatusInfo);
        setSportInfo(tp_sport, deviceStatusInfo);
    }

    private void setSportInfo(TitleProgressView tp, DeviceStatusInfo deviceStatusInfo) {
        // The view's id selects an index from 1 to 5, a goal and a current value. An unknown id
        // leaves all three at 0.
        LocalUserGoal userGoal = GoalConfig.getLocalUserGoal();
        int index = 0;
        int goalValue = 0;
        int currValue = 0;
        switch (tp.getId()) {
            case R.id.tp_stpes://步数
                index = 1;
                goalValue = userGoal.getGoals_step();
                currValue = deviceStatusInfo.getStep();
                // A goal of 0 falls back to 7000 steps. For example, with no stored goal and 4200
                // steps taken, goalValue becomes 7000 and currValue 4200.
                if (goalValue == 0) {
                    goalValue = 7000;
                }
                break;
            case R.id.tp_calories://卡路里
                index = 2;
                goalValue = userGoal.getGoals_calories();
                currValue = deviceStatusInfo.getCalories();
                // Fallbacks for the next cases are 350 calories, 8 for sleep and 5 for distance.
                if (goalValue == 0) {
                    goalValue = 350;
                }
                break;
            case R.id.tp_sleep://睡眠
                index = 3;
                goalValue = userGoal.getGoals_sleep();
                currValue = deviceStatusInfo.getSleepTime();
                HTagUtils.w("界面拿到的当前的睡眠时长是 --> " + currValue);
                if (goalValue == 0) {
                    goalValue = 8;
                }
                break;
            case R.id.tp_distance://距离
                index = 4;
                goalValue = userGoal.getGoals_distance();
                currValue = deviceStatusInfo.getDistance();
                if (goalValue == 0) {
                    goalValue = 5;
                }
                break;
            case R.id.tp_sport://运动时间
                index = 5;
                goalValue = userGoal.getGoals_activeMinutes();
                currValue = deviceStatusInfo.getSportTime();
                // Active minutes have no fallback, so a goal of 0 is passed through to the
                // helpers.
                break;
        }
        // All label text, icon, progress drawable, maximum and highlight come from
        // MainStatusShowUtil keyed by the index, so the index order must match that helper.
        String name = MainStatusShowUtil.getName(index);
        String goal = MainStatusShowUtil.getGoal(index, goalValue);
        String curr = MainStatusShowUtil.getCurr(index, currValue);
        String descript = MainStatusShowUtil.getDescript(index);
        int icon = MainStatusShowUtil.getIcon(index, goalValue, currValue);
        int progressId = MainStatusShowUtil.getProgressId(index);
        int maxValue = MainStatusShowUtil.getMaxValue(index, goalValue);
        boolean color = MainStatusShowUtil.getColor(index, goalValue, currValue);
        tp.reFreshData(name, goal, curr, descript, icon, progressId, currValue, maxValue, color);
    }


    private void syncNow() {
        // With no bound device reconnectDevice is called, but it returns at once in that case.
        if (!checkBindDevice(true)) {
            reconnectDevice();
        }

        if (!isNowSyncFlag) {
            Log.i(TAG, "--------syncNow()");
            // The service is started before the UI runnable, and the sync broadcast is sent 500 ms
            // after the flag is set so the service has time to start.
            SyncDataService.startService(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The binding is checked again on the UI thread; if none is bound the sync is
                    // abandoned with a toast, leaving isNowSyncFlag false.
                    if (!checkBindDevice(false)) {
                        an_sync.stop();
                        dismissLoadingDialog();
                        showToast(getString(R.string.no_bind_device));
                        return;
                    }
                    // The phone-mode sync time is recorded only while the phone mode has not yet
                    // been reported.
                    if (!PhoneModeConfig.isReported()) {
                        PhoneModeConfig.setSynchroTime(System.currentTimeMillis());
                    }
                    isNowSyncFlag = true;
                    showBigLoadingProgress(getString(R.string.syncting));
                    an_sync.start();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HTagUtils.d("准备发出同步设备数据的广播！");
                            SyncDataService.sendUploadBroadcast(SyncDataService.ACTION_DEVICE_SYNC_NOW);
                        }
                    }, 500);

                }
            });
        }
    }

    @OnClick({R.id.cb_sleep, R.id.rl_connectLayout, R.id.lineRankViewFriends, R.id.tv_add_friend, R.id.iv_menu, R.id.iv_sync,
            R.id.tp_stpes, R.id.tp_calories, R.id.tp_sleep, R.id.tp_distance, R.id.tp_sport, R.id.ll_hear_beat, R.id.ll_mood, R.id.ll_tired})
    public void onClick(View view) {
        // After the switch, every tapped view is also passed to showDataChart, which acts only on
        // the progress and status ids. The early return for iv_sync skips that call.
        switch (view.getId()) {
            case R.id.cb_sleep:
                // Captures the new checkbox state. Confirming sends it to the band; cancelling, or
                // confirming with Bluetooth off, puts the checkbox back.
                sleepModelFlag = cbSleep.isChecked();
                showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dimissDialog();
                        if (!AppUtil.checkBluetooth(MainActivity.this)) {
                            // The expression is simply the opposite of sleepModelFlag.
                            cbSleep.setChecked(sleepModelFlag ? false : true);
                        } else {
                            if (sleepModelFlag) {
                                synSleepMode(1);
                            } else {
                                synSleepMode(0);
                            }
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dimissDialog();
                        // Cancel reverts the checkbox without sending anything.
                        cbSleep.setChecked(!sleepModelFlag);
                    }
                });

                break;
            case R.id.rl_connectLayout:
                if (!checkBindDevice(true)) {
                    break;
                }
                reconnectDevice();
                break;
            case R.id.lineRankViewFriends://跳转至好友界面
                startActivity(FriendsActivity.class);
                break;
            case R.id.tv_add_friend://跳转至添加好友界面
                startActivity(FindFriendsActivity.class);
                break;
            case R.id.iv_menu://侧边栏
                Log.i(TAG, "进去侧边栏菜单");
                // Scrolling to top is also scheduled when the drawer opens.
                drawlayoutMain.openDrawer(Gravity.LEFT);
                scroll2Top();
                break;
            case R.id.iv_sync://同步
                Log.i(TAG, "进入同步方法syncNow()");
                // When the check fails the method returns before showDataChart; a bound device is
                // still required before syncNow.
                boolean isSupportSync = AppUtil.checkBluetoothAndShowTip(this);
                if (!isSupportSync) {
                    return;
                }
                if (!isNowSyncFlag) {
                    if (!checkBindDevice(true)) {
                        break;
                    }
                    syncNow();
                }
                break;
        }
        showDataChart(view);
    }

    //同步设备的睡眠模式
    public void synSleepMode(final int sleepMode) {
        // Pending commands are cleared so the switch setting is sent next. On success only the
        // icon changes, since the checkbox already shows the new state; on failure the checkbox is
        // reverted.
        showBigLoadingProgress(getString(R.string.syncting));
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        SwitchSetting switchSetting = new SwitchSetting(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //同步成功之后更新状态
                        if (sleepModelFlag) {
                            icSleepIcon.setImageResource(R.mipmap.ic_sleep);
                        } else {
                            icSleepIcon.setImageResource(R.mipmap.ic_sleep_off);
                        }
                    }
                });

            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cbSleep.setChecked(!sleepModelFlag);
                    }
                });
            }
        }, 3, (byte) 1, (byte) 2, (byte) sleepMode);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(switchSetting);
    }


    /**
     * 处理获取好友排行逻辑
     */
    private void queryLeaderBoard() {
        // Returns while a join query is outstanding. With no stored friends account, or an id of
        // -1, a join query is made; otherwise the ranking is queried with the stored id.
        if (queryLeaderBoardCount >= 1) return;
        FriendsAccount FriendsAccount = AccountConfig.getFriendsAccountInfo();
        if (FriendsAccount == null || FriendsAccount.getDdId() == -1) {
            queryLeaderBoardCount++;
            //查询好友账号
            LeaderBoardLoader.getInstance().leaderBoardQueryJoin(leaderBoardLoaderListener);
        } else {
            LeaderBoardLoader.getInstance().queryLeaderBoard(FriendsAccount.getDdId(), leaderBoardLoaderListener);
        }
    }

    /**
     * 处理显示好友排名界面
     *
     * @param resultList
     */
    private void showRankView(List<LeaderBoard> resultList) {
        // A null or empty list leaves the current ranking in place.
        if (resultList == null || resultList.size() <= 0) {
            return;
        }
        final List<LineRankData> lineRankDatas = new ArrayList<>();
        // At most five entries are used: the loop breaks after index 4, so entries 0 to 4 are
        // shown.
        for (int i = 0; i <= resultList.size() - 1; i++) {
            LineRankData lineRankData = new LineRankData();
            LeaderBoard leaderBoard = resultList.get(i);
            lineRankData.setTop(false);

            UserInfoBean localUser = AccountConfig.getUserInfoBean();
            if (localUser != null && leaderBoard.getUserName() != null) {
                // The entry whose user name equals the local user's is flagged as top.
                if (leaderBoard.getUserName().equals(localUser.getUserName())) {
                    lineRankData.setTop(true);
                }
            }
            lineRankData.setValue(leaderBoard.getSportsStep());
            ImageLoaderUtil.downloadIconImage(new SoftReference<>(GlobalApp.getAppContext()), leaderBoard.getIconUrl(), new ImageLoaderUtil.ImageLoaderUtilListener() {
                @Override
                public void downloaded(Bitmap bitmap) {
                    // The global isRun flag decides whether a finished icon download redraws the
                    // ranking view. The first callback while it is false only sets it to true.
                    if (GlobalApp.isRun) {
                        lineRankViewFriends.invalidate();
                    }
                    GlobalApp.isRun = true;
                }
            });
            lineRankData.setIconUrl(leaderBoard.getIconUrl());
            lineRankDatas.add(lineRankData);
            if (i == 4) {
                break;
            }
        }
        lineRankViewFriends.setLineRankDatas(lineRankDatas);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it asks before exiting the whole app.
        if (drawlayoutMain.isDrawerOpen(Gravity.LEFT)) {
            drawlayoutMain.closeDrawers();
        } else {
            showDialogTip(getString(R.string.exit_app), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dimissDialog();
                    AppManager.getAppManager().AppExit(MainActivity.this);
                }
            });
        }
    }

    /**
     * 封装对话框点击确定和取消的话，只有确定执行指定的点击事件，取消无特殊处理
     *
     * @param tip
     * @param onClickListener
     */
    private void showDialogTip(final String tip, final View.OnClickListener onClickListener) {
        // Only confirm runs the listener; cancel only closes. The previous dialog is dismissed
        // first so the dialog field always holds the one on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(MainActivity.this, tip, onClickListener);
                dialog.show();
            }
        });

    }

    /**
     * Same as above but with a separate cancel listener, used where cancel must undo a change.
     */
    private void showDialogTip(final String tip, final View.OnClickListener pOnClickListener, final View.OnClickListener nOnClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(MainActivity.this, tip, pOnClickListener, nOnClickListener);
                dialog.show();
            }
        });
    }

    private void dimissDialog() {
        // Activity.runOnUiThread runs at once when already on the UI thread, so inside
        // showDialogTip the old dialog is closed before the new one is assigned.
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


    private void showDataChart(View view) {
        Intent intent = new Intent(this, DataChartActivity.class);
        // Sends a "position" extra from 0 to 7: steps, calories, sleep, distance, active time,
        // heart rate, mood, tired. Any other id opens nothing.
        switch (view.getId()) {
            case R.id.tp_stpes:
                intent.putExtra("position", 0);
                this.startActivity(intent);
                break;
            case R.id.tp_calories:
                intent.putExtra("position", 1);
                this.startActivity(intent);
                break;
            case R.id.tp_sleep:
                intent.putExtra("position", 2);
                this.startActivity(intent);
                break;
            case R.id.tp_distance:
                intent.putExtra("position", 3);
                this.startActivity(intent);
                break;
            case R.id.tp_sport:
                intent.putExtra("position", 4);
                this.startActivity(intent);
                break;
            case R.id.ll_hear_beat:
                intent.putExtra("position", 5);
                this.startActivity(intent);
                break;
            case R.id.ll_mood:
                intent.putExtra("position", 6);
                this.startActivity(intent);
                break;
            case R.id.ll_tired:
                intent.putExtra("position", 7);
                this.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration in onCreate and the listener added in onResume. Pending handler
        // callbacks are removed so delayed scrolls or sync broadcasts do not run after
        // destruction.
        unregisterReceiver(BluetoothStateReceiver);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).removeBluetoothManagerDeviceConnectListeners(deviceConnectListener);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
