/*
 * Base for commands that fetch numbered records by index. Its constructors build a query payload
 * from an optional query-type byte, a two-byte index and the bytes of a timestamp. They store the
 * two-byte payload length and switch the command type to index data. Subclasses compare incoming
 * record indices against resultCount, which the constructors store, to tell when a transfer is
 * complete.
 */
package com.selnorex.bluetooth.protocol.command.base;

import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * <p> 根据索引获取数据的命令基类, 保存数据总数 </p>
 */
public class BaseIndexCommand extends BaseCommand
{
    /**
     * This declaration hides BaseCommand.TAG, but both resolve to the same runtime class name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * The total number of records the device reported for this query; subclasses compare received
     * indices and counts against it.
     */
    protected int resultCount;

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, byte action)
    {
        super(resultCallback, commandCode, action);
    }

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, int index,
                            byte queryType, long timeStamp, int resultCount)
    {
        super(resultCallback, commandCode, CommandConstant.ACTION_CHECK);
        super.setType(CommandConstant.COMMANDCODE_GET_INDEX_DATA_TYPE);

        // 参数
        byte[] indexContent = BaseUtil.intToByteArray(index, 2);
        byte[] timeContent = BaseUtil.longToByte(timeStamp);

        // 拼接参数
        byte[] content70 = new byte[indexContent.length + 1 + timeContent.length];
        // Payload layout: the query-type byte at offset 0, the two index bytes at offsets 1–2,
        // then the timestamp bytes from offset 3.
        content70[0] = queryType;
        System.arraycopy(indexContent, 0, content70, 1, indexContent.length);
        System.arraycopy(timeContent, 0, content70, 1 + indexContent.length, timeContent.length);
        // The length is taken from the assembled payload, so it always matches whatever byte count
        // longToByte produces.
        byte[] contentLen = BaseUtil.intToByteArray(content70.length, 2);

        this.resultCount = resultCount;
        super.setContentLen(contentLen);
        super.setContent(content70);

        BluetoothLogger.i(TAG, "查询 : 共" + resultCount + "条数据,准备获取...");
    }

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, int index,
                            long timeStamp, int resultCount)
    {
        super(resultCallback, commandCode, CommandConstant.ACTION_CHECK);
        super.setType(CommandConstant.COMMANDCODE_GET_INDEX_DATA_TYPE);

        // 参数
        byte[] indexContent = BaseUtil.intToByteArray(index, 2);
        byte[] timeContent = BaseUtil.longToByte(timeStamp);

        // 拼接参数
        byte[] content70 = new byte[indexContent.length  + timeContent.length];
        // Same as above but without the query-type byte, so the index starts at offset 0 and the
        // timestamp directly follows it.
        System.arraycopy(indexContent, 0, content70, 0, indexContent.length);
        System.arraycopy(timeContent, 0, content70, indexContent.length, timeContent.length);
        byte[] contentLen = BaseUtil.intToByteArray(content70.length, 2);

        this.resultCount = resultCount;
        super.setContentLen(contentLen);
        super.setContent(content70);

        BluetoothLogger.i(TAG, "查询 : 共" + resultCount + "条数据,准备获取...");
    }


    /**
     * Returns 0 without reading the bytes, so subclasses that parse records themselves can still
     * call it safely.
     */
    @Override
    public int parse80BytesArray(int len, byte[] contents)
    {
        // On condition that subclass doesn't need to implement this method, but parse byte directly.
        return 0;
    }
}
