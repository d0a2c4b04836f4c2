/*
 * Queries the firmware version with a type byte chosen by the caller, and stores the reply as text
 * in GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 查询固件版本, 返回 ASCII 版本号(如 "1.05")
 */
public class DeviceVersion extends BaseCommand {

    public DeviceVersion(CommandResultCallback iResultCallback, byte type) {
        super(iResultCallback, CommandConstant.COMMANDCODE_DEVICE_VERSION, CommandConstant.ACTION_CHECK);
        byte[] content = {type};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // An empty reply returns -1 and keeps the previous version string.
        if (len < 1) {
            return -1;
        }
        // Decodes with the platform default charset; trim then drops every leading or trailing
        // character at or below U+0020, NUL included, so "1.05" followed by two zero bytes becomes
        // "1.05".
        GlobalVarManager.getInstance().setSoftVersion(new String(contents, 0, len).trim());
        BluetoothLogger.i(TAG, "查询返回 : 版本" + GlobalVarManager.getInstance().getSoftVersion());
        return 0;
    }
}
