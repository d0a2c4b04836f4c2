/*
 * Shows the name of the band bound to the signed-in user, or the no-band text, together with
 * exactly one matching button: set up a new band or unbind. The binding is read from the local
 * UserBindDevice record, and each button only opens the screen that does the work.
 */
package cn.selnorex.l11.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;

/**
 * Shows the band bound to the signed-in user and leads to unbinding it, or to binding one when
 * none is bound.
 */
public class SetUpDeviceActivity extends BaseActivity {

    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.btn_set_up_new_device)
    Button btnSetUpNewDevice;
    @BindView(R.id.btn_unbind_device)
    Button btnUnbindDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_device);

        setTitle(getString(R.string.title_set_up_device));
    }

    /**
     * Read again on each return, so the screen shows the result of an unbind or a bind.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The lookup uses the user id held in AccountConfig; a null result means no band is bound
        // to this user.
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (userBindDevice != null) {
            tvDeviceName.setText(userBindDevice.getDeviceName());
            btnSetUpNewDevice.setVisibility(View.GONE);
            btnUnbindDevice.setVisibility(View.VISIBLE);
        } else {
            tvDeviceName.setText(R.string.no_bind_device);
            btnSetUpNewDevice.setVisibility(View.VISIBLE);
            btnUnbindDevice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_set_up_new_device, R.id.btn_unbind_device})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_up_new_device:
                // This screen stays in the back stack, so finishing the bind flow returns here and
                // onResume shows the new band.
                startActivity(EnsureDeviceNearbyActivity1.class);
                break;
            case R.id.btn_unbind_device:
                startActivity(UnbindDeviceActivity.class);
                break;
        }
    }
}
