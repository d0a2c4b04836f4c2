/*
 * Fixed GATT identifiers for one service, one characteristic and that characteristic's
 * configuration descriptor, all built on the Bluetooth base UUID.
 */
package com.selnorex.bluetooth.constants;

import java.util.UUID;

public class BluetoothUuidConstant {
    public static final UUID UUID_SERVICE = UUID.fromString("00006006-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_2 = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing it turns
     * notifications or indications for the characteristic on or off.
     */
    public static final UUID UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
