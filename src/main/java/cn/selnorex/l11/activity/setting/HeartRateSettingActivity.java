/*
 * Lets the user turn the watch's automatic heart-rate tracking on or off and pick its interval
 * from 5, 15, 30 or 45. Each time the screen resumes, it queries the device with
 * AutoTrackHeartRate, and setTvValue applies the answer to the checkbox, the interval label and
 * the stored config. A checkbox tap or a Done on the interval wheel changes the screen first and
 * then asks for confirmation. Confirming sends the new interval, with 0 meaning off, and a
 * successful set queries the device again. A cancel, a missing Bluetooth link or a failed command
 * puts the screen back to deviceValue, the last state the device reported.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.DeviceSyncConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.SelectWheelPopupWindow2;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.setting.AutoTrackHeartRate;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class HeartRateSettingActivity extends BaseActivity {


    @BindView(R.id.main)
    LinearLayout main;
    @BindView(R.id.cb_auto_track)
    CheckBox cbAutoTrack;
    @BindView(R.id.tv_frequency_value)
    TextView tvFrequencyValue;
    /**
     * Created on the first showFrDialog and reused afterwards, so its listeners stay the ones
     * built on that first call.
     */
    private SelectWheelPopupWindow2 wheelWindowTime;
    /**
     * The interval choices as text, in the order the wheel shows them; getIndex maps the shown
     * label back to a position in this array.
     */
    private String[] timeItems;
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_setting);
        setTitle(getString(R.string.heart_Rate));
        init();

    }

    // The interval last shown from the device, 0 when off; a change not made is undone to it.
    private int deviceValue;

    private void init() {

        timeItems = new String[]{"5", "15", "30", "45"};
        // Until the device answers, the label shows the locally stored interval; the query made in
        // onResume replaces it.
        tvFrequencyValue.setText(DeviceSyncConfig.getAutoHeartRateTime() + "");
    }


    @OnClick({R.id.cb_auto_track, R.id.rl_frequency})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_auto_track:
                check();
                break;
            case R.id.rl_frequency://frequency
                // The wheel opens only while tracking is on; with the box off, a tap on the
                // interval row does nothing.
                if (cbAutoTrack.isChecked()) {
                    showFrDialog();
                }
                break;
        }
    }

    private void check() {
        // The click has already toggled the box by the time this runs, so isChecked is the state
        // the user is asking for, not the old one.
        boolean isChecked = cbAutoTrack.isChecked();
        if (isChecked) {//check
            // The interval to send is read back from the label, so "15" gives 15; a value of 0 or
            // less means no interval has been chosen yet.
            int value = Integer.parseInt(tvFrequencyValue.getText().toString());
            if (value > 0) {//大于0。

                if (AppUtil.checkBluetooth(this)) {
                    showSetDialog(value);
                } else {
                    // Without Bluetooth nothing can be sent, so the box goes back to off at once
                    // and no dialog appears.
                    cbAutoTrack.setChecked(false);
                }

            } else {
                cbAutoTrack.setChecked(false);
                showToast(getString(R.string.auto_track_select_time_first));
            }

        } else {//uncheck
            // An interval of 0 is what switches tracking off on the device, and setTvValue reads 0
            // the same way.
            showSetDialog(0);
        }
    }

    /**
     * Wheel position shared by the scroll listener and both buttons; each showFrDialog resets it
     * from the label.
     */
    private int mCurrentItem = 0;

    private void showFrDialog() {
        // A label of "30", for example, gives index 2.
        mCurrentItem = getIndex();
        if (wheelWindowTime == null) {

            wheelWindowTime = new SelectWheelPopupWindow2(this, timeItems, 7, mCurrentItem, new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // Only the position where scrolling stops is kept, and both Done and Cancel
                    // read it from here.
                    mCurrentItem = wheel.getCurrentItem();
                }
            }, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.WheelCancle:
                            wheelWindowTime.setWheelCurrentItem(mCurrentItem);
                            wheelWindowTime.dismiss();

                            break;
                        case R.id.WheelDone:
                            // A command is sent only when the choice differs from the shown value.
                            // The text changes before the device answers; a failed or cancelled set
                            // restores it through deviceValue.
                            if (!timeItems[mCurrentItem].equals(tvFrequencyValue.getText().toString())) {
                                tvFrequencyValue.setText(timeItems[mCurrentItem]);

                                showSetDialog(Integer.parseInt(timeItems[mCurrentItem]));
                            }

                            wheelWindowTime.setWheelCurrentItem(mCurrentItem);
                            wheelWindowTime.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Set again on every opening because the window is reused; without this it would keep the
        // position from its previous use.
        wheelWindowTime.setWheelCurrentItem(mCurrentItem);
        wheelWindowTime.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void queryAutoHeartRate() {
        if (AppUtil.checkBluetooth(this)) {
            // The loading dialog stays up until setTvValue dismisses it on the UI thread.
            showBigLoadingProgress(getString(R.string.syncting));
            AutoTrackHeartRate autoTrackHeartRate = new AutoTrackHeartRate(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    Log.d(TAG, "onSuccess");
                    if (baseCommand != null && baseCommand.getRespContent() != null) {


                        // The interval is byte 5 of the reply, so a shorter reply is ignored and
                        // the screen is left as it was.
                        if (baseCommand.getRespContent().length >= 6) {

                            byte nowValue = baseCommand.getRespContent()[5];
                            // Masking reads the byte as unsigned, from 0 to 255, so a raw byte of
                            // -1 becomes 255 and not -1.
                            int  value = nowValue & 0x00FF;

                            setTvValue(value);
                        }

                    }
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    Log.d(TAG, "onFail");
                    showToast(getString(R.string.auto_track_query_fail));
                    // Falls back to the last state the device gave. Before any, that is off,
                    // with the stored interval still shown.
                    setTvValue(deviceValue);
                }
            });
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(autoTrackHeartRate);

        }

    }

    private void setAutoHeartRate(int time) {
        AutoTrackHeartRate autoTrackHeartRate = new AutoTrackHeartRate(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                Log.d(TAG, "onSuccess");
                // A successful set is followed by a new query, so the screen ends up showing what
                // the device now holds rather than what was requested.
                queryAutoHeartRate();

                showToast(getString(R.string.auto_track_set_ok));

            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                Log.d(TAG, "onFail");
                showToast(getString(R.string.auto_track_set_fail));
                // The box and label return to the device's last state, which undoes the change
                // made on screen before the command was sent.
                setTvValue(deviceValue);
            }
        }, time);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(autoTrackHeartRate);

    }

    private void setTvValue(final int value) {

        // Command callbacks may arrive off the main thread, so the views and deviceValue are
        // changed only inside this runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                deviceValue = value;
                // A value of 0 only clears the box; the label and stored interval keep the last
                // non-zero value, so turning tracking on again reuses it.
                if (value == 0) {
                    cbAutoTrack.setChecked(false);
                } else {
                    cbAutoTrack.setChecked(true);
                    tvFrequencyValue.setText("" + value);
                    // Each non-zero value applied here is also stored, and init shows the stored
                    // value the next time the screen opens.
                    DeviceSyncConfig.setAutoHeartRateTime(value);
                }
            }
        });
    }


    private int getIndex() {
        String value = tvFrequencyValue.getText().toString().trim();
        // A label that is not among the choices falls back to index 0, the "5" item.
        int index = 0;
        for (int i = 0; i < timeItems.length; i++) {
            if (timeItems[i].equals("" + value)) {
                index = i;
                break;
            }
        }
        return index;

    }

    /**
     * Bluetooth is checked again on confirm, because it may have dropped while the dialog was
     * open. When nothing is sent, the box and interval go back to the device's.
     */
    private void showSetDialog(final int time) {
        showDialogTip(getString(R.string.sync_to_device), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                if (AppUtil.checkBluetooth(HeartRateSettingActivity.this)) {
                    // The loading shown here is closed by setTvValue, either through the follow-up
                    // query or through the fail path.
                    showBigLoadingProgress(getString(R.string.setting));
                    setAutoHeartRate(time);
                } else {
                    setTvValue(deviceValue);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                setTvValue(deviceValue);
            }
        });
    }

    private void showDialogTip(final String tip, final View.OnClickListener positiveListener, final View.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog already open is closed first, so the dialog field refers to only one
                // at a time.
                dimissDialog();
                dialog = DialogWhiteUtil.createDialogCancleAndPositive(HeartRateSettingActivity.this, tip,
                        positiveListener, onClickListener);
                dialog.show();
            }
        });


    }

    private void dimissDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check allows a call when no dialog is open, and clearing the field
                // prevents a second dismiss of the same dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries every time the screen comes to the front, so the box and interval are refreshed
        // from the device.
        queryAutoHeartRate();


    }

    @Override
    public void onBackPressed() {
        //结束当前命令。

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onBackPressed();
        finish();
    }


}
