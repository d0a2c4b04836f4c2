/*
 * Builds the set command that pushes a message count to the device as two bytes, type then count.
 * It keeps the type so a caller can read it back through getMsgType, and it parses no reply.
 */
package com.selnorex.bluetooth.protocol.command.push;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 消息条数推送. 类型: 0 未接来电, 1 短信, 2 社交, 3 邮件, 4 日程, 5 来电, 6 挂断
 */
public class MsgCountPush extends BaseCommand {

    /**
     * Holds the same value as content[0]; getMsgType is its only reader.
     */
    private byte msgType;

    public MsgCountPush(CommandResultCallback iResultCallback, byte type, byte count) {
        super(iResultCallback, CommandConstant.COMMANDCODE_MSG_COUNT_PUSH, CommandConstant.ACTION_SET);
        msgType = type;
        byte[] content = {type, count};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    public byte getMsgType() {
        return msgType;
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
