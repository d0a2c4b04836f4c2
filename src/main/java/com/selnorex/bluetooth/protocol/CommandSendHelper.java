/*
 * Writes commands to a BLE device over one GATT connection held by a process-wide singleton, and
 * turns on the notifications the device answers through. init stores the BluetoothGatt and must
 * come before any write; each write and notification method logs and does nothing while it is
 * null. sendCommand and sendByeContent split content into 20-byte packets and pass each one to
 * writeDataToCharateristic1, which writes it to characteristic 1 of UUID_SERVICE, pausing after
 * each packet and updating isSendEnd so other threads can see how the send is going. destory
 * disconnects and closes the connection and clears the singleton, so the next getInstance builds a
 * fresh helper.
 */
package com.selnorex.bluetooth.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.selnorex.bluetooth.constants.BluetoothUuidConstant;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.CommonUtil;

import java.util.UUID;

public class CommandSendHelper {
    private static final String TAG = CommandSendHelper.class.getSimpleName();
    /**
     * Largest chunk per write; because the split test is <=, content of exactly 20 bytes still
     * goes out as a single packet.
     */
    private static final int PACKET_CONTENT_MAX_SIZE = 20;//Bluetooth 4.0ble packet content max size 数据包内容最大长度
    private static final int PACKET_MAX_NUM = Integer.MAX_VALUE;//max num of packets
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CommandSendHelper commandSendHelper;
    public static final UUID UUID_CHARACTERISTIC_1 = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_2 = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications.
     */
    public static final UUID UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE = UUID.fromString("00006006-0000-1000-8000-00805f9b34fb");

    public static UUID BLOOD_OXYGEN_CHARACTERISTIC_NOTIFY = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");
    /**
     * The same descriptor UUID kept as a string; the heart-rate method parses it on each call.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Starts true and is false only during a multi-packet send; it is set back to true just before
     * the last packet is written, so another thread can see true while that final write is still
     * being issued.
     */
    private volatile boolean isSendEnd = true;//is senc end
    private BluetoothGatt mBluetoothGatt = null;

    public static CommandSendHelper getInstance() {
        if (commandSendHelper == null) {
            synchronized (CommandSendHelper.class) {
                if (commandSendHelper == null) {
                    commandSendHelper = new CommandSendHelper();
                }
            }
        }
        return commandSendHelper;
    }

    public void setUUID() {

    }

    /**
     * 传入BluetoothGatt mBluetoothGatt 实例
     *
     * @param mBtGatt
     */
    public void init(BluetoothGatt mBtGatt) {

        // Also resets isSendEnd, so a helper reused for a new connection starts out reporting no
        // send in progress.
        mBluetoothGatt = mBtGatt;
        isSendEnd = true;
    }

