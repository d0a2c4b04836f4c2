/*
 * Builds reminder set frames and parses reminder query replies. The query constructor hands its
 * arguments to BaseIndexCommand. The set constructor packs an operation byte and one or two
 * five-byte groups into a buffer of exactly len bytes. Each parsed reply frame becomes a
 * RemindData appended to GlobalDataManager's reminder list, and the return value says whether more
 * frames follow.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

import java.io.UnsupportedEncodingException;

/**
 * 提醒设置. 一组提醒为 5 字节: 类型 时 分 周期 开关.
 * 操作 0 新增 [0, 新组], 1 修改 [1, 旧组, 新组], 2 删除 [2, 旧组, 文本]; 内容长度取 len.
 * 查询时设备每条提醒回一帧: 总数 序号 类型 时 分 周期 开关 文本(UTF-8); 无提醒回 1 字节 0.
 */
public class RemindSetting extends BaseIndexCommand {

    /**
     * Fixed part of each reply before the text: total, index, type, hour, minute, cycle and
     * switch.
     */
    private static final int REMIND_HEAD_LEN = 7;

    /**
     * The set constructor stores the operation here; the field stays -1 for the query constructor.
     */
    private byte opeartion = -1;

    public RemindSetting(CommandResultCallback iResultCallback, int index, long timeStamp, int count) {
        super(iResultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, index, timeStamp, count);
    }

    public RemindSetting(CommandResultCallback iResultCallback, int len, byte operation,
                         byte type, byte hour, byte min, byte cycle, byte switchState, byte[] text,
                         byte type2, byte hour2, byte min2, byte cycle2, byte switchState2) {
        super(iResultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, CommandConstant.ACTION_SET);
        opeartion = operation;
        byte[] first = {type, hour, min, cycle, switchState};
        byte[] second = {type2, hour2, min2, cycle2, switchState2};
        // len must be at least 1, or content[0] throws; any bytes past the copied tail stay 0.
        byte[] content = new byte[len];
        content[0] = operation;
        // Add sends the new group, modify the old then the new one, delete the old one and the
        // text; bytes beyond len are left out.
        byte[] tail;
        if (operation == 0) {
            tail = second;
        } else if (operation == 1) {
            tail = new byte[10];
            System.arraycopy(first, 0, tail, 0, 5);
            System.arraycopy(second, 0, tail, 5, 5);
        } else {
            int textLen = text == null ? 0 : text.length;
            tail = new byte[5 + textLen];
            System.arraycopy(first, 0, tail, 0, 5);
            if (text != null) {
                System.arraycopy(text, 0, tail, 5, textLen);
            }
        }
        // Copies at most len - 1 bytes. For example, a modify with len 11 copies all 10 group
        // bytes, while a delete with 4 text bytes and len 6 copies only the old group and drops
        // the text.
        System.arraycopy(tail, 0, content, 1, Math.min(tail.length, len - 1));
        // The length field uses len, not the tail length, so padding zeros are sent whenever len
        // exceeds 1 plus the tail length.
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }

    public byte getOpeartion() {
        return opeartion;
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // A reply of 1 to 6 bytes is read as no reminders and returns 0 with nothing added; an
        // empty reply returns -1.
        if (len < REMIND_HEAD_LEN) {
            // 没有提醒
            return len >= 1 ? 0 : -1;
        }
        int total = contents[0] & 0xFF;
        int index = contents[1] & 0xFF;
        RemindData data = new RemindData();
        data.remind_id = index;
        data.remind_type = contents[2] & 0xFF;
        data.remind_time_hours = contents[3] & 0xFF;
        data.remind_time_minutes = contents[4] & 0xFF;
        // Keeps the low seven bits as a fixed-width binary string: adding 0x80 forces an eighth
        // digit, which substring(1) drops, so leading zeros survive. For example, 0x05 becomes
        // 133, then "10000101", then "0000101".
        data.remind_week = Integer.toBinaryString((contents[5] & 0x7F) + 0x80).substring(1);
        data.remind_set_ok = contents[6] & 0xFF;
        data.remind_text = "";
        if (len > REMIND_HEAD_LEN) {
            try {
                // Bytes 7 to len - 1 are decoded as UTF-8. Java always supports UTF-8, so the
                // catch is never reached and remind_text never falls back to "".
                data.remind_text = new String(contents, REMIND_HEAD_LEN, len - REMIND_HEAD_LEN, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Appends without clearing, so a repeated query adds its entries after those already in
        // the list.
        GlobalDataManager.getInstance().getRemindDatas().add(data);
        BluetoothLogger.i(TAG, "查询返回 : 提醒 " + index + "/" + total + " " + data);
        // Returns 3 while this frame's index is below total (index 2 of 5 gives 3) and 0 once they
        // are equal (5 of 5).
        return index < total ? 3 : 0;
    }
}
