/*
 * Builds the inactivity command of the Bluetooth protocol and decodes its reply. One constructor
 * makes a query with the check action and a one-byte zero body; the other makes a set command
 * carrying six setting bytes. parse80BytesArray takes an 8-byte reply, writes each field into
 * static fields of InactivityData and then stores the same values through InactivityConfig.
 */
package cn.selnorex.l11.utils;

import android.util.Log;

import cn.selnorex.l11.activity.data.InactivityData;
import cn.selnorex.l11.config.InactivityConfig;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

public class InactivityUtil extends BaseCommand{

    public InactivityUtil(CommandResultCallback iResultCallback){
        super(iResultCallback, CommandConstant.COMMANDCODE_INACTIVITY, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        // The body length goes out as a 2-byte field; here it encodes 1.
        byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);

        super.setContentLen(contentLen);
        super.setContent(content);
    }

    /**
     * len must be at least 6, or the write to content[5] throws; bytes past index 5 stay 0.
     * Example: len 8 sends the six fields followed by two zero bytes.
     */
    public InactivityUtil(CommandResultCallback iResultCallback, int len, byte week, byte interval, byte starth, byte startm, byte endh, byte endm){
        super(iResultCallback, CommandConstant.COMMANDCODE_INACTIVITY, CommandConstant.ACTION_SET);
        byte[] contentLen = BaseUtil.intToByteArray(len, 2);
        byte[] content = new byte[len];
        content[0] = week;
        content[1] = interval;
        content[2] = starth;
        content[3] = startm;
        content[4] = endh;
        content[5] = endm;

        super.setContentLen(contentLen);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int conetntLen, byte[] contents) {
        int ret = -1;
        // Any length other than 8 returns -1 before anything is read or stored.
        if(conetntLen != 8) return ret;
        Log.i(TAG, "contents " + BaseUtil.bytesToHexString(contents));
        // Masking with 0xff reads each byte as unsigned, 0 to 255, instead of Java's signed -128
        // to 127.
        int interval_time = contents[1] & 0xff;
        int start_timeH = contents[2] & 0xff;
        int start_timeM = contents[3] & 0xff;
        int end_timeH = contents[4] & 0xff;
        int end_timeM = contents[5] & 0xff;

        byte weekByte = contents[0];
        //打印数据
        int unsignedValue;
        for(int i=0; i<contents.length; i++){
            unsignedValue = contents[i] & 0xff;
            Log.i(TAG, "第" + i + "个字符是 " + BaseUtil.bytesToHexString(new byte[]{contents[i]}) + " 其值为 " + unsignedValue);
        }

        // Adding 0x100 forces a 9-digit binary string so leading zeros survive, and substring(1)
        // drops that extra digit, leaving exactly 8 characters. Example: 0x85 becomes 0x185,
        // "110000101", then "10000101".
        String binaryString = Integer.toBinaryString((weekByte & 0xff) + 0x100).substring(1);
        // The first character, bit 7, becomes the 0 or 1 in inactivity_set_ok; the other seven
        // characters, bits 6 down to 0, are kept as the week string. For "10000101" that is set_ok
        // 1 and week "0000101".
        InactivityData.inactivity_week = binaryString.substring(1, binaryString.length());
        InactivityData.inactivity_set_ok = Integer.parseInt(binaryString.charAt(0) + "");

        InactivityData.inactivity_interval_time = interval_time;
        InactivityData.inactivity_start_time_hours = start_timeH;
        InactivityData.inactivity_start_time_minutes = start_timeM;
        InactivityData.inactivity_end_time_hours = end_timeH;
        InactivityData.inactivity_end_time_minutes = end_timeM;
        //将数据保存到本地
        InactivityConfig.setInactivityWeek(InactivityData.inactivity_week);
        InactivityConfig.setInactivitySetOk(InactivityData.inactivity_set_ok);
        InactivityConfig.setInactivityIntervalTime(InactivityData.inactivity_interval_time);
        InactivityConfig.setInactivityStartTimeHours(InactivityData.inactivity_start_time_hours);
        InactivityConfig.setInactivityStartTimeMinutes(InactivityData.inactivity_start_time_minutes);
        InactivityConfig.setInactivityEndTimeHours(InactivityData.inactivity_end_time_hours);
        InactivityConfig.setInactivityEndTimeMinutes(InactivityData.inactivity_end_time_minutes);
        Log.i(TAG, new InactivityData().toString());

        // 0 tells the caller the reply was decoded and stored.
        ret = 0;
        return ret;
    }
}
