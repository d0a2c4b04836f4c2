/*
 * Lets the user choose US or metric units and sends the choice to the device with a Unit command.
 * Once the device confirms, the choice is stored locally and the checkmark moves. onResume reads
 * the stored unit and shows its checkmark. The device byte and the stored value are inverted: US
 * sends 1 and stores 0, metric sends 0 and stores 1.
 */
package cn.selnorex.l11.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.Unit;

public class ChangeUnitAcitivity extends BaseActivity {

    /**
     * Stored unit read in onResume: 0 shows the US checkmark and any other value the metric one.
     */
    private int unit;
    @BindView(R.id.iv_unit_metro)
    ImageView ivUnitMetro;
    @BindView(R.id.iv_unit_us)
    ImageView ivUnitUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_unit);
        setTitle(getString(R.string.units));
    }

    @OnClick({R.id.rl_unit_us, R.id.rl_unit_metro})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_unit_us:
                // If the Bluetooth check fails, nothing is sent and the checkmark and stored unit
                // stay as they were.
                if (AppUtil.checkBluetooth(this)) {
                    showBigLoadingProgress(getString(R.string.setting));
                    Unit unit_us = new Unit(new BaseCommand.CommandResultCallback() {
                        @Override
                        public void onSuccess(BaseCommand baseCommand) {
                            dismissLoadingDialog();
                            showToast(getString(R.string.successful));
                            ivUnitUs.setVisibility(View.VISIBLE);
                            ivUnitMetro.setVisibility(View.GONE);
                            // Stores 0 for US, which AdvancedActivity shows with the pound/mile
                            // label, and then sends message 1002 through the base activity.
                            AppConfig.setLocalUnit(0);
                            sendMessage(1002);
                        }

                        @Override
                        public void onFail(BaseCommand baseCommand) {
                            // On failure only the loading dialog closes and a toast appears; the
                            // stored unit and checkmarks are not touched.
                            dismissLoadingDialog();
                            showToast(getString(R.string.set_failed));
                        }
                    }, (byte) 1);
                    AppsBluetoothManager.getInstance(this).sendCommand(unit_us);
                }
                break;
            case R.id.rl_unit_metro:
                if (AppUtil.checkBluetooth(this)) {
                    showBigLoadingProgress(getString(R.string.setting));
                    Unit unit_metro = new Unit(new BaseCommand.CommandResultCallback() {
                        @Override
                        public void onSuccess(BaseCommand baseCommand) {
                            dismissLoadingDialog();
                            showToast(getString(R.string.successful));
                            ivUnitUs.setVisibility(View.GONE);
                            ivUnitMetro.setVisibility(View.VISIBLE);
                            AppConfig.setLocalUnit(1);
                            sendMessage(1002);
                        }

                        @Override
                        public void onFail(BaseCommand baseCommand) {
                            dismissLoadingDialog();
                            showToast(getString(R.string.set_failed));
                        }
                    }, (byte) 0);
                    AppsBluetoothManager.getInstance(this).sendCommand(unit_metro);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isBind = AppUtil.haveBindDevice();
        // With no bound device the stored unit is reset to 1 before it is read, so in that case
        // the metric checkmark is always shown.
        if(!isBind){
            AppConfig.setLocalUnit(1);
            unit = AppConfig.getLocalUnit();
        }else {
            unit = AppConfig.getLocalUnit();
        }

        if (unit == 0) {
            ivUnitUs.setVisibility(View.VISIBLE);
            ivUnitMetro.setVisibility(View.GONE);
        } else {
            ivUnitUs.setVisibility(View.GONE);
            ivUnitMetro.setVisibility(View.VISIBLE);
        }

    }
}
