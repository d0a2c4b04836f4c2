/*
 * Pairs a scanned Bluetooth device with its signal strength and lets the pair travel in a Parcel,
 * written as the device followed by the int rssi.
 */
package com.selnorex.bluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描到的设备及信号强度
 */
public class BluetoothScanDevice implements Parcelable {
    private BluetoothDevice bluetoothDevice;
    private int rssi;

    public BluetoothScanDevice() {
    }

    /**
     * Reads in the same order that writeToParcel writes, device then rssi; changing one order
     * without the other breaks unparceling.
     */
    protected BluetoothScanDevice(Parcel in) {
        // The BluetoothDevice class loader is passed so the nested parcelable can be rebuilt.
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<BluetoothScanDevice> CREATOR = new Creator<BluetoothScanDevice>() {
        @Override
        public BluetoothScanDevice createFromParcel(Parcel in) {
            return new BluetoothScanDevice(in);
        }

        @Override
        public BluetoothScanDevice[] newArray(int size) {
            return new BluetoothScanDevice[size];
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(rssi);
    }
}
