/*
 * Answers device-dependent UI questions by looking up the bound device of the current account and
 * testing its Bluetooth name prefix, and maps a name to a device type or firmware-update name.
 * Most checks call UserBindDevice.getBindDevice with the current user id each time, so they
 * reflect the binding at the moment of the call. Two Bluetooth checks show a toast on the given
 * activity and return false when the adapter is missing or off, one of them first requiring a
 * binding. It also opens an email chooser for feedback and decides whether manual system pairing
 * is needed on older Android releases.
 */
package cn.selnorex.l11.constant;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.l11.utils.SystemTools;

/**
 * App界面显示的一些设备相关的信息
 */

public class AppUtil {

    /**
     * 手机端用户绑定相关的信息
     */
    public static final boolean haveBindDevice() {

        // Queries the binding once for this log line and again for the return value.
        HTagUtils.w("手机当前是否已经有了绑定信息 --> " + UserBindDevice.haveBindDevice(AccountConfig.getUserId()));

        return UserBindDevice.haveBindDevice(AccountConfig.getUserId());
    }

    /**
     * App侧显示设备的名字
     */
    public static final String getShowName() {
        // Starts from the device_name_lfo2a string, and each prefix branch below assigns that same
        // resource, so every path returns it.
        String name = GlobalApp.getAppContext().getString(R.string.device_name_lfo2a);
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());

        if (userBindDevice != null) {
            if (userBindDevice.getDeviceName().startsWith("Yogg x")) {
                name = GlobalApp.getAppContext().getString(R.string.device_name_lfo2a);
            } else if (userBindDevice.getDeviceName().startsWith("Lefit Basic#")) {
                name = GlobalApp.getAppContext().getString(R.string.device_name_lfo2a);
            } else if (userBindDevice.getDeviceName().startsWith("AM01")) {
            }
        }

