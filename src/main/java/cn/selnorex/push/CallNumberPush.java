package cn.selnorex.push;

import android.util.Log;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.io.UnsupportedEncodingException;

public class CallNumberPush extends BaseCommand {

    /**
     * 将电话名字/号码通过蓝牙发送给手表
     */
    public CallNumberPush( CommandResultCallback iResultCallback,String name) {
        super(iResultCallback, CommandConstant.COMMANDCODE_PHONE_NAME_PUSH, CommandConstant.ACTION_SET);
        byte[] data = stringToByteArr(name);
        // Reserves content[0] ahead of the name, so each name byte shifts right by one.
        byte[] content = new byte[data.length+1];
        Log.i(TAG, " 两个数组长度 " + data.length + " " + content.length);
        content[0] = 0x00;
        for (int i = 0; i < data.length; i++) {
            content[i + 1] = data[i];
        }
        // The length counts the leading byte too. For example, "Tom" is 3 UTF-8 bytes, so content holds
        // 4 and the 2-byte length encodes 4.
        byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);
        Log.i(TAG, "长度 = " + BaseUtil.bytesToHexString(contentLen ));

        Log.i(TAG, " 发送的命令"+BaseUtil.bytesToHexString(content));

        Log.i(TAG, " 名字转为byte数组  " + BaseUtil.bytesToHexString(stringToByteArr(name)));
        super.setContentLen( contentLen );
        super.setContent( content );
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        return 0;
    }

    private byte[] stringToByteArr(String string){
        // Stays empty if encoding fails, leaving the content as the single 0x00 byte.
        byte[] bytes = new byte[0];
        try {
            bytes = string.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

}
