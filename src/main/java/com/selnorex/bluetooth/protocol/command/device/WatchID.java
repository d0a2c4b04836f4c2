/*
 * Queries the device ID. The check request carries a single zero byte, and the reply is decoded as
 * a string, stored in the shared GlobalVarManager and then logged.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 查询设备ID, 返回 ASCII 字符串
 */
public class WatchID extends BaseCommand {

    public WatchID(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_WATCH_ID, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 1) {
            // An empty reply returns -1 and leaves the stored ID unchanged.
            return -1;
        }
        // Decodes with the platform default charset and ignores bytes past len. trim also strips
        // trailing NUL padding, since it removes every char up to U+0020.
        GlobalVarManager.getInstance().setWatchID(new String(contents, 0, len).trim());
        BluetoothLogger.i(TAG, "查询返回 : 设备ID " + GlobalVarManager.getInstance().getWatchID());
        return 0;
    }
}
