/*
 * Set command whose only content is one zero byte, asking the device to clear its sleep data; the
 * reply is not read.
 */
package com.selnorex.bluetooth.protocol.command.clear;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 清除设备的睡眠数据
 */
public class ClearSleepData extends BaseCommand {

    public ClearSleepData(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_CLEAR_SLEEP_DATA, CommandConstant.ACTION_SET);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Returns 0 for any reply, empty included; nothing is read or stored.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
