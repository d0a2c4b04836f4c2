/*
 * Reads or sets the device's on/off switches. A check sends one zero byte. A set builds a
 * zero-filled array of the caller's length, with flag, type and state in its first three bytes. A
 * ten-byte reply is mapped onto GlobalVarManager, where a byte equal to 1 means on.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 开关设置. 类型: 0 防丢, 2 睡眠模式, 4 来电, 5 未接来电, 6 短信, 7 社交, 8 邮件, 9 日历.
 * 查询返回 10 字节, 第 n 字节为类型 n 的开关.
 */
public class SwitchSetting extends BaseCommand {

    public SwitchSetting(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SWITCH_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    public SwitchSetting(CommandResultCallback iResultCallback, int len, byte flag, byte type, byte state) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SWITCH_SETTING, CommandConstant.ACTION_SET);
        // len must be at least 3, or the writes below throw ArrayIndexOutOfBoundsException. Bytes
        // after the third stay zero.
        byte[] content = new byte[len];
        content[0] = flag;
        content[1] = type;
        content[2] = state;
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len != 10) {
            // Other lengths return -1 without touching the stored switches.
            return -1;
        }
        GlobalVarManager manager = GlobalVarManager.getInstance();
        // Only a value of exactly 1 counts as on, so 2 or 0xFF read as off. Bytes 1, 2 and 3 of
        // the reply are not stored.
        manager.setAntiLostSwitch(contents[0] == 1);
        manager.setIncomePhoneSwitch(contents[4] == 1);
        manager.setMissPhoneSwitch(contents[5] == 1);
        manager.setSmsSwitch(contents[6] == 1);
        manager.setSocialSwitch(contents[7] == 1);
        manager.setMailSwitch(contents[8] == 1);
        manager.setCalendarSwitch(contents[9] == 1);
        return 0;
    }
}
