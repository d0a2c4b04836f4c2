/*
 * Set command that ends binding; the caller's state byte is its whole content.
 */
package com.selnorex.bluetooth.protocol.command.bind;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 绑定结束
 */
public class BindEnd extends BaseCommand {

    /**
     * The length field is taken from the array, so here it always encodes 1.
     */
    public BindEnd(CommandResultCallback iResultCallback, byte state) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_END, CommandConstant.ACTION_SET);
        byte[] content = {state};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Returns 0 for any reply, empty included, and reads nothing from it.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
