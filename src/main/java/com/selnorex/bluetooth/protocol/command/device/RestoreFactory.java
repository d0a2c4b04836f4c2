/*
 * Set command whose only content is one zero byte, asking the device to restore its factory
 * settings; the reply is not read.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 恢复出厂设置
 */
public class RestoreFactory extends BaseCommand {

    public RestoreFactory(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_RESTORE_FACTORY, CommandConstant.ACTION_SET);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Returns 0 for any reply; nothing here resets GlobalVarManager, which keeps its values.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
