/*
 * Battery query. It sends one zero byte, and on reply stores the first content byte as a
 * percentage in GlobalVarManager and logs it.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 查询电量, 返回 1 字节百分比
 */
public class BatteryPower extends BaseCommand {

    public BatteryPower(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BATTERY_POWER, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // An empty reply returns -1 without touching the stored level.
        if (len < 1) {
            return -1;
        }
        // & 0xFF turns the signed byte into 0..255, so 0x64 stores 100; only contents[0] is read.
        GlobalVarManager.getInstance().setBatteryPower(contents[0] & 0xFF);
        BluetoothLogger.i(TAG, "查询返回 : 电量" + GlobalVarManager.getInstance().getBatteryPower() + "%");
        return 0;
    }
}
