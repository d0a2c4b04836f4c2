/*
 * Lets the user pick a watch-face layout and a date order, then sends the choice to the bound
 * device over Bluetooth as a TimeSurfaceSetting command. Clicking one of the four time-and-date
 * rows stores battery and hour flags in the shared format array and swaps the layout list for the
 * date-order panel. Clicking a date row then stores the date code and sends all three values. The
 * plain 24h and 12h rows skip the array and send the format built from the first or second formats
 * entry. Each command's callbacks close the loading view and show a toast on success or a tip
 * dialog on failure.
 */
package cn.selnorex.l11.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.bean.DeviceTimeFormatBean;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;

import com.selnorex.bluetooth.bean.DeviceTimeFormat;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.TimeSurfaceSetting;

public class ClockTypeActivity extends BaseActivity
{
	/**
	 * Date-order panel, hidden until a time-and-date row is clicked.
	 */
	@BindView(R.id.ll_dateformat)
	LinearLayout ll_dateformat;
	/**
	 * Layout list shown at start and hidden while the date panel is visible.
	 */
	@BindView(R.id.sv_clocktype)
	ScrollView sv_clocktype;


	/**
	 * Check marks beside the three date rows; clicking a date row makes its own mark visible and
	 * hides the other two.
	 */
	private ImageView yyddmm_us,ddmmyy_us,mmddyy_us;
 	/**
 	 * Tip dialog currently shown, kept so showDialogTip can close it before opening a new one.
 	 */
 	private Dialog dialog;
	//设置日期格式
	private byte[] format = new byte[3];
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_type);
		setTitle(R.string.clocktype);
		// initView hides the date panel, so every visit starts on the layout list.
		initView();
	}

	/**
	 * The three check marks are looked up by id here rather than bound by annotation.
	 */
	private void initView() {
		ddmmyy_us = (ImageView)findViewById(R.id.iv_ddmmyy_us);
		mmddyy_us = (ImageView)findViewById(R.id.iv_mmddyy_us);
		yyddmm_us = (ImageView)findViewById(R.id.iv_yyddmm_us);
		sv_clocktype.setVisibility(View.VISIBLE);
		ll_dateformat.setVisibility(View.GONE);
	}

	/**
	 * One handler serves all rows and the send button. The format field holds three bytes: [0] is
	 * 1 for rows with battery and 0 without, [1] is 1 for 24h rows and 2 for 12h rows, and [2] is
	 * the date order (2, 3 or 7). It is filled over two clicks, so a time-and-date row has to be
	 * picked before a date row, or [0] and [1] still hold their initial 0. Example: clicking
	 * time-date-battery 12h and then mm/dd/yy stores 1, 2, 3.
	 */
	@OnClick({R.id.ll_timedatebattery24h, R.id.ll_timedatebattery12h, R.id.ll_timedate24h, R.id.ll_timedate12h,
			R.id.ll_24h, R.id.ll_12h,R.id.rl_ddmmyy,R.id.rl_mmddyy,R.id.rl_yyddmm,R.id.btn_send})
	public void onClick(View view) {
		// Strings and drawables are paired by index, and both lists are rebuilt on every click.
		String[] formaters = getResources().getStringArray(R.array.device_time_formats);
		int[] formatDrawables = {R.mipmap.device_time_format_h_1, R.mipmap.device_time_format_h_2, R.mipmap.device_time_format_h_3,
				R.mipmap.device_time_format_h_4, R.mipmap.device_time_format_v_4, R.mipmap.device_time_format_v_3,
				R.mipmap.device_time_format_v_2, R.mipmap.device_time_format_v_1
		};
		// If the counts differ, every click does nothing, the send button included.
		if(formaters.length != formatDrawables.length) return ;
		DeviceTimeFormatBean bean = new DeviceTimeFormatBean();
		switch(view.getId())
		{
		// The four time-and-date rows only record flags and switch panels; nothing is sent until a
		// date row is chosen.
		case R.id.ll_timedate24h:
			format[0] = 0;
			format[1] = 1;
			sv_clocktype.setVisibility(View.GONE);
			ll_dateformat.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_timedate12h:
			format[0] = 0;
			format[1] = 2;
			sv_clocktype.setVisibility(View.GONE);
			ll_dateformat.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_timedatebattery24h:
			format[0] = 1;
			format[1] = 1;
			sv_clocktype.setVisibility(View.GONE);
			ll_dateformat.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_timedatebattery12h:
			format[0] = 1;
			format[1] = 2;
			sv_clocktype.setVisibility(View.GONE);
			ll_dateformat.setVisibility(View.VISIBLE);
			break;
		// The 24h and 12h rows send the format derived from formats entry 0 or 1 directly and
		// leave the format array untouched.
		case R.id.ll_24h:
			ll_dateformat.setVisibility(View.GONE);
			bean.setId(0);
			bean.setTimeFormat(formaters[0]);
			bean.setTimeFormatShowValue(formaters[0]);
			bean.setDrawable(formatDrawables[0]);
			bean.setSelected(false);
			setDeviceTimeFormat(bean);
		break;
		case R.id.ll_12h:
			ll_dateformat.setVisibility(View.GONE);
			bean.setId(1);
			bean.setTimeFormat(formaters[1]);
			bean.setTimeFormatShowValue(formaters[1]);
			bean.setDrawable(formatDrawables[1]);
			bean.setSelected(false);
			setDeviceTimeFormat(bean);
		break;
			case R.id.btn_send:
			{
				// The send button only looks up the bound device's name, converts it with AppUtil
				// and logs it; no command is sent.
				UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
				String otaName = userBindDevice.getDeviceName();
				otaName = AppUtil.getDeviceOTA_Name(otaName);
				Log.i(TAG,"设备的getDeviceOTA_Name = "+otaName);
				break;
			}
		// Each date row starts from the bean for formats entry 5. The two-argument
		// setDeviceTimeFormat then overwrites all four of its fields, so only the stored bytes
		// reach the device.
		case R.id.rl_ddmmyy:
			format[2] = 2;
			bean.setId(5);
			bean.setTimeFormat(formaters[5]);
			bean.setTimeFormatShowValue(formaters[5]);
			bean.setDrawable(formatDrawables[5]);
			bean.setSelected(false);
			ddmmyy_us.setVisibility(View.VISIBLE);
			mmddyy_us.setVisibility(View.GONE);
			yyddmm_us.setVisibility(View.GONE);
			setDeviceTimeFormat(bean,format);
			break;
		case R.id.rl_mmddyy:
			format[2] = 3;
			bean.setId(5);
			bean.setTimeFormat(formaters[5]);
			bean.setTimeFormatShowValue(formaters[5]);
			bean.setDrawable(formatDrawables[5]);
			bean.setSelected(false);
			ddmmyy_us.setVisibility(View.GONE);
			mmddyy_us.setVisibility(View.VISIBLE);
			yyddmm_us.setVisibility(View.GONE);
			setDeviceTimeFormat(bean, format);
			break;
		case R.id.rl_yyddmm:
			format[2] = 7;
			bean.setId(5);
			bean.setTimeFormat(formaters[5]);
			bean.setTimeFormatShowValue(formaters[5]);
			bean.setDrawable(formatDrawables[5]);
			bean.setSelected(false);
			ddmmyy_us.setVisibility(View.GONE);
			mmddyy_us.setVisibility(View.GONE);
			yyddmm_us.setVisibility(View.VISIBLE);
			setDeviceTimeFormat(bean,format);
			break;
		}
	}

	/**
	 * Sends the bean's own DeviceTimeFormat unchanged, and returns without a loading view when
	 * AppUtil.checkBluetooth fails.
	 */
	private void setDeviceTimeFormat(DeviceTimeFormatBean bean)
	{
		if(!AppUtil.checkBluetooth(ClockTypeActivity.this))
		{
			return ;
		}
		final DeviceTimeFormat sendFormat = bean.getDeviceTimeFormat();
		Log.i(TAG ,"  sendFormat getTimeFormat = "+sendFormat.getTimeFormat());
		Log.i(TAG ,"  sendFormat getBatteryFormat = "+sendFormat.getBatteryFormat());
		Log.i(TAG ,"  sendFormat getDateFormat = "+sendFormat.getDateFormat());
		Log.i(TAG ,"  sendFormat getScreenFormat = "+sendFormat.getScreenFormat());
		if(sendFormat != null)
		{
			Log.i(TAG ,"  sendFormat getTimeFormat = "+sendFormat.getTimeFormat());
			Log.i(TAG ,"  sendFormat getBatteryFormat = "+sendFormat.getBatteryFormat());
			Log.i(TAG ,"  sendFormat getDateFormat = "+sendFormat.getDateFormat());
			Log.i(TAG ,"  sendFormat getScreenFormat = "+sendFormat.getScreenFormat());
			// The loading view stays up until one of the callbacks below dismisses it.
			showBigLoadingProgress(getString(R.string.setting));
			TimeSurfaceSetting timeSurfaceSetting = new TimeSurfaceSetting(
					new BaseCommand.CommandResultCallback()
					{
						@Override
						public void onSuccess(BaseCommand baseCommand)
						{
							dismissLoadingDialog();
							showToast(getString(R.string.set_success));
						}

						@Override
						public void onFail(BaseCommand baseCommand)
						{
							dismissLoadingDialog();
							showDialogTip(getString(R.string.set_failed));
						}
					}, sendFormat);

			AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(timeSurfaceSetting);
		}
	}
	/**
	 * The bytes sent come from the format field filled by earlier clicks, and the screen format is
	 * fixed at 0. Example: after ll_timedate24h and then rl_yyddmm, the command carries battery 0,
	 * time 1 and date 7.
	 */
	private void setDeviceTimeFormat(DeviceTimeFormatBean bean,byte[] dateformat)
	{
		if(!AppUtil.checkBluetooth(ClockTypeActivity.this))
		{
			return ;
		}
		final DeviceTimeFormat sendFormat = bean.getDeviceTimeFormat();
		Log.i(TAG ,"  sendFormat getTimeFormat = "+sendFormat.getTimeFormat());
		Log.i(TAG ,"  sendFormat getBatteryFormat = "+sendFormat.getBatteryFormat());
		Log.i(TAG ,"  sendFormat getDateFormat = "+sendFormat.getDateFormat());
		Log.i(TAG ,"  sendFormat getScreenFormat = "+sendFormat.getScreenFormat());
		sendFormat.setBatteryFormat(format[0]);
		sendFormat.setTimeFormat(format[1]);
		sendFormat.setDateFormat(format[2]);
		sendFormat.setScreenFormat((byte)0);
		if(sendFormat != null)
		{
			Log.i(TAG ,"  sendFormat getTimeFormat = "+sendFormat.getTimeFormat());
			Log.i(TAG ,"  sendFormat getBatteryFormat = "+sendFormat.getBatteryFormat());
			Log.i(TAG ,"  sendFormat getDateFormat = "+sendFormat.getDateFormat());
			Log.i(TAG ,"  sendFormat getScreenFormat = "+sendFormat.getScreenFormat());
			showBigLoadingProgress(getString(R.string.setting));
			TimeSurfaceSetting timeSurfaceSetting = new TimeSurfaceSetting(
					new BaseCommand.CommandResultCallback()
					{
						@Override
						public void onSuccess(BaseCommand baseCommand)
						{
							dismissLoadingDialog();
							showToast(getString(R.string.set_success));
						}

						@Override
						public void onFail(BaseCommand baseCommand)
						{
							dismissLoadingDialog();
							showDialogTip(getString(R.string.set_failed));
						}
					}, sendFormat);

			AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(timeSurfaceSetting);
		}
	}
	/**
	 * Callback that only logs whether a send succeeded or failed.
	 */
	BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback()
	{
		@Override
		public void onSuccess(BaseCommand baseCommand)
		{

			Log.i(TAG ,"发送成功");
		}

		@Override
		public void onFail(BaseCommand baseCommand)
		{
			Log.i(TAG ,"发送失败");
		}
	};

	/**
	 * Posts to the UI thread, so it can be called from a command callback on any thread. It closes
	 * any dialog already showing before creating the new one.
	 */
	private void showDialogTip(final String tip)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Activity.runOnUiThread runs its task at once when already on the UI thread, so
				// the old dialog is gone before the new one is assigned.
				dimissDialog();
				dialog = DialogWhiteUtil.createDialogPositive(ClockTypeActivity.this, tip);
				dialog.show();
			}
		});
	}

	/**
	 * Dismisses and clears the tracked dialog, and leaves a null dialog alone.
	 */
	private void dimissDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(dialog!=null)
				{
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
