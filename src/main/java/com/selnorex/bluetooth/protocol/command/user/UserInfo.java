/*
 * Builds the set command carrying the user's sex, age, height and weight. Replies are not parsed.
 */
package com.selnorex.bluetooth.protocol.command.user;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 用户信息: 性别 年龄 身高(cm, 1 字节) 体重(0.1kg, 2 字节)
 */
public class UserInfo extends BaseCommand {

    public UserInfo(CommandResultCallback iResultCallback, int len, int sex, int age, int height, int weight) {
        super(iResultCallback, CommandConstant.COMMANDCODE_USER_INFO, CommandConstant.ACTION_SET);
        // The array is sized by the caller's len, which must be at least 5, because weight fills
        // indexes 3 and 4.
        byte[] content = new byte[len];
        content[0] = (byte) sex;
        content[1] = (byte) age;
        content[2] = (byte) height;
        // Weight is written low byte first into content[3] and content[4], so 700 becomes 0xBC,
        // 0x02. Sex, age and height keep only their low eight bits.
        BaseUtil.intToByteArray(weight, content, 2, 3);
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
