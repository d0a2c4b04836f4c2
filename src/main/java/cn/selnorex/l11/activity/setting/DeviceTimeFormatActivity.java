/*
 * Lists the device's time-face formats, marks the one the watch is using, and lets the user switch
 * formats over Bluetooth. init pairs each string in the formats array with one of eight drawables
 * to build the beans behind the list. Each onResume asks the device for its current format; on
 * success the value is read from GlobalVarManager and matched to a list entry by its display
 * string. Tapping an entry sends that bean's format, and a successful send marks it selected the
 * same way.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.adapter.DeviceTimeFormatAdapter;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.bean.DeviceTimeFormatBean;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.bean.DeviceTimeFormat;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.TimeSurfaceSetting;

import java.util.ArrayList;
import java.util.List;

public class DeviceTimeFormatActivity extends BaseActivity
{

    @BindView(R.id.lv_times)
    ListView lvTimes;

    /**
     * Beans shared with the adapter, which holds this same list, so adding to it and calling
     * notifyDataSetChanged updates the view.
     */
    private List<DeviceTimeFormatBean> formatBeanList;
    private DeviceTimeFormatAdapter deviceTimeFormatAdapter;
    /**
     * Tip dialog currently shown, so a new tip replaces it rather than stacking on top.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_format);
        setTitle(getString(R.string.time_Format));
        init();
    }

    private void init()
    {
        // The list is created before the adapter, so the adapter keeps the same reference that the
        // loop below fills.
        formatBeanList = new ArrayList<DeviceTimeFormatBean>();

        deviceTimeFormatAdapter = new DeviceTimeFormatAdapter(this, formatBeanList);
        lvTimes.setAdapter(deviceTimeFormatAdapter);

        String[] formaters = getResources().getStringArray(R.array.device_time_formats);
        int[] formatDrawables = {R.mipmap.device_time_format_h_1, R.mipmap.device_time_format_h_2, R.mipmap.device_time_format_h_3,
                R.mipmap.device_time_format_h_4, R.mipmap.device_time_format_v_4, R.mipmap.device_time_format_v_3,
                R.mipmap.device_time_format_v_2, R.mipmap.device_time_format_v_1
        };

        // If the counts differ, the list stays empty and no click listener is attached, so the
        // screen offers nothing to pick.
        if(formaters.length != formatDrawables.length) return ;
        for(int i = 0; i < formaters.length; i ++)
        {
            DeviceTimeFormatBean bean = new DeviceTimeFormatBean();
            // The id equals the list index.
            bean.setId(i);
            bean.setTimeFormat(formaters[i]);
            bean.setTimeFormatShowValue(formaters[i]);
            bean.setDrawable(formatDrawables[i]);
            bean.setSelected(false);

            formatBeanList.add(bean);
        }

        deviceTimeFormatAdapter.notifyDataSetChanged();

        //设置监听
        lvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position is used directly as an index into formatBeanList.
                DeviceTimeFormatBean bean = formatBeanList.get(position);
                Log.i(TAG ,"bean.getId() = "+bean.getId());
                Log.i(TAG ,"bean.getTimeFormat() = "+bean.getTimeFormat());
                Log.i(TAG ,"bean.getTimeFormatShowValue() = "+bean.getTimeFormatShowValue());
                Log.i(TAG ,"bean.getDrawable() = "+bean.getDrawable());
                setDeviceTimeFormat(bean);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Querying on every resume refreshes the mark after the user returns from another screen.
        getDeviceTimeFormat();
    }

    private void getDeviceTimeFormat()
    {
        // When the Bluetooth check fails, no query is sent and no loading view is shown.
        if(!AppUtil.checkBluetooth(DeviceTimeFormatActivity.this))
        {
            return ;
        }
        showBigLoadingProgress(getString(R.string.loading));
        // Built with only a callback and no format. On success, the device's format is read from
        // GlobalVarManager rather than from the command object.
        TimeSurfaceSetting timeSurfaceSetting = new TimeSurfaceSetting(
                new BaseCommand.CommandResultCallback()
                {
                    @Override
                    public void onSuccess(BaseCommand baseCommand)
                    {
                        dismissLoadingDialog();
                        DeviceTimeFormat deviceTimeFormat = GlobalVarManager.getInstance().getDeviceTimeFormat();
                        doSelectTimeFormat(deviceTimeFormat);
                    }

                    @Override
                    public void onFail(BaseCommand baseCommand)
                    {
                        dismissLoadingDialog();
                        showDialogTip(getString(R.string.failed));
                    }
                });
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(timeSurfaceSetting);
    }

    private void setDeviceTimeFormat(DeviceTimeFormatBean bean)
    {
        if(!AppUtil.checkBluetooth(DeviceTimeFormatActivity.this))
        {
            return ;
        }

        final DeviceTimeFormat sendFormat = bean.getDeviceTimeFormat();
        // A bean that yields no DeviceTimeFormat sends nothing and leaves no loading view open.
        if(sendFormat != null)
        {
            showBigLoadingProgress(getString(R.string.setting));
            TimeSurfaceSetting timeSurfaceSetting = new TimeSurfaceSetting(
            new BaseCommand.CommandResultCallback()
            {
                @Override
                public void onSuccess(BaseCommand baseCommand)
                {
                    dismissLoadingDialog();
                    showToast(getString(R.string.set_success));
                    // Marks the entry from the format just sent instead of querying the device
                    // again.
                    doSelectTimeFormat(sendFormat);
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    showDialogTip(getString(R.string.set_failed));
                }
            }, sendFormat);

            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(timeSurfaceSetting);
        }
    }

    /**
     * Runs on the UI thread because it changes the adapter and may be called from a command
     * callback. A null list, adapter or format, or an empty format string, leaves the selection
     * unchanged. Otherwise it compares timeFormatToString with each bean's show value, selects the
     * first equal entry and stops; if the string equals formats entry 2, bean 2 is selected.
     */
    private void doSelectTimeFormat(final DeviceTimeFormat deviceTimeFormat)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (formatBeanList == null || deviceTimeFormatAdapter == null || deviceTimeFormat == null)
                {
                    return;
                }

                String nowString = deviceTimeFormat.timeFormatToString();
                AppLogger.d(TAG, "nowString=" + nowString);
                if (!TextUtils.isEmpty(nowString))
                {
                    for (int i = 0; i < formatBeanList.size(); i ++)
                    {
                        DeviceTimeFormatBean bean = formatBeanList.get(i);
                        if (bean.getTimeFormatShowValue().equals(nowString))
                        {
                            deviceTimeFormatAdapter.setSelected(bean);
                            return;
                        }
                    }
                }
            }
        });
    }

	/**
	 * Posts to the UI thread and closes any dialog already showing before creating and showing the
	 * new one.
	 */
	private void showDialogTip(final String tip){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				dimissDialog();
				dialog = DialogWhiteUtil.createDialogPositive(DeviceTimeFormatActivity.this, tip);
				dialog.show();
			}
		});
	}

	/**
	 * Dismisses and clears the tracked dialog, and leaves a null dialog alone.
	 */
	private void dimissDialog(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