        return name;
    }

    /**
     * 扫描到设备的蓝牙是否能在本界面可以显示出来
     * 如果不能显示在界面上那么可以显示摇一摇
     *
     * @param scanName
     * @return
     */
    public static final boolean isCanScanDevice(String scanName) {
        // True only for names beginning with "Yogg x"; null, empty, "AM01" and all other names
        // give false.
        boolean result = false;
        if (!TextUtils.isEmpty(scanName)) {
            if (scanName.startsWith("Yogg x")) {
                result = true;
                Log.i("AppUtil", "扫描到目标设备 --> " + scanName);
            } else if (scanName.startsWith("AM01")) {
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取当前绑定的设备的类别
     *
     * @return
     */
    public static final String getDeviceType(String deviceName) {
        // Null or empty names and names starting with "Yogg x" give "L11"; every other name gives
        // "LF02A", e.g. "AM01-3" maps to "LF02A".
        String deviceType = "L11";
        if (TextUtils.isEmpty(deviceName)) {
            deviceType = "L11";
        } else {
            if (deviceName.startsWith("Yogg x")) {
                deviceType = "L11";
            } else if (deviceName.startsWith("Yogg x")) {
                deviceType = "LF02A";
            } else {
                deviceType = "LF02A";
            }
        }
        return deviceType;
    }

    /**
     * 通过绑定的设备名称获取OTA的名字
     * @param deviceName : 当前手机绑定的设备的蓝牙名称
     * @return
     */
    public static final String getDeviceOTA_Name(String deviceName) {
        // Null or empty names give "38T#"; any non-empty name, whatever its prefix, gives
        // "F02A#OTA".
        String deviceOTAName = "38T#";
        if (TextUtils.isEmpty(deviceName)) {
            deviceOTAName = "38T#";
        } else {
            if (deviceName.startsWith("Yogg x")) {
                deviceOTAName = "F02A#OTA";
            } else if (deviceName.startsWith("Yogg x")) {
                deviceOTAName = "F02A#OTA";
            } else {
                deviceOTAName = "F02A#OTA";
            }
        }
        return deviceOTAName;
    }

    /**
     * 根据当前是否有绑定了设备
     * 如果绑定了设备那么应该获取设备目前的语言或者是单位设置,而这个接口封装一个设备是否有屏幕
     * 设备有屏幕并绑定了且是AM01  才显示语言或单位设置
     *
     * @return
     */
    public static final boolean isShowTimeFormat() {
        boolean result = false;
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // True only when a device is bound and its name starts with "AM01"; an unbound account
        // gives false without reading a name.
        if (userBindDevice != null && userBindDevice.getDeviceName().startsWith("AM01")) {
            result = true;
        }
        return result;
    }

    /**
     * 根据设备的名称等信息判断一个设备是否有屏幕绑定
     *
     * @return : true if the bound device has a screen
     * */
    public static final boolean isDeviceHaveScreen() {
        boolean result = false;
        // 首先判断是否已经绑定设备
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // Any bound device yields true whatever its name; only a missing binding yields false.
        if (userBindDevice == null) {
            result = false;
        } else if (userBindDevice.getDeviceName().startsWith("AM01")) {
            result = true;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 是否显示心率功能,绑定了设备才显示
     *
     * @return
     */
    public static final boolean isShowHeartRate() {
        boolean result = false;
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // Depends only on whether a binding exists, not on the device name.
        if (userBindDevice != null) {
            result = true;
        }
        return result;
    }


    /**
     * 是否显示恢复出场设置的按钮,只有数字表可以恢复出厂设置,其他手环没有恢复出厂设置
     *
     * @return
     */
    public static final boolean isShowRestoreFactory() {
        boolean result = false;
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // Same condition as isShowTimeFormat, so the two flags give the same answer for the same
        // binding.
        if (userBindDevice != null && userBindDevice.getDeviceName().startsWith("AM01")) {
            //有屏幕的表才有恢复出场厂的设置
            result = true;
        }
        return result;
    }

    /**
     * 判断手机蓝牙和设备是否都处于已打开状态
     * 如果是数字表那么没有绑定数据的包括手机蓝牙没有打开时都应该有提示信息
     *
     * @return
     */
    public static boolean checkBluetooth(BaseActivity activity) {
        boolean result = false;
        // The binding check comes first, so an unbound account gets only the no-device toast and
        // the adapter is never queried.
        if (!AppUtil.haveBindDevice()) {
            activity.showToast(activity.getString(R.string.no_bind_device));
            return result;
        }

        BluetoothManager mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = null;
        // A null manager or a null adapter (no Bluetooth hardware) both lead to the not-supported
        // toast below.
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        // 判断设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            activity.showToast(activity.getString(R.string.error_bluetooth_not_supported));
        } else if (!mBluetoothAdapter.isEnabled()) {
            activity.showToast(activity.getString(R.string.turn_on_bluetooth_tips));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断手机蓝牙是否处于已打开状态 不需要判断是否绑定了设备
     *
     * @param activity
     * @return
     */
    public static boolean checkBluetoothAndShowTip(BaseActivity activity) {
        boolean result = false;

        // Looks up the service through the application context while toasts still go through the
        // passed activity; unlike checkBluetooth it does not require a bound device.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) GlobalApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = null;
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();
        // 判断设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            activity.showToast(activity.getString(R.string.error_bluetooth_not_supported));
        } else if (!mBluetoothAdapter.isEnabled()) {
            activity.showToast(activity.getString(R.string.turn_on_bluetooth_tips));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 发送反馈邮件
     */
    public static final void sendEmail(Context context) {
        Uri uri = Uri.parse("mailto:support@company.example");
        // ACTION_SENDTO with a mailto Uri limits the candidates to apps that handle mail, and
        // createChooser makes the user pick one each time; subject and body come from string
        // resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.send_email_title));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_email_content));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_app_choose)));
    }

    /**
     * 是否要手动调用系统的配对
     * 6.0以下且不是三星的手机需要配对
     * @return true need bound
     */
    public static boolean needCreateBound() {

        boolean result = false;

        // API 23 and above always return false. Below that, pairing is needed unless the maker
        // string equals "samsung" ignoring case, e.g. API 21 with "SAMSUNG" gives false and an
        // empty maker gives true.
        if (Build.VERSION.SDK_INT < 23) {
            String manufacturer = SystemTools.getSysMANUFACTURER();
            result = TextUtils.isEmpty(manufacturer) || !"samsung".equalsIgnoreCase(manufacturer);
        }

        return result;

    }

}
