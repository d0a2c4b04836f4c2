/*
 * Shows the activity_ensure_device_nearby1 layout under the turn-on-Bluetooth title. The next
 * button opens TurnOnBluetoothActivity and finishes this screen, so pressing back does not return
 * to it.
 */
package cn.selnorex.l11.activity;

import android.os.Bundle;

import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;

public class EnsureDeviceNearbyActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_device_nearby1);

        setTitle(getString(R.string.title_turn_on_bluetooth));
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        startActivity(TurnOnBluetoothActivity.class);
        finish();
    }
}
