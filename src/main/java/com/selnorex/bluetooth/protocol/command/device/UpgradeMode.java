/*
 * Builds the set command that sends a single mode byte to the device under the upgrade-mode code.
 * Its reply parser reads nothing and returns 0 for any payload.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 进入固件升级模式
 */
public class UpgradeMode extends BaseCommand {

    public UpgradeMode(CommandResultCallback iResultCallback, byte mode) {
        super(iResultCallback, CommandConstant.COMMANDCODE_UPGRADE_MODE, CommandConstant.ACTION_SET);
        byte[] content = {mode};
        // The length field is two bytes, low byte first, so one byte of content gives {0x01,
        // 0x00}.
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
