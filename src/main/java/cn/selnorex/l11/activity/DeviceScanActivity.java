/*
 * Scan results arrive through onDeviceFound, go into scanDatas and are shown by the inner adapter;
 * tapping a row stops the scan, marks that row chosen and asks the manager to connect. The
 * isConnecting flag ties the steps together: it blocks new scan results while connecting, lets
 * each attempt show at most one failure toast, and lets only the first ready callback move on.
 * Scan events are registered in onCreate and connect events at the first pick, and onDestroy
 * removes both listeners and stops any scan.
 */
package cn.selnorex.l11.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.model.bean.BluetoothScanData;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the bands the LE scan finds, strongest signal first, connects the one picked and hands it
 * to BindDeviceActivity once commands can be sent.
 */
public class DeviceScanActivity extends BaseActivity implements BluetoothManagerScanListener, BluetoothManagerDeviceConnectListener {

    @BindView(R.id.lv_devices)
    ListView lvDevices;

    /**
     * Kept in descending signal order after every addition, with at most one entry per address.
     */
    private List<BluetoothScanData> scanDatas = new ArrayList<BluetoothScanData>();
    private DeviceAdapter deviceAdapter;
    /**
     * Posts the delayed first scan; onDestroy removes its callbacks so no scan starts after the
     * activity is gone.
     */
    private Handler mHandler = new Handler();
    /**
     * Set while the picked band connects; startDiscovery's own disconnect also reports a failure,
     * which is ignored outside that time.
     */
    private boolean isConnecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        setTitle(getString(R.string.title_device_scan));
        deviceAdapter = new DeviceAdapter();
        lvDevices.setAdapter(deviceAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes scanDatas directly because the adapter's rows are that list
                // in the same order.
                connect(scanDatas.get(position));
            }
        });
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).addBluetoothManagerScanListeners(this);
        // A new manager binds its service asynchronously and cannot scan before that, so the first
        // scan waits a moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);
    }

    @OnClick(R.id.btn_rescan)
    public void onClick() {
        startScan();
    }

    private void startScan() {
        // If the check fails no scan starts and the list stays as it was.
        if (!AppUtil.checkBluetoothAndShowTip(this)) {
            return;
        }
        // Clearing the flag lets results of the new scan through even after an unfinished
        // connection attempt.
        isConnecting = false;
        // The list is emptied first, so a rescan shows only bands seen this time.
        scanDatas.clear();
        deviceAdapter.notifyDataSetChanged();
        showBigLoadingProgress(getString(R.string.searching));
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).startDiscovery();
    }

    private void connect(BluetoothScanData scanData) {
        for (BluetoothScanData data : scanDatas) {
            // Only the picked entry is marked; the mark later decides which device is handed on.
            data.setChoose(data == scanData);
        }
        deviceAdapter.notifyDataSetChanged();
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(GlobalApp.getAppContext());
        // The scan stops before connecting, and isConnecting is set before connectDevice so a
        // failure reported during that call is still handled.
        manager.cancelDiscovery();
        manager.addBluetoothManagerDeviceConnectListener(this);
        isConnecting = true;
        showBigLoadingProgress(getString(R.string.connecting));
        // A false return from connectDevice is treated like a failure reported by callback.
        if (!manager.connectDevice(scanData.getBluetoothScanDevice().getBluetoothDevice().getAddress())) {
            onConnectFailed();
        }
    }

    /**
     * Only bands whose name the app accepts are listed, each once, with its latest signal.
     */
    @Override
    public void onDeviceFound(BluetoothScanDevice device) {
        // While a connection is pending, results are dropped so the list and the chosen mark do
        // not change under it.
        if (isConnecting || !AppUtil.isCanScanDevice(device.getBluetoothDevice().getName())) {
            return;
        }
        // The searching dialog closes at the first accepted band while the scan keeps running.
        dismissLoadingDialog();
        // An older entry for the same address is removed, so the new result replaces it with the
        // fresh signal value.
        for (int i = 0; i < scanDatas.size(); i++) {
            if (scanDatas.get(i).getBluetoothScanDevice().getBluetoothDevice().getAddress().equals(device.getBluetoothDevice().getAddress())) {
                scanDatas.remove(i);
                break;
            }
        }
        scanDatas.add(new BluetoothScanData(device));
        Collections.sort(scanDatas, new Comparator<BluetoothScanData>() {
            @Override
            public int compare(BluetoothScanData a, BluetoothScanData b) {
                // Strongest first: a at -50 dBm and b at -70 give -70 - (-50) = -20, so a sorts
                // ahead of b.
                return b.getRssi() - a.getRssi();
            }
        });
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceScanEnd() {
        dismissLoadingDialog();
        // The toast appears only when no accepted band was seen.
        if (scanDatas.isEmpty()) {
            showToast(getString(R.string.no_device_found));
        }
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onConnectFailed() {
        // Failures outside a connection attempt, such as the one a scan's own disconnect reports,
        // show nothing, and one attempt shows at most one toast.
        if (isConnecting) {
            isConnecting = false;
            dismissLoadingDialog();
            showToast(getString(R.string.connect_device_failed));
        }
    }

    @Override
    public void onConnectDeviceTimeOut() {
        // A timeout ends the attempt the same way as a failure.
        onConnectFailed();
    }

    /**
     * The band picked is handed on, since it carries the name the scan saw.
     */
    @Override
    public void onEnableToSendComand(BluetoothDevice device) {
        // Only an attempt started here moves on, and only once, since the flag is cleared straight
        // after.
        if (!isConnecting) {
            return;
        }
        isConnecting = false;
        dismissLoadingDialog();
        // The device from the callback is used when no row is marked.
        BluetoothDevice chosen = device;
        for (BluetoothScanData data : scanDatas) {
            if (data.isChoose()) {
                chosen = data.getBluetoothScanDevice().getBluetoothDevice();
            }
        }
        Intent intent = new Intent(this, BindDeviceActivity.class);
        // BluetoothDevice is Parcelable, so it travels in the intent under the key "Bluetooth".
        intent.putExtra("Bluetooth", chosen);
        startActivity(intent);
        // This screen closes, so going back from the bind screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed first scan if the activity closes within the 500 ms.
        mHandler.removeCallbacksAndMessages(null);
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(GlobalApp.getAppContext());
        manager.removeBluetoothManagerScanListeners(this);
        manager.removeBluetoothManagerDeviceConnectListeners(this);
        manager.cancelDiscovery();
        super.onDestroy();
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scanDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return scanDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever sorting reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused; every field is set again below so a recycled row shows nothing
            // stale.
            if (view == null) {
                view = LayoutInflater.from(DeviceScanActivity.this).inflate(R.layout.list_item_device_scan, parent, false);
            }
            BluetoothScanData data = scanDatas.get(position);
            BluetoothDevice device = data.getBluetoothScanDevice().getBluetoothDevice();
            ((TextView) view.findViewById(R.id.tv_device_name)).setText(device.getName());
            ((TextView) view.findViewById(R.id.tv_device_address)).setText(device.getAddress() + "  " + data.getRssi() + " dBm");
            // The chosen row is shown in its selected state.
            view.setSelected(data.isChoose());
            return view;
        }
    }
}
