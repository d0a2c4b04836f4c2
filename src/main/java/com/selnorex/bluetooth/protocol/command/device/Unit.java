/*
 * Set-only command whose whole content is the caller's unit byte, sent without any check of its
 * value.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 设置单位: 1 英制, 0 公制
 */
public class Unit extends BaseCommand {

    public Unit(CommandResultCallback iResultCallback, byte unit) {
        super(iResultCallback, CommandConstant.COMMANDCODE_UNIT, CommandConstant.ACTION_SET);
        byte[] content = {unit};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Returns 0 for any reply; the chosen unit is not recorded in GlobalVarManager.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }
}
