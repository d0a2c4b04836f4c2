package cn.selnorex.l11.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.constant.AppUtil;

/**
 * Asks for Bluetooth to be switched on, then goes on to the scan screen.
 */
public class TurnOnBluetoothActivity extends BaseActivity {

    private static final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_on_bluetooth);

        setTitle(getString(R.string.title_turn_on_bluetooth));
    }

    /**
     * With Bluetooth off the tip is shown and the system is asked to switch it on; a phone without
     * an adapter only gets the tip.
     */
    @OnClick(R.id.btn_turn_on)
    public void onClick() {
        if (AppUtil.checkBluetoothAndShowTip(this)) {
            startActivity(DeviceScanActivity.class);
            finish();
        } else if (BluetoothAdapter.getDefaultAdapter() != null) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal leaves the user here with the tip.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            onClick();
        }
    }
}
