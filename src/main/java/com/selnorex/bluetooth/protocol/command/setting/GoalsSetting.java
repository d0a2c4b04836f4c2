/*
 * Reads or sets the daily goals. A check sends a single zero byte. A set sends one goal as four
 * bytes: type, a two-byte little-endian value, then a flag. The check reply must be exactly ten
 * bytes, five two-byte goals in type order, and each is decoded and stored in GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 目标设置. 类型: 0 步数(百步), 1 卡路里, 2 距离, 3 睡眠, 4 活动时间.
 * 查询返回 5 个目标, 每个 2 字节, 按类型排列.
 */
public class GoalsSetting extends BaseCommand {

    public GoalsSetting(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GOALS_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Content is type, value (2 bytes), flag.
     */
    public GoalsSetting(CommandResultCallback iResultCallback, byte type, int value, byte flag) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GOALS_SETTING, CommandConstant.ACTION_SET);
        byte[] content = new byte[4];
        content[0] = type;
        // Writes value into content[1] and content[2], low byte first, so 1000 becomes 0xE8, 0x03.
        // Bits above the sixteenth are dropped.
        BaseUtil.intToByteArray(value, content, 2, 1);
        content[3] = flag;
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // Any other length returns -1 and leaves every stored goal unchanged.
        if (len != 10) {
            return -1;
        }
        // Each goal is an unsigned little-endian pair. A step pair of 0x64, 0x00 reads as 100 and
        // is stored as 10000; the other four goals are stored as read.
        GlobalVarManager manager = GlobalVarManager.getInstance();
        // Steps come in hundreds.
        manager.setStepGoalsValue((int) BaseUtil.bytesToLong(contents, 0, 1) * 100);
        manager.setCalorieGoalsValue((int) BaseUtil.bytesToLong(contents, 2, 3));
        manager.setDistanceGoalsValue((int) BaseUtil.bytesToLong(contents, 4, 5));
        manager.setSleepGoalsValue((int) BaseUtil.bytesToLong(contents, 6, 7));
        manager.setActiveTimeGoalsValue((int) BaseUtil.bytesToLong(contents, 8, 9));
        return 0;
    }
}
