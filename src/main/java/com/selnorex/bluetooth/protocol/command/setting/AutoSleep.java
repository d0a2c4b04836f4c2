/*
 * Reads or sets the automatic sleep window. The one-argument constructor sends a check holding a
 * single zero byte. The other sends enter hour, enter minute, quit hour, quit minute and cycle as
 * five bytes. A reply of four or more bytes is copied into GlobalVarManager, and the cycle is not
 * read back.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 自动睡眠: 入睡时 分, 起床时 分, 周期; 全 0 表示关闭
 */
public class AutoSleep extends BaseCommand {

    public AutoSleep(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_AUTO_SLEEP, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    public AutoSleep(CommandResultCallback iResultCallback, byte enterHour, byte enterMin, byte quitHour,
                     byte quitMin, byte cycle) {
        super(iResultCallback, CommandConstant.COMMANDCODE_AUTO_SLEEP, CommandConstant.ACTION_SET);
        byte[] content = {enterHour, enterMin, quitHour, quitMin, cycle};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 4) {
            // Replies shorter than four bytes return -1 and leave the stored times untouched.
            return -1;
        }
        GlobalVarManager manager = GlobalVarManager.getInstance();
        // Masking with 0xFF reads each byte as unsigned, so 0xFF becomes 255 rather than -1.
        manager.setEnterSleepHour(contents[0] & 0xFF);
        manager.setEnterSleepMin(contents[1] & 0xFF);
        manager.setQuitSleepHour(contents[2] & 0xFF);
        manager.setQuitSleepMin(contents[3] & 0xFF);
        return 0;
    }
}
