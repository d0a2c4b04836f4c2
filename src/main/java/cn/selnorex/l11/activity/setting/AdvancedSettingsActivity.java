/*
 * Shows the device's screen brightness as three toggles and changes it over Bluetooth. onResume
 * queries the current level with GetBrightnessOrder, and tapping a toggle sends that toggle's
 * level (0, 1 or 2) with SendBrightnessOrder. Both paths show a loading dialog that either
 * callback dismisses. showBrightness draws a level as a filled bar, checking each toggle up to and
 * including that level.
 */
package cn.selnorex.l11.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.activity.data.GetBrightnessOrder;
import cn.selnorex.l11.activity.data.SendBrightnessOrder;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;

/**
 * des 高级设置
 */

public class AdvancedSettingsActivity extends BaseActivity {
    /**
     * Toggles for levels 0, 1 and 2, from left to right.
     */
    @BindView(R.id.tb_brightness_left)
    ToggleButton tb_brightness_left;
    @BindView(R.id.tb_brightness_middle)
    ToggleButton tb_brightness_middle;
    @BindView(R.id.tb_brightness_right)
    ToggleButton tb_brightness_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        setTitle(R.string.advancedsettings);

    }

    @OnClick({R.id.rl_presetsleep, R.id.tb_brightness_left, R.id.tb_brightness_middle, R.id.tb_brightness_right,R.id.rl_clocktype, R.id.rl_dateformat, R.id.rl_inactivityalert})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_presetsleep:
                startActivity(PresetSleepActivity.class);
                break;
            case R.id.tb_brightness_left:
                // A ToggleButton flips its own checked state before this handler runs, so when the
                // Bluetooth check fails the flip is undone and no command is sent.
                if (!AppUtil.checkBluetooth(this)) {
                    tb_brightness_left.setChecked(!tb_brightness_left.isChecked());
                    return;
                }

                // The chosen level is drawn at once, before the device answers, and drawn again
                // when the set command succeeds.
                showBrightness((byte)0);
                doSet((byte) 0);
                break;
            case R.id.tb_brightness_middle:
                if (!AppUtil.checkBluetooth(this)) {
                    tb_brightness_middle.setChecked(!tb_brightness_middle.isChecked());
                    return;
                }

                showBrightness((byte) 1);
                doSet((byte) 1);
                break;
            case R.id.tb_brightness_right:
                if (!AppUtil.checkBluetooth(this)) {
                    tb_brightness_right.setChecked(!tb_brightness_right.isChecked());
                    return;
                }

                showBrightness((byte) 2);
                doSet((byte) 2);
                break;
            case R.id.rl_clocktype:
                startActivity(ClockTypeActivity.class);
                break;
            case R.id.rl_dateformat:
                startActivity(DateFormatActivity.class);
                break;
            case R.id.rl_inactivityalert:
                startActivity(InactivityAlertActivity.class);
                break;
        }
    }

    private void doGetBrightness() {
        showBigLoadingProgress(getString(R.string.loading));
        GetBrightnessOrder getBrightnessOrder = new GetBrightnessOrder(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                // The level is read from GetBrightnessOrder's static brightness_int after the
                // query succeeds; a value other than 0, 1 or 2 leaves the toggles as they are.
                showBrightness((byte) GetBrightnessOrder.brightness_int);
                dismissLoadingDialog();
                Log.i(TAG,"查询成功");
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                Log.i(TAG,"查询失败");
                dismissLoadingDialog();
            }
        });
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(getBrightnessOrder);
    }

    /**
     * The brightness parameter is final so the success callback can redraw that same level once
     * the device confirms it.
     */
    private void doSet(final byte brightness) {
        showBigLoadingProgress(getString(R.string.loading));
        SendBrightnessOrder sendBrightnessOrder = new SendBrightnessOrder(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();
                showToast(getString(R.string.set_success));
                showBrightness(brightness);
                Log.i(TAG,"设置成功");
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dismissLoadingDialog();
                Log.i(TAG,"设置失败");
                showToast(getString(R.string.set_failed));
            }
        }, brightness);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(sendBrightnessOrder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The level is queried on each resume, but only when the Bluetooth check passes; otherwise
        // the toggles keep their current state.
        if (AppUtil.checkBluetooth(this)) {
            doGetBrightness();
        }

    }

    /**
     * Returns without drawing once the activity is finishing or destroyed, so a late command
     * result does not update a closing screen. runOnUiThread runs the update at once on the main
     * thread and posts it there from any other thread, so callbacks can call this method.
     */
    private  void showBrightness(final byte brightness) {
        if(isDestroyed() || isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (brightness){
                    // Example: level 1 checks left and middle and unchecks right; level 0 checks
                    // only left.
                    case 0:
                        tb_brightness_left.setChecked(true);
                        tb_brightness_middle.setChecked(false);
                        tb_brightness_right.setChecked(false);
                        break;
                    case 1:
                        tb_brightness_left.setChecked(true);
                        tb_brightness_middle.setChecked(true);
                        tb_brightness_right.setChecked(false);
                        break;
                    case 2:
                        tb_brightness_left.setChecked(true);
                        tb_brightness_middle.setChecked(true);
                        tb_brightness_right.setChecked(true);
                        break;
                }
            }
        });
    }
}
