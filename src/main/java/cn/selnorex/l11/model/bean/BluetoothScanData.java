/*
 * Wraps one Bluetooth scan result with a selection flag, so a list can track which scanned devices
 * the user picked. The flag starts false and changes only through setChoose.
 */
package cn.selnorex.l11.model.bean;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;

public class BluetoothScanData {


    private BluetoothScanDevice bluetoothScanDevice;
    private boolean choose;

    public BluetoothScanData(BluetoothScanDevice bluetoothScanDevice) {
        this.bluetoothScanDevice = bluetoothScanDevice;
        choose = false;
    }
    /**
     * Returns 0 instead of throwing when built with a null device.
     */
    public int getRssi(){
        return bluetoothScanDevice != null ? bluetoothScanDevice.getRssi():0;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }


    public BluetoothScanDevice getBluetoothScanDevice() {
        return bluetoothScanDevice;
    }

    public boolean isChoose() {
        return choose;
    }

    @Override
    public String toString() {
        return "BluetoothScanData{" +
                "bluetooth=" + bluetoothScanDevice.getBluetoothDevice().toString() +
                ", choose=" + choose +
                '}';
    }
}
