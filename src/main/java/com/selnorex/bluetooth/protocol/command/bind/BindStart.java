/*
 * Builds the two bind-start frames: a one-byte query and a five-byte set. parse80BytesArray
 * handles the query reply by storing the device's user ID in GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.bind;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 绑定开始. 查询与 GetUid 的查询同一帧(内容 0x00), 返回的用户ID存入 GlobalVarManager;
 * 设置为 dataCode + 用户ID(4 字节).
 */
public class BindStart extends BaseCommand {

    public BindStart(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_CHECK);
        byte[] content = new byte[]{0x00};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * Layout: content[0] is dataCode, and BaseUtil.intToByteArray writes userId at width 4 from
     * offset 1, filling bytes 1-4, so the length field becomes 5.
     */
    public BindStart(CommandResultCallback iResultCallback, byte dataCode, int userId) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_SET);
        byte[] content = new byte[5];
        content[0] = dataCode;
        BaseUtil.intToByteArray(userId, content, 4, 1);
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * An empty reply returns -1 and leaves the stored UID alone. Otherwise bounds 0 and len - 1 go
     * to BaseUtil.bytesToLong, and the result replaces the -1 default.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 1) {
            return -1;
        }
        GlobalVarManager.getInstance().setUserUID(BaseUtil.bytesToLong(contents, 0, len - 1));
        BluetoothLogger.i(TAG, "查询返回 : 用户ID " + GlobalVarManager.getInstance().getUserUID());
        return 0;
    }
}
