/*
 * Shows the app version, the bound device's id and its firmware version, and runs the firmware
 * update check. Each time the screen resumes, a DeviceVersion command refreshes localVersion from
 * the device. The update check sends BindStart and compares the device's user id with the
 * account's. It then asks the server for the product's latest version and, if that is higher, asks
 * the user to confirm. On confirmation it puts the device into upgrade mode and opens DfuActivity
 * with the download URL. Both Bluetooth commands share one callback, which tells them apart by
 * class, and one dialog field holds whichever prompt is open.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.QueryProductVersionObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;
import com.selnorex.bluetooth.protocol.command.device.UpgradeMode;

import no.nordicsemi.android.ota.activity.DfuActivity;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.tv_appversion)
    TextView tv_appversion;
    @BindView(R.id.tv_dn)
    TextView tv_dn;
    @BindView(R.id.tv_firwareversion)
    TextView tv_firwareversion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.help);
        initView();

    }

    private void initView() {
        try {
            // If the package lookup fails, the label keeps whatever the layout gave it.
            tv_appversion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        // The stored bound-device record supplies the first firmware version, and onClick compares
        // against it until a DeviceVersion reply replaces it.
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (userBindDevice != null) {
            localVersion = userBindDevice.getDeviceVersion();
            tv_dn.setText("" + userBindDevice.getDeviceId());
            tv_firwareversion.setText("" + localVersion);
        } else {
            tv_dn.setText(getString(R.string.unknown));
            tv_firwareversion.setText(getString(R.string.unknown));
        }


    }

    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * Clicks within 800 ms of the last one are ignored. Without a known device version there is
     * nothing to compare, so nothing is sent. BindStart runs first so the server is queried only
     * when the device's user id matches the signed-in account.
     */
    @OnClick(R.id.tv_check_update)
    public void onClick() {
        // Clicks at 1000 and 1500, for example, differ by 500, which is under 800, so the second
        // returns and lastClickTime stays at 1000.
        if (System.currentTimeMillis() - lastClickTime < 800) {

            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The network is checked before Bluetooth because the check ends in a server query.
        if (!NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())) {
            showToast(getString(R.string.http_network_failed));
            return;
        }
        if (localVersion == null) {
            showToast(getString(R.string.device_version_get_failed));
            return;
        }
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.loading));
            BindStart bindStart = new BindStart(iResultCallback);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(bindStart);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so localVersion is read from the device again, for instance after
        // coming back from another screen.
        getDeviceVersionInfo();
    }

    private void getDeviceVersionInfo() {
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.loading));

            // The reply is not read from this command; on success the version is taken from
            // GlobalVarManager.
            DeviceVersion deviceVersion = new DeviceVersion(iResultCallback, (byte) 0x01);

            AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                    .sendCommand(deviceVersion);
        }


    }


    private String localVersion;

    /**
     * Shared by DeviceVersion and BindStart; both methods branch on the command's class, so any
     * other command sent with this callback would fall through every branch.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onFail(final BaseCommand baseCommand) {
            // Loading is dismissed on any failure, but only a failed version query offers a retry;
            // a failed BindStart ends without a prompt.
            dismissLoadingDialog();
            if (baseCommand instanceof DeviceVersion) {
                showDialogTip(getString(R.string.device_version_get_failed), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        // The retry calls getDeviceVersionInfo again, which shows the loading
                        // dialog anew.
                        getDeviceVersionInfo();

                    }
                });

            }

        }

        @Override
        public void onSuccess(BaseCommand baseCommand) {
            dismissLoadingDialog();

            if (baseCommand instanceof BindStart) {
                // The update lookup goes ahead only when the uid the device reported matches the
                // signed-in account; otherwise a toast ends the flow.
                if (GlobalVarManager.getInstance().getUserUID() != AccountConfig.getUserId()) {
                    showToast(getString(R.string.userUID_wrong));
                } else {
                    procHttpUpdate();
                }

            } else if (baseCommand instanceof DeviceVersion) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the UI thread so that the field and the label change together.
                        localVersion = GlobalVarManager.getInstance().getSoftVersion();
                        tv_firwareversion.setText(localVersion);
                    }
                });

            }

        }
    };

    public void procHttpUpdate() {

        QueryProductVersion queryProductVersion = new QueryProductVersion();
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (userBindDevice != null) {
            // Without a bound-device record the product code stays unset and the query is sent
            // without it.
            queryProductVersion.setProductCode(userBindDevice.getDeviceType());
        }
        RequestManager.getInstance().queryProductVersion(queryProductVersion, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {

                QueryProductVersionObtain queryProductVersionObtain = (QueryProductVersionObtain) baseObtainBean;
                // A reply with no version record is treated as already up to date.
                if (queryProductVersionObtain.getCrmProductVersion() == null) {
                    showToast(getString(R.string.last_updated));
                } else {
                    String version = queryProductVersionObtain.getCrmProductVersion().getDeviceVersion();

                    // Versions are compared as decimal numbers: server "1.2" against device "1.1"
                    // gives 1.2 > 1.1, so an upgrade is offered, while an equal or lower version
                    // reports up to date.
                    if (Float.parseFloat(version) > Float.parseFloat(localVersion)) {
                        //需要升级的版本
                        String fileUrl = queryProductVersionObtain.getCrmProductVersion().getUpdateUrl();
                        // Only a non-empty download URL leads on to the confirmation prompt.
                        if (!TextUtils.isEmpty(fileUrl)) {
                            gotoCmrUpgrade(fileUrl, version);
                        } else {
                            dismissLoadingDialog();
                            showToast(getString(R.string.invalid_update_url));
                        }
                    } else {
                        dismissLoadingDialog();
                        showToast(getString(R.string.last_updated));
                    }
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable) {

                dismissLoadingDialog();
                // The HTTP error code is turned into a message through HttpCode.
                showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(code));

            }
        });
    }

    private void gotoCmrUpgrade(final String fileUrl, final String nowVersion) {

        // The server's version is shown in the prompt, and only the positive button goes on to
        // upgrade mode.
        showDialogTip(getString(R.string.updateFw_tips, nowVersion), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                setDeviceUpgradeMode(fileUrl, nowVersion);

            }
        });
    }

    /**
     * 设备进入升级模式
     */
    private void setDeviceUpgradeMode(final String fileUrl, final String nowVersion) {
        UpgradeMode upgradeMode = new UpgradeMode(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();

                // Once the device accepts upgrade mode, the regular Bluetooth connection is
                // dropped before DfuActivity starts with the URL and target version as extras.
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
                sendMessage(1006);
                UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());

                Intent intent = new Intent(HelpActivity.this, DfuActivity.class);

                // The bound device's name gives the OTA name passed on; with no bound device record
                // the name is unknown and getDeviceOTA_Name gives its default.
                intent.putExtra("OTA_NAME",AppUtil.getDeviceOTA_Name(userBindDevice == null ? null : userBindDevice.getDeviceName()));

                intent.putExtra("url", fileUrl);
                intent.putExtra("version", nowVersion);

                startActivity(intent);

            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dismissLoadingDialog();
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
                showToast(getString(R.string.set_failed));

            }
        }, (byte) 0);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(upgradeMode);
    }
    /**
     * The one prompt that showDialogTip replaces and dimissDialog clears.
     */
    private Dialog dialog;
    private void showDialogTip(final String tip, final View.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(HelpActivity.this, tip,
                        onClickListener);
                dialog.show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Closes any open prompt before the activity goes away.
        dimissDialog();
        super.onDestroy();
    }

    private void dimissDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check allows a call when nothing is open, and clearing the field
                // prevents a second dismiss.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

    }
}
