/*
 * Bluetooth command on the bind-start command code that either checks with a single 0x00 byte or
 * sets a coded value, and reads a device UID from the reply.
 */
package cn.selnorex.l11.activity.setting;

import android.util.Log;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

public class GetUid extends BaseCommand {

	/**
	 * Stays -1 until a reply with len of at least 1 is parsed.
	 */
	private long deviceUid = -1;

	public GetUid(CommandResultCallback iResultCallback) {
		super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_CHECK);
		byte[] content = new byte[]{ 0x00 };
		byte[] contentLen = BaseUtil.intToByteArray(content.length, 2);
		super.setContentLen(contentLen);
		super.setContent(content);
	}
	
	/**
	 * The length field takes len as given, while the content is always five bytes: dataCode in
	 * byte 0, and value written through BaseUtil.intToByteArray with arguments 4 and 1.
	 */
	public GetUid(CommandResultCallback iResultCallback, int len, int dataCode, int value) {
		super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_SET);
		byte[] contentLen = BaseUtil.intToByteArray(len, 2);
		byte[] content = new byte[5];
		content[0] = (byte)dataCode;
		BaseUtil.intToByteArray(value, content, 4, 1);
		super.setContentLen(contentLen);
		super.setContent(content);
	}

	@Override
	public int parse80BytesArray(int len, byte[] bytes) {
		// Returns 0 only when len is at least 1, and only then is deviceUid updated.
		byte result = -1;
		if (len >= 1) {
			// The bounds passed to bytesToLong come from bytes.length, not from len.
			Log.i("返回的Uiu = ", "  "+BaseUtil.bytesToLong(bytes, 0, bytes.length-1));
			deviceUid = BaseUtil.bytesToLong(bytes, 0, bytes.length-1);
			result = 0;
		}
		return result;
	}
	
	/**
	 * Returns -1 if no qualifying reply has been parsed yet.
	 */
	public long getDeviceUid() {
		return deviceUid;
	}

}