    /**
     * 销毁
     */
    public void destory() {
        // Disconnect comes before close, and the reference is dropped so later writes log and
        // skip. Clearing the singleton leaves anyone still holding this instance with a helper
        // that has no connection. Any exception here is ignored.
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            commandSendHelper = null;
        } catch (Exception e) {

        }
    }

    /**
     * 发送指令,会自动分包处理，发送至蓝牙设备
     *
     * @param baseCommand
     */
    public void sendCommand(BaseCommand baseCommand) {
        // buildCommand supplies the whole frame; a null result is only logged, and nothing is
        // sent.
        byte[] content = baseCommand.buildCommand();//指令内容
        if (content == null) {
            BluetoothLogger.d(TAG, "--->content=null");
            return;
        } else if (content.length <= PACKET_CONTENT_MAX_SIZE) {//无需分包
            isSendEnd = true;
            System.out.println("--->sendCommand(): content.length <= MAX_CONTENT_SIZE");
            writeDataToCharateristic1(content);
        } else {//需要分包发送
            isSendEnd = false;
            //要发送的总包数
            int pgkNum = content.length / PACKET_CONTENT_MAX_SIZE;
            // pgkNum becomes the ceiling of length/20: 45 bytes give 45/20 = 2 with remainder 5,
            // so 3 packets of 20, 20 and 5 bytes; 40 bytes give remainder 0 and exactly 2 full
            // packets.
            int endSize = content.length % PACKET_CONTENT_MAX_SIZE;
            if (endSize != 0) {
                pgkNum++;
            }
            BluetoothLogger.d(TAG, "--->pakNum=" + pgkNum);

            if (pgkNum <= PACKET_MAX_NUM) {
                byte[] sendContent = null;
                // Packet i copies from offset i*20. Only the last packet can be shorter: it takes
                // endSize bytes, or a full 20 when the length divides evenly.
                for (int i = 0; i <= pgkNum - 1; i++) {
                    if (i < pgkNum - 1) {//非末尾包
                        sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                    } else if (i == pgkNum - 1) {//末尾包
                        if (endSize != 0) {
                            sendContent = new byte[endSize];
                        } else {
                            sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                        }
                        isSendEnd = true;
                    }

                    //prepare send content
                    System.arraycopy(content, i * PACKET_CONTENT_MAX_SIZE, sendContent, 0, sendContent.length);

                    // Each packet is a separate GATT write; isSendEnd is already true when the
                    // last one goes out.
                    writeDataToCharateristic1(sendContent);

                    //delay 100ms
                    CommonUtil.threadDelayTime(100);
                }//for end
            } else {
                BluetoothLogger.d(TAG, "--->pakNum>PACKET_MAX_NUM");
            }
        }

    }

    /**
     * 发送指令,会自动分包处理，发送至蓝牙设备
     *
     * @param content
     */
    public void sendByeContent(byte[] content) {
        // Uses the same splitting as sendCommand, but on raw bytes the caller has already built.
        // It prints the packet count to System.out instead of BluetoothLogger.
        if (content == null) {
            BluetoothLogger.d(TAG, "--->content=null");
            return;
        } else if (content.length <= PACKET_CONTENT_MAX_SIZE) {//无需分包
            isSendEnd = true;
            System.out.println("--->sendCommand(): content.length <= MAX_CONTENT_SIZE");
            writeDataToCharateristic1(content);
        } else {//需要分包发送
            isSendEnd = false;
            //要发送的总包数
            int pgkNum = content.length / PACKET_CONTENT_MAX_SIZE;
            int endSize = content.length % PACKET_CONTENT_MAX_SIZE;
            if (endSize != 0) {
                pgkNum++;
            }
            System.out.println("--->pakNum=" + pgkNum);

            if (pgkNum <= PACKET_MAX_NUM) {
                byte[] sendContent = null;
                for (int i = 0; i <= pgkNum - 1; i++) {
                    if (i < pgkNum - 1) {//非末尾包
                        sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                    } else if (i == pgkNum - 1) {//末尾包
                        if (endSize != 0) {
                            sendContent = new byte[endSize];
                        } else {
                            sendContent = new byte[PACKET_CONTENT_MAX_SIZE];
                        }
                        isSendEnd = true;
                    }

                    //prepare send content
                    System.arraycopy(content, i * PACKET_CONTENT_MAX_SIZE, sendContent, 0, sendContent.length);

                    writeDataToCharateristic1(sendContent);

                    //delay 100ms
                    CommonUtil.threadDelayTime(100);
                }//for end
            } else {
                BluetoothLogger.d(TAG, "--->pakNum>PACKET_MAX_NUM");
            }
        }

    }


    /**
     * 发送数据到characteristic1 蓝牙IM_Write
     *
     * @param content 数据
     */
    public void writeDataToCharateristic1(byte[] content) {
        // Null content is dropped without a log. Service and characteristic are looked up on every
        // call. If the device lacks either, getService or getCharacteristic returns null, and the
        // resulting NullPointerException is caught and printed, so nothing is written.
        if (content != null) {
            if (mBluetoothGatt != null) {
                try {
                    BluetoothLogger.d(TAG, "send: " + BaseUtil.bytesToHexString(content));
                    //write data to characteristic
                    BluetoothLogger.d(TAG, ">>>> write data to characteristic1...");
                    BluetoothGattCharacteristic bluetoothgattcharacteristic =
                            mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTIC_1);

                    // Android's writeCharacteristic only starts the write and reports whether it
                    // was queued; completion arrives through the connection's callback, not here.
                    bluetoothgattcharacteristic.setValue(content);
                    //数据写出
                    mBluetoothGatt.writeCharacteristic(bluetoothgattcharacteristic);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                BluetoothLogger.d(TAG, ">>>> write data to characteristic1 fail,mBluetoothGatt == null");
            }
        }
    }

    /**
     * 通过设置Characteristic2的值为0x03给Characteristic2来通知服务器，客户端已经收到了数据
     */
    public void writeConfirmByWriting0x03ToCharacteristic2() {
        BluetoothLogger.d(TAG, ">>>> write data to characteristic2 confirm...");
        if (mBluetoothGatt != null) {
            try {
                // Uses this class's UUID_SERVICE and UUID_CHARACTERISTIC_2, while
                // writeEnableNotificationForCharacteristic2 takes its UUIDs from
                // BluetoothUuidConstant.
                BluetoothGattCharacteristic bluetoothgattcharacteristic =
                        mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTIC_2);
                byte[] bytes = {(byte) 0x03};
                bluetoothgattcharacteristic.setValue(bytes);
                mBluetoothGatt.writeCharacteristic(bluetoothgattcharacteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BluetoothLogger.d(TAG, ">>>> write data to characteristic2 fail,mBluetoothGatt == null");
        }
    }

    /**
     * 启动“IM TARGET CHARACTERISTIC_2”用来接收指令
     */
    public boolean writeEnableNotificationForCharacteristic2(){
        // Returns false only when there is no connection or a lookup or call throws. True means
        // the requests were issued, not that the device accepted them.
        boolean result = true;
        BluetoothLogger.d(TAG, ">>>> write data to enableNotificationForCharacteristic2 confirm...");
        if (mBluetoothGatt != null) {
            try {
                BluetoothGattCharacteristic bluetoothgattcharacteristic =
                        mBluetoothGatt.getService(BluetoothUuidConstant.UUID_SERVICE).getCharacteristic(BluetoothUuidConstant.UUID_CHARACTERISTIC_2);
                // 启动接收通知功能
                mBluetoothGatt.setCharacteristicNotification(bluetoothgattcharacteristic, true);

                // setCharacteristicNotification only makes Android deliver notifications locally;
                // the device starts sending them only after its configuration descriptor is
                // written, so both steps are needed.
                BluetoothGattDescriptor clientConfig = bluetoothgattcharacteristic.getDescriptor(BluetoothUuidConstant.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR);
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // 写入Descriptor,去启动indate功能
                mBluetoothGatt.writeDescriptor(clientConfig);
                BluetoothLogger.d(TAG, "enableNotificationForCharacteristic2 ok");
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            BluetoothLogger.d(TAG, ">>>> write data to enableNotificationForCharacteristic2 fail,mBluetoothGatt == null");
            result = false;
        }
        return result;
    }
    
    public void writeEnableNotificationForHeartRateAndBloodOxygenCharacteristic() {
        BluetoothLogger.d(TAG, "go in enableNotificationForHeartRateAndBloodOxygenCharacteristic()");
        if(mBluetoothGatt != null) {
            try {
                // 0x180D is the standard Heart Rate service and 0x2A37 its measurement
                // characteristic. Only that characteristic's notifications are enabled here, with
                // the same two steps used for characteristic 2. Failures are logged, and nothing
                // is returned to the caller.
                final BluetoothGattService heartService = mBluetoothGatt.getService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"));
                BluetoothGattCharacteristic heartCharacteristic = heartService.getCharacteristic(UUID_HEART_RATE_MEASUREMENT);
                mBluetoothGatt.setCharacteristicNotification(heartCharacteristic, true);
                BluetoothGattDescriptor descriptor1 = heartCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor1);
                BluetoothLogger.d(TAG, "==>>enableNotificationForHeartRateAndBloodOxygenCharacteristic heartRate OK!");
            } catch (Exception e) {
                Log.e(TAG, "==>>enableNotificationForHeartRateAndBloodOxygenCharacteristic failed");
            }
        } else {
            Log.e(TAG, ">>>> write data to enableNotificationForHeartRateAndBloodOxygenCharacteristic fail,mBluetoothGatt == null");
        }
    }

    /**
     * Lets callers poll whether a split send has reached its last packet.
     */
    public boolean isSendEnd() {
        return isSendEnd;
    }
}
