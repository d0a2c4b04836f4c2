/*
 * Builds a data-exchange command frame from a command code, an action code, a two-byte length and
 * content, and reports results through the supplied callback. buildCommand lays the fields out as
 * start flag, command code, action, length, content and end flag. getCommandSign rebuilds that
 * frame on each call and XORs its bytes into a two-digit hex sign. parse81BytesArray maps status
 * replies to 0, 1 or 2, and onSuccess and onFail hand this object back to the callback when one is
 * set.
 */
package cn.selnorex.l11.utils;

import android.util.Log;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 数据交互指令
 */
public class BluetoothUtil extends BaseCommand {
  protected static final String TAG = BluetoothUtil.class.getSimpleName();

  // 起始字节
  private byte startFlag = CommandConstant.FLAG_START;
  //指令职能码
  private byte commandCode;
  // 指令动作码
  private byte action;
  // 内容长度
  private byte[] contentLen = new byte[2];
  // 指令内容
  private byte[] content;
  //返回内容
  private byte[] respContent;
  // 结束字节
  private byte endFlag = CommandConstant.FLAG_END;
  /**
   * Reported by getType; nothing in this class reassigns it.
   */
  private int type=CommandConstant.COMMANDCODE_GET_DATA_TYPE;
  private CommandResultCallback resultCallback;


    /**
     * buildCommand reads these fields, so each constructor copies its arguments here as well as
     * passing them up. Without content the frame carries none, with a length of 0.
     */
    public BluetoothUtil(CommandResultCallback iResultCallback, byte commandcode, byte actionCode) {
    super(iResultCallback, commandcode, actionCode);
    resultCallback=iResultCallback;
    commandCode=commandcode;
    action=actionCode;
    content=new byte[0];
  }

    public BluetoothUtil(CommandResultCallback iCallback, byte commandcode, byte actioncode, byte[] contLen, byte[] cntent) {
        super(iCallback, commandcode, actioncode, contLen,cntent);
        resultCallback=iCallback;
        commandCode=commandcode;
        action=actioncode;
        contentLen=contLen;
        content= cntent;

    }


  @Override
  public int parse80BytesArray(int len, byte[] contents) {
    int ret = 0;
    return ret;
  };

  @Override
  public int parse81BytesArray(byte content) {
    int ret = -1;
    switch (content) {
      case 0x00:
        ret = 0;
        Log.i(TAG, "修改返回 : 命令执行成功!!!");
        break;
      case 0x01:
        ret = 1;
        Log.i(TAG, "修改返回 : 命令执行失败!!!");
        break;
      case 0x02:
        ret = 2;
        Log.i(TAG, "修改返回 : 命令出错:协议解析错误!!!");
        break;
      default:
        break;
    }
    return ret;
  };

  @Override
  public void onFail() {
    if (resultCallback != null) {
      resultCallback.onFail(this);

    }
  };

  @Override
  public void onSuccess() {
    if (resultCallback != null) {
      resultCallback.onSuccess(this);
    }
  };

    /**
     * XORs every byte into one value starting from zero, then formats it as two uppercase hex
     * digits. For example, bytes 0x01 and 0x03 give 0x02, which is padded to "02"; an empty array
     * gives "00".
     */
    private static String getBCC(byte[] data) {
        String ret="";
        byte[] BCC = new byte[1];
        for (int i = 0; i < data.length; i++) {
            BCC[0] = (byte) (BCC[0] ^ data[i]);
        }
        String hex = Integer.toHexString(BCC[0]& 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        ret+=hex.toUpperCase();
        return ret;
    }

  @Override
  public String getCommandSign() {
    return getBCC(buildCommand());
  }

  @Override
  public byte[] buildCommand() {
    // The frame is six fixed bytes plus the content: start flag, command code, action, two length
    // bytes and end flag. contentLen is expected to hold two bytes, so the content starts at
    // offset 5 and ends just before the end flag.
    byte[] command = new byte[6 + content.length];
    command[0] = startFlag;
    command[1] = commandCode;
    command[2] = action;
    command[command.length - 1] = endFlag;
    System.arraycopy(contentLen, 0, command, 3, contentLen.length);
    System.arraycopy(content, 0, command, 5, content.length);
        return command;
    }

  @Override
  public void setRespContent(byte[] respContent) {
    // The bytes are only stored here; praseResponseContent logs the bytes passed to it and does
    // not read this field.
    this.respContent = respContent;


  }

  @Override
  public void praseResponseContent(byte[] respContent) {
    Log.d(TAG, "准备解析返回内容=" + BaseUtil.bytesToHexString(respContent));
  }

    public byte getCommandCode() {
        return commandCode;
    }
    public byte getAction() {
        return action;
    }

  public byte[] getRespContent() {
    return respContent;
  }
  public int getType() {
    return type;
  }

    public byte[] getContentLen() {
        return contentLen;
    }
    public byte[] getContent() {
        return content;
    }
}
