/*
 * Declares the lifecycle calls a Bluetooth manager offers: init, starting and cancelling
 * discovery, connecting by address, disconnecting and closing.
 */
package com.selnorex.bluetooth.interfaces;

public interface BlueToothManageInterface {
    boolean init();

    boolean startDiscovery();

    boolean cancelDiscovery();

    boolean connect(String address);

    void disconnect();

    void close();
}
