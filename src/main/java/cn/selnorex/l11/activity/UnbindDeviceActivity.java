/*
 * Unbinds the user's band after a network check. When a local binding exists and a server device
 * ID is stored, an unpair request goes to the server first, and the local clean-up runs only on a
 * success code. Otherwise the clean-up runs at once. doUnbind is the single clean-up path: it
 * removes the local record and the band link, clears the stored MAC and server ID, and closes the
 * screen.
 */
package cn.selnorex.l11.activity;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.UnPairDevice;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothService;

/**
 * Removes the user's band: on the server first when a server device ID is stored, then on the
 * phone and the band's link.
 */
public class UnbindDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_device);

        setTitle(getString(R.string.title_unbind_device));
    }

    @OnClick(R.id.btn_unbind)
    public void onClick() {
        // This check runs before the path is chosen, so a connection is required even for a
        // local-only unbind.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.http_network_failed));
            return;
        }
        UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // A band never registered on the server is only unbound locally.
        if (bindDevice == null || TextUtils.isEmpty(BluetoothConfig.getServerDeviceID(GlobalApp.getAppContext()))) {
            doUnbind();
            return;
        }
        showBigLoadingProgress(getString(R.string.loading));
        // The request names the profile, the user and the band, taking the band's device id from
        // the local record.
        UnPairDevice unPairDevice = new UnPairDevice(AccountConfig.getUserInfoId(), AccountConfig.getUserId(), bindDevice.getDeviceId());
        RequestManager.getInstance().unPairDevice(unPairDevice, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                // A refused request keeps the binding everywhere.
                if (HttpCode.isSuccess(statusCode)) {
                    doUnbind();
                } else {
                    showToast(HttpCode.getInstance(UnbindDeviceActivity.this).getCodeString(statusCode));
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                dismissLoadingDialog();
                // A transport failure shows the generic network message rather than a code string,
                // and the binding stays in place.
                showToast(getString(R.string.http_network_failed));
            }
        });
    }

    /**
     * Same order as RestoreFactoryActivity: doUnbindDevice reads the default MAC before it is
     * cleared.
     */
    private void doUnbind() {
        // The flag is set before the link is dropped, so it is already in place when the
        // disconnect happens.
        BluetoothService.isManualDisconnectBle = true;
        UserBindDevice.deleteByUserId(AccountConfig.getUserId());
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice(BluetoothConfig.getDefaultMac(this));
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
        // Clearing the server ID makes any later unbind take the local-only path until a new ID is
        // stored.
        BluetoothConfig.setServerDeviceID(GlobalApp.getAppContext(), "");
        showToast(getString(R.string.unbind_success));
        finish();
    }
}
