/*
 * Builds one framed request packet for the device protocol and carries that request's response
 * state and result callback. Subclasses supply the command code, the action, a two-byte length and
 * the content. buildCommand lays these out between a start flag and an end flag, and
 * getCommandSign folds the whole frame into a one-byte XOR check value written as two hex
 * characters. Replies reach the command through parse80BytesArray, which subclasses implement, or
 * through parse81BytesArray for a status byte. onSuccess and onFail pass the command to the
 * callback only when one was given.
 */
package com.selnorex.bluetooth.protocol.command.base;

import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * <p> 命令抽象基类, 定义命令基本内容, 校验码的处理等 </p>
 * <p> 派生类只需要关注相应命令的含义及内容 </p>
 */
public abstract class BaseCommand
{
    /**
     * 回调接口
     */
    public interface CommandResultCallback
    {
        void onSuccess(BaseCommand cmd);

        void onFail(BaseCommand cmd);
    }

    /**
     * getClass() resolves to the runtime subclass, so inherited log calls such as
     * parse81BytesArray and praseResponseContent are tagged with the concrete command's name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Subclasses read this flag to decide whether device timestamps are converted to local time;
     * GetHeartData keeps the raw device value when it is false.
     */
    protected boolean isNeedChangeTime = true;

    private byte startFlag = CommandConstant.FLAG_START;
    /**
     * Defaults to two zero bytes; buildCommand reserves exactly offsets 3 and 4 of the frame for
     * this length.
     */
    private byte[] contentLen = new byte[2];
    private byte endFlag = CommandConstant.FLAG_END;
    private int type = CommandConstant.COMMANDCODE_GET_DATA_TYPE;
    private byte commandCode;
    private byte action;
    private byte[] content;
    private CommandResultCallback resultCallback;
    private byte[] respContent;

    /**
     * This constructor leaves content null, so setContent must be called before buildCommand or
     * getCommandSign, because both read content.length.
     */
    public BaseCommand(CommandResultCallback resultCallback, byte commandCode, byte action)
    {
        this.resultCallback = resultCallback;
        this.commandCode = commandCode;
        this.action = action;
    }

    public BaseCommand(CommandResultCallback resultCallback, byte commandCode, byte action,
                       byte[] contentLen,
                       byte[] content)
    {
        this.resultCallback = resultCallback;
        this.commandCode = commandCode;
        this.action = action;
        this.contentLen = contentLen;
        this.content = content;
    }

    public void setNeedChangeTime(boolean needChangeTime)
    {
        isNeedChangeTime = needChangeTime;
    }

    public void setRespContent(byte[] respContent)
    {
        this.respContent = respContent;
    }

    /**
     * 根据协议生成命令内容
     */
    public byte[] buildCommand()
    {
        // The six extra bytes are the start flag, code, action, two length bytes and the end flag;
        // for a one-byte content {0} the frame is 7 bytes: start, code, action, len, len, 0, end.
        int totalLen = content.length + 6;
        byte[] bytes = new byte[totalLen];

        bytes[0] = startFlag;
        bytes[1] = commandCode;
        bytes[2] = action;
        bytes[bytes.length - 1] = endFlag;

        // The length goes at offset 3 and the content starts at offset 5, directly after the two
        // length bytes.
        System.arraycopy(contentLen, 0, bytes, 3, contentLen.length);
        System.arraycopy(content, 0, bytes, 5, content.length);

        return bytes;
    }

    /**
     * 获取校验和
     */
    public String getCommandSign()
    {
        // The frame is rebuilt on every call, and the check value covers every frame byte,
        // including both flags and the length.
        return getBCC(buildCommand());
    }

    private static String getBCC(byte[] data)
    {
        String ret = "";

        byte[] BCC = new byte[1];
        for (int i = 0; i < data.length; i++)
        {
            // XOR of every byte in order; for example, bytes 0x01 and 0x03 give 0x02.
            BCC[0] = (byte) (BCC[0] ^ data[i]);
        }
        // Masking with 0xFF stops a negative byte from sign-extending; without it, (byte) 0xAB
        // would print as "ffffffab" instead of "ab".
        String hex = Integer.toHexString(BCC[0] & 0xFF);
        // Pads to two characters, so 0x02 becomes "02"; an empty array leaves the XOR at zero and
        // yields "00".
        if (hex.length() == 1)
        {
            hex = '0' + hex;
        }
        ret += hex.toUpperCase();
        return ret;
    }

    /**
     * 解析返回的数据内容
     */
    public abstract int parse80BytesArray(int len, byte[] contents);

    /**
     * 失败回调
     */
    public void onFail()
    {
        if (null != resultCallback)
        {
            resultCallback.onFail(this);
        }
    }

    /**
     * 成功回调
     */
    public void onSuccess()
    {
        if (null != resultCallback)
        {
            resultCallback.onSuccess(this);
        }
    }

    /**
     * 解析修改命令的返回结果
     */
    public int parse81BytesArray(byte result)
    {
        // Status values 0, 1 and 2 are returned unchanged; any other byte falls through the switch
        // and yields -1.
        int ret = -1;
        switch (result)
        {
        case 0:
            ret = 0;
            BluetoothLogger.d(TAG, "修改返回 : 命令执行成功!!!");
            break;
        case 1:
            ret = 1;
            BluetoothLogger.d(TAG, "修改返回 : 命令执行失败!!!");
            break;
        case 2:
            ret = 2;
            BluetoothLogger.d(TAG, "修改返回 : 命令出错:协议解析错误!!!");
            break;
        }
        return ret;
    }

    /**
     * 解析回应新指令的内容
     */
    public void praseResponseContent(byte[] respContent)
    {
        // The default only logs the bytes as hex; subclasses that need the reply content override
        // this.
        BluetoothLogger.d(TAG, "准备解析返回内容=" + BaseUtil.bytesToHexString(respContent));
    }

    public byte getCommandCode()
    {
        return commandCode;
    }

    public byte getAction()
    {
        return action;
    }

    public byte[] getRespContent()
    {
        return respContent;
    }

    public int getType()
    {
        return type;
    }


    public CommandResultCallback getResultCallback()
    {
        return resultCallback;
    }

    public void setCommandCode(byte commandCode)
    {
        this.commandCode = commandCode;
    }

    public void setAction(byte action)
    {
        this.action = action;
    }

    public void setContentLen(byte[] contentLen)
    {
        this.contentLen = contentLen;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public byte[] getContentLen()
    {
        return contentLen;
    }

    public byte[] getContent()
    {
        return content;
    }
}
