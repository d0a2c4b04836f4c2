/*
 * Query-only command for the sport/sleep mode; the first byte of the reply is stored in
 * GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 查询运动/睡眠模式(0 关闭)
 */
public class SportSleepMode extends BaseCommand {

    public SportSleepMode(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SPORT_SLEEP_MODE, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // An empty reply returns -1 and leaves the stored mode unchanged.
        if (len < 1) {
            return -1;
        }
        // Masking makes 0xFF read as 255 rather than -1; any bytes after the first are ignored.
        GlobalVarManager.getInstance().setSportSleepMode(contents[0] & 0xFF);
        return 0;
    }
}
