/*
 * Reads or sets the device clock. The query sends one zero byte. The set constructor writes the
 * year into the first two bytes through BaseUtil and puts month, day, hour, minute and second in
 * one byte each. Parsed replies are only logged; nothing is stored.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 设备时间: 年(2 字节) 月 日 时 分 秒
 */
public class DateTime extends BaseCommand {

    public DateTime(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_DATE_TIME, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * month is 1-12. len is the content length, 7.
     */
    public DateTime(CommandResultCallback iResultCallback, int len, int year, int month, int day, int hour,
                    int minute, int second) {
        super(iResultCallback, CommandConstant.COMMANDCODE_DATE_TIME, CommandConstant.ACTION_SET);
        // len must be at least 7 because indices up to 6 are written; a larger len leaves trailing
        // zero bytes that are still sent.
        byte[] content = new byte[len];
        BaseUtil.intToByteArray(year, content, 2, 0);
        // Each field is cast to a single byte, which holds valid month, day, hour, minute and
        // second values without wrapping, since all are below 128.
        content[2] = (byte) month;
        content[3] = (byte) day;
        content[4] = (byte) hour;
        content[5] = (byte) minute;
        content[6] = (byte) second;
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // Exactly 7 bytes are accepted; any other length returns -1.
        if (len != 7) {
            return -1;
        }
        // The year comes from bytes 0-1 through bounds 0 and 1; the other fields are printed as
        // signed bytes, which is enough for clock values below 128.
        BluetoothLogger.i(TAG, "查询返回 : 设备时间 " + BaseUtil.bytesToLong(contents, 0, 1) + "-" + contents[2] + "-"
                + contents[3] + " " + contents[4] + ":" + contents[5] + ":" + contents[6]);
        return 0;
    }
}
