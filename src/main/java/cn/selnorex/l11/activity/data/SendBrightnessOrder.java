/*
 * Builds the screen-brightness command on BaseCommand. One constructor sends a given brightness
 * byte with the set action, the other sends a single 0 placeholder with the check action.
 * parse80BytesArray then stores the first reply byte in the shared brightness_int.
 */
package cn.selnorex.l11.activity.data;

import android.util.Log;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

public class SendBrightnessOrder extends BaseCommand {

    /**
     * Static, so the last brightness read back can be read without holding the command; each
     * parsed reply overwrites it.
     */
    public static int brightness_int;

    public SendBrightnessOrder(CommandResultCallback iResultCallback, byte setting) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SCREEN_BRIGHTNESS_SETTING, CommandConstant.ACTION_SET);
        byte[] content = {setting};
        // Content length goes out as a two-byte field built by BaseUtil.intToByteArray, here
        // holding 1.
        byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);
        super.setContentLen(contentLen);
        super.setContent(content);
    }

    public SendBrightnessOrder(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SCREEN_BRIGHTNESS_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);
        super.setContentLen(contentLen);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int sequence, byte[] bArry) {
        Log.i(TAG, "bytes = " + BaseUtil.bytesToHexString(bArry));
        // Masking with 0xFF reads the byte as unsigned, so a reply byte 0xC8 (-56 as a Java byte)
        // is stored as 200.
        brightness_int = bArry[0] & 0xFF;
        Log.i(TAG, "bytes长度 = " + bArry.length);
        Log.i(TAG, "brightness_int = " + brightness_int);
        return 0;
    }
}
