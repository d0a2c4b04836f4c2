/*
 * Reads or sets the heart-rate tracking interval in minutes. A check sends one zero byte and a set
 * sends the minutes as one byte. The parser only checks that the reply is not empty and stores
 * nothing.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 自动测心率间隔(分钟, 0 关闭). 查询结果由调用方从 getRespContent()[5] 读取.
 */
public class AutoTrackHeartRate extends BaseCommand {

    public AutoTrackHeartRate(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_AUTO_TRACK_HEART_RATE, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    public AutoTrackHeartRate(CommandResultCallback iResultCallback, int minutes) {
        super(iResultCallback, CommandConstant.COMMANDCODE_AUTO_TRACK_HEART_RATE, CommandConstant.ACTION_SET);
        // Only the low eight bits survive the cast: 90 stays 90, but 300 is sent as 44 (300 -
        // 256).
        byte[] content = {(byte) minutes};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // Any non-empty reply counts as success; an empty one returns -1.
        return len >= 1 ? 0 : -1;
    }
}
