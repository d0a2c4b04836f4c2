/*
 * Runs a device factory reset after confirmation and then removes the app's binding to the device.
 * A button tap checks the network, asks for confirmation and checks that Bluetooth is on and a
 * device is connected before sending the RestoreFactory command. Whatever result the command
 * reports, the same follow-up runs: with no stored server device id the local unbind runs at once,
 * otherwise the server unpair request must succeed first. Only after a successful unbind is a
 * success dialog shown, whose button opens EnsureDeviceNearbyActivity1 and finishes this screen.
 * The single dialog field is shared by every tip.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.EnsureDeviceNearbyActivity1;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.config.InactivityConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.UnPairDevice;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothService;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.RestoreFactory;

import java.lang.reflect.Method;

public class RestoreFactoryActivity extends BaseActivity {
  /**
   * The one tip dialog on screen, or null; it is only read and replaced inside UI-thread
   * runnables.
   */
  private Dialog dialog;
  private BluetoothAdapter mBluetoothAdapter = null;
  /**
   * True from onResume until onStop, so it stays true while the activity is paused but still
   * visible.
   */
  private boolean activityIsForeground = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_restore_factory);
    ButterKnife.bind(this);
    setTitle(getString(R.string.restore_factory));
    init();
  }

  private void init() {
    final BluetoothManager mBluetoothManager =
        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    // If the system gives no BluetoothManager the adapter stays null.
    if (mBluetoothManager != null) {
      mBluetoothAdapter = mBluetoothManager.getAdapter();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    activityIsForeground = true;
  }

  @Override protected void onStop() {
    super.onStop();
    activityIsForeground = false;
  }

  @OnClick(R.id.btnRestoreFactory) public void onClick() {
    // The network is checked before confirming because a bound device may need the server unpair
    // call.
    boolean isNetConnected = NetworkUtil.isNetworkConnected(this);
    if (!isNetConnected) {
      showToast(getString(R.string.http_network_failed));
      return;
    }
    showDialogTip(getString(R.string.restore_factory_tips), new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The confirmation closes first; a Bluetooth or connection failure then leaves only a
        // toast.
        dimissDialog();
        if (AppUtil.checkBluetooth(RestoreFactoryActivity.this)) {
          if (AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected()) {
            doRestore();
          } else {
            showToast(getString(R.string.connect_first));
          }
        }
      }
    });
  }

  private void doRestore() {
    showBigLoadingProgress(getString(R.string.setting));
    BaseCommand command = new RestoreFactory(new BaseCommand.CommandResultCallback() {
      @Override public void onSuccess(BaseCommand baseCommand) {
        HTagUtils.w("重置数据成功！");
        // Both callbacks share one branch rule: an empty server device id means the device was
        // never registered with the server, so only local cleanup runs.
        dismissLoadingDialog();
        if (TextUtils.isEmpty(BluetoothConfig.getServerDeviceID(GlobalApp.getAppContext()))) {
          dismissLoadingDialog();
          doUnbind();
          showDialogTip(getString(R.string.restore_factory_success), new View.OnClickListener() {
            @Override public void onClick(View v) {
              RestoreFactoryActivity.this.dimissDialog();
              startActivity(EnsureDeviceNearbyActivity1.class);
              finish();
            }
          });
        } else {
          // The loading dialog is already gone here; the server call shows no new progress.
          unPairDeviceServer();
        }
      }

      @Override public void onFail(BaseCommand baseCommand) {
        // A failed reset still unbinds and shows the same success message as the success path.
        HTagUtils.e("重置数据失败！");
        dismissLoadingDialog();
        if (TextUtils.isEmpty(BluetoothConfig.getServerDeviceID(GlobalApp.getAppContext()))) {
          dismissLoadingDialog();
          dimissDialog();
          doUnbind();
          showDialogTip(getString(R.string.restore_factory_success), new View.OnClickListener() {
            @Override public void onClick(View v) {
              RestoreFactoryActivity.this.dimissDialog();
              startActivity(EnsureDeviceNearbyActivity1.class);
              finish();
            }
          });
        } else {
          unPairDeviceServer();
        }
      }
    });
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(command);
  }

  private void unPairDeviceServer() {
    // The stored bind record for the current user supplies the device id sent to the server.
    UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
    UnPairDevice unPairDevice =
        new UnPairDevice(AccountConfig.getUserInfoId(), AccountConfig.getUserId(),
            bindDevice.getDeviceId());
    RequestManager.getInstance().unPairDevice(unPairDevice, new HttpResponseListener() {
      @Override
      public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
        dismissLoadingDialog();
        // A response that arrives but is not a success status only closes the loading dialog and
        // shows nothing else.
        if (HttpCode.isSuccess(statusCode)) {
          HTagUtils.w("网络解绑成功！");
          doUnbind();
          showDialogTip(getString(R.string.restore_factory_success), new View.OnClickListener() {
            @Override public void onClick(View v) {
              dimissDialog();
              startActivity(EnsureDeviceNearbyActivity1.class);
              finish();
            }
          });
        }
      }

      @Override
      public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
        HTagUtils.e("网络解绑失败！");
        dismissLoadingDialog();
        // The error text comes from the status code, and local binding data stays as it was.
        showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
      }
    });
  }

  /**
   * Order matters: the default MAC is read for doUnbindDevice before it is cleared, and the server
   * id is cleared last, so a later reset takes the local-only branch.
   */
  private void doUnbind() {
    // The flag is set before the unbind and system Bluetooth shutdown below.
    BluetoothService.isManualDisconnectBle = true;
    resetLocalDeviceInfo();
    cleanInactivityConfig();
    cleanSleepConfig();
    UserBindDevice.deleteByUserId(AccountConfig.getUserId());
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
        .doUnbindDevice(BluetoothConfig.getDefaultMac(this));
    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).closeSystemBluetooth();
    BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
    BluetoothConfig.setServerDeviceID(GlobalApp.getAppContext(), "");
  }

  /**
   * 重置本地设备相关信息
   */
  private void resetLocalDeviceInfo() {
    // Every cached device value is zeroed before sport and sleep rows are deleted and the
    // manager's onDestory runs.
    GlobalVarManager.getInstance().setBatteryPower(0);
    GlobalVarManager.getInstance().setSportSleepMode(0);
    GlobalVarManager.getInstance().setDeviceDisplayStep(0);
    GlobalVarManager.getInstance().setDeviceDisplayCalorie(0);
    GlobalVarManager.getInstance().setDeviceDisplaySleep(0);
    GlobalVarManager.getInstance().setDeviceDisplayDistance(0);
    GlobalVarManager.getInstance().setDeviceDisplaySport(0);
    GlobalVarManager.getInstance().setDeviceDisplayHeartRate(0);
    GlobalVarManager.getInstance().setDeviceDisplayMood(0);
    GlobalVarManager.getInstance().setDeviceDisplayTired(0);
    SportData.deleteAll(SportData.class);
    SleepDataDB.deleteAll(SleepDataDB.class);
    GlobalVarManager.getInstance().onDestory();
  }

  /**
   * 清除久坐设置相关
   */
  private void cleanInactivityConfig() {
    // Sets the sedentary reminder back to an empty weekday set and a 9:00 to 18:00 window.
    InactivityConfig.setInactivityWeek("");
    InactivityConfig.setInactivitySetOk(0);
    InactivityConfig.setInactivityIntervalTime(0);
    InactivityConfig.setInactivityStartTimeHours(9);
    InactivityConfig.setInactivityStartTimeMinutes(0);
    InactivityConfig.setInactivityEndTimeHours(18);
    InactivityConfig.setInactivityEndTimeMinutes(0);
  }

  private void cleanSleepConfig() {
    DeviceSyncConfig.setTime(23, 0, 7, 0);
    DeviceSyncConfig.setAutoSleepSwitch(false);
  }

  private void unpairDevice(BluetoothDevice device) {
    try {
      Method m = device.getClass().getMethod("removeBond", (Class[]) null);
      m.invoke(device, (Object[]) null);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  private void showDialogTip(final String tip, final View.OnClickListener onClickListener) {
    // When the activity is not in the foreground the tip is dropped and its listener can never
    // run.
    if (activityIsForeground) {
      // runOnUiThread lets network and Bluetooth callbacks call this from any thread.
      runOnUiThread(new Runnable() {
        @Override public void run() {
          // Closes any earlier dialog first so the field only ever holds the newest one.
          dimissDialog();
          dialog = DialogWhiteUtil.createDialogCancleAndPositive(RestoreFactoryActivity.this, tip,
              onClickListener);
          dialog.show();
        }
      });
    }
  }

  private void dimissDialog() {
    // Posted to the UI thread, so a dismiss queued before showDialogTip's runnable runs first.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
      }
    });
  }
}
