/*
 * Builds the payload of an SMS push command, sent with the SMS push command code and the set
 * action. The payload is one type byte followed by the message bytes, and its length goes into a
 * two-byte field. Each constructor fills both the length field and the content in the base
 * command. Replies are not parsed, since parse80BytesArray returns 0.
 */
package cn.selnorex.push;

import android.util.Log;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.io.UnsupportedEncodingException;

public class SmsContentPush extends BaseCommand{

    public static final byte SMS_NAME_TYPE = 0x00;
    public static final byte SMS_CONTENT_TYPE = 0x01;
    public static final byte SMS_DATE_TYPE = 0x02;

    private byte msgType = SMS_DATE_TYPE;
    public SmsContentPush(CommandResultCallback iResultCallback,byte type,byte pushContent[]) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SMS_PUSH, CommandConstant.ACTION_SET);
        Log.i(TAG,"发送内容是" + new String(pushContent));
        // The type byte takes index 0 and the caller's bytes follow it. For example, a 5-byte
        // pushContent gives 6 bytes of content, and 6 is written as the two-byte length.
        byte content[] = new byte[pushContent.length + 1];
        content[0] = type;
        System.arraycopy(pushContent,0,content,1,pushContent.length);
        byte contentLen[] = BaseUtil.intToByteArray(content.length,2);
        super.setContentLen(contentLen);
        super.setContent(content);
    }


    /**
     * Sends a name: the string is encoded as UTF-8 and tagged with SMS_NAME_TYPE.
     */
    public SmsContentPush(CommandResultCallback iResultCallback,String name){
        super(iResultCallback,CommandConstant.COMMANDCODE_SMS_PUSH,CommandConstant.ACTION_SET);
        byte temp[] = stringToByteArr(name);
        //因为第一个字节传的是类型，所以长度需要+1
        byte content[] = new byte[temp.length + 1];
        Log.i(TAG,
                " 两个数组长度 " + temp.length + " " + content.length);
        content[0] = SMS_NAME_TYPE;
        for (int i = 0; i < temp.length; i++) {
            content[i + 1] = temp[i];
        }
        byte contentLen[] = BaseUtil.intToByteArray(content.length, 2);
        Log.i(TAG, "长度 = " + BaseUtil.bytesToHexString(contentLen));
        Log.i(TAG, " 发送的命令" + BaseUtil.bytesToHexString(content));
        Log.i(TAG, " 名字转为byte数组  " + BaseUtil.bytesToHexString(stringToByteArr(name)));
        super.setContentLen(contentLen);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte contents[]) {
        return 0;
    }

    /**
     * If encoding throws, an empty array is returned, so the name content is just the single type
     * byte.
     */
    private byte[] stringToByteArr(String name){
        byte nameArr[] = new byte[0];
        try {
            nameArr = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nameArr;
    }


}
