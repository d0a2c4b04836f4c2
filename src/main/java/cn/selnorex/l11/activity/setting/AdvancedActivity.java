/*
 * Shows the advanced settings menu: it displays the app version name, refreshes the unit label on
 * each resume and opens a sub-screen for each row tapped through the ButterKnife-bound onClick. A
 * separate listener on the restore-factory row counts rapid taps in fastClickTime and
 * fastClickCount and shows the reset row after enough of them; onResume zeroes both counters.
 * Logging out goes through a confirmation dialog held in the single dialog field. login_out then
 * clears the stored account and Bluetooth state and restarts the app at the login screen.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.LoginActivity;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

/**
 * des  高级设置
 */

public class AdvancedActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last counted tap, or 0 when no tap sequence is running; 0 makes
     * the next tap start a new sequence.
     */
    private long                fastClickTime  = 0;
    /**
     * Number of consecutive taps, each within 250 ms of the one before; a slow tap or onResume
     * sets it back to 0.
     */
    private int                 fastClickCount = 0;
    @BindView(R.id.rl_timeformat)
    RelativeLayout              rlTimeformat;
    @BindView(R.id.rl_show_restore_factory)
    RelativeLayout              rlShowRestoreFactory;
    @BindView(R.id.rl_about_faq)
    RelativeLayout              rlAboutFaq;
    @BindView(R.id.rl_reset)
    RelativeLayout              rlReset;
    @BindView(R.id.rl_heartrate)
    RelativeLayout              rlHeartrate;
    @BindView(R.id.tv_unit_new)
    TextView                    tvUnitNew;
    @BindView(R.id.tv_version)
    TextView                    tvVersion;
    /**
     * The only dialog this screen keeps; each showDialogTip overload dismisses the previous one
     * first, so this field refers to at most one open dialog.
     */
    private Dialog              dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        setTitle(getString(R.string.title_advanced));
        initView();
    }

    private void initView()
    {
        if (!AppUtil.isShowHeartRate() ) {
            rlHeartrate.setVisibility(View.GONE);
        } else {
            rlHeartrate.setVisibility(View.GONE);
        }
        if (!AppUtil.isShowTimeFormat()) {
            rlTimeformat.setVisibility(View.GONE);
        } else {
            rlTimeformat.setVisibility(View.GONE);
        }
        if (AppUtil.isShowRestoreFactory()) {
            rlReset.setVisibility(View.VISIBLE);
        } else {
            rlReset.setVisibility(View.VISIBLE);
        }

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String mVersionName = packageInfo.versionName;
            Log.i(TAG,"设备版本号为"+mVersionName);
            // The version name comes from the app's own package info; if the lookup throws
            // NameNotFoundException, tvVersion keeps its layout text.
            tvVersion.setText(mVersionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        initFastClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the tap state here means a tap sequence cannot carry over from before the
        // screen was left and resumed.
        fastClickTime  = 0;
        fastClickCount = 0;
        // ChangeUnitAcitivity stores 1 for metric and 0 for US; any value other than 1 shows the
        // pound/mile label.
        if(AppConfig.getLocalUnit() == 1){
            tvUnitNew.setText(getString(R.string.cent_kilometers));
        }else{
            tvUnitNew.setText(getString(R.string.pound_miles));
        }
    }

    /**
     * 快速点击 隐藏恢复出厂页面
     */
    private void initFastClick() {
        rlShowRestoreFactory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //第一次是 0 的时候，需要认为的给
                if (fastClickTime == 0) {
                    fastClickTime = System.currentTimeMillis();
                }

                // On the first tap of a sequence fastClickTime was just set to now, so the
                // difference is about 0 and that tap counts as 1. Example: eight taps 200 ms apart
                // give counts 1 through 8, and the eighth shows rlReset. A tap 300 ms after the
                // previous one resets both fields and is not counted itself, so the next tap
                // starts again at 1.
                if (System.currentTimeMillis() - fastClickTime < 250) {
                    fastClickTime = System.currentTimeMillis();
                    fastClickCount++;
                    // Once shown, rlReset stays visible; further fast taps only raise the count.
                    if (fastClickCount >= 8) {
                        rlReset.setVisibility(View.VISIBLE);
                    }
                } else {
                    fastClickCount = 0;
                    fastClickTime = 0;
                }
            }
        });
    }


    /**
     * rl_show_restore_factory is not in this list; its taps go only to the listener installed by
     * initFastClick.
     */
    @OnClick({R.id.rl_unit, R.id.rl_notification, R.id.rl_heartrate, R.id.rl_advancedsettings, R.id.rl_presetsleep, R.id.rl_timeformat,R.id.rl_about_faq, R.id.rl_reset, R.id.rl_about_us, R.id.rl_help, R.id.rl_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_unit://开放英里、磅
                startActivity(ChangeUnitAcitivity.class);
                break;
            case R.id.rl_notification:
                startActivity(NotificationsActivity.class);
                break;
            case R.id.rl_heartrate:
                startActivity(HeartRateSettingActivity.class);
                break;
            case R.id.rl_advancedsettings:
                startActivity(AdvancedSettingsActivity.class);
                break;
            case R.id.rl_presetsleep:
                startActivity(PresetSleepActivity.class);
                break;
            case R.id.rl_timeformat:
                startActivity(DeviceTimeFormatActivity.class);
                break;
            case R.id.rl_reset:
                startActivity(RestoreFactoryActivity.class);
                break;
            case R.id.rl_about_us:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.rl_about_faq:
                // The FAQ screen opens only while a network connection is present; otherwise a
                // network-failure toast is shown and nothing starts.
                if(NetworkUtil.isNetworkConnected(this))
                    startActivity(FaqActivity.class);
                else {
                    showToast(getString(R.string.http_network_failed));
                }
                break;
            case R.id.rl_help:
                startActivity(HelpActivity.class);
                break;
            case R.id.rl_logout:
                // Passing the confirm listener and a null cancel listener selects the
                // three-argument overload, which builds a dialog with both cancel and confirm
                // buttons.
                showDialogTip(
                        getString(R.string.logout),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The dialog is closed before login_out runs, because login_out
                                // finishes this activity.
                                dimissDialog();
                                login_out();
                            }
                        },
                        null
                );
                break;
        }
    }

    /**
     * This overload explicitly lets the back key cancel the dialog but not a tap outside it; the
     * other two overloads leave both settings as DialogWhiteUtil created them.
     */
    private void showDialogTip(String tips , View.OnClickListener onClickListener)
    {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this,tips,onClickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogTip(String tips)
    {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this,tips);
        dialog.show();
    }
    private void showDialogTip(String tips , View.OnClickListener pOnClickListener , View.OnClickListener onClickListener)
    {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this,tips,pOnClickListener,onClickListener);
        dialog.show();
    }

    /**
     * Does nothing when dialog is null; setting the field to null after dismissing keeps a second
     * call from dismissing the same dialog again.
     */
    private void dimissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }
    private void login_out() {
        // Stored account and device data are cleared first, then LoginActivity starts in a fresh
        // task.
        delInfo();
        Intent mIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the existing task, so pressing back
        // on the login screen cannot return to settings; finish() also ends this activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }


    private void delInfo(){
        // Empties the stored access token, friend account info and default device MAC, then
        // disconnects the device before calling onDestroy on the Bluetooth manager instance.
        NetConfig.setAccessToken("");
        AccountConfig.setFriendsAccountInfo(null);
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).onDestroy();
    }
}
