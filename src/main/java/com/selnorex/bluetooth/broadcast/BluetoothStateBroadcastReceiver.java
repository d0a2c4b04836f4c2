/*
 * Drives the shared AppsBluetoothManager from Bluetooth adapter state broadcasts. When the adapter
 * starts turning off, it disconnects the device, passing false. When the adapter starts turning
 * on, it schedules doReconnectDevice(true) on BackgroundThread 300 ms later. Any other state does
 * nothing, including the ERROR value used when the intent has no state extra.
 */
package com.selnorex.bluetooth.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.utils.BackgroundThread;

public class BluetoothStateBroadcastReceiver extends BroadcastReceiver
{
	BluetoothManagerDeviceConnectListener mBluetoothManagerDeviceConnectListener;
	AppsBluetoothManager mAppsBluetoothManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing EXTRA_STATE yields BluetoothAdapter.ERROR, which matches no case below.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

		// The manager is fetched again on each broadcast and kept in the field, and the delayed
		// Runnable reads that field when it runs.
		mAppsBluetoothManager = AppsBluetoothManager.getInstance(context);
		switch (state)
		{
			case BluetoothAdapter.STATE_TURNING_OFF:
				if (mAppsBluetoothManager != null)
					mAppsBluetoothManager.disConnectDevice(false);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				if (mAppsBluetoothManager != null)
				{
					// The reconnect is posted 300 ms later rather than run inside onReceive.
					BackgroundThread.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mAppsBluetoothManager.doReconnectDevice(true);
						}
					}, 300);
				}
				break;
		}
	}
}
