/*
 * Parses heart-rate or mood/tiredness records that the device sends one at a time, each 11 bytes
 * long. The layout is a type byte, a two-byte index, a four-byte device timestamp and a four-byte
 * value. Each record is appended to a shared list in GlobalDataManager, which restarts when index
 * 1 arrives. The return code tells the caller how to proceed: 3 means more records are expected, 0
 * means the transfer is complete, 4 means too many records were lost, 6 means a list of missing
 * indices was built for re-requesting, and -1 means the reply had the wrong length.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * <p> 手环健康数据命令 </p>
 * <p> 数据处理 : 解析后返回至上层进行存储 </p>
 */
public class GetHeartData extends BaseIndexCommand
{
    private static final String TAG = GetHeartData.class.getSimpleName();
    private int getIndex = 0;
    private byte queryType;

    public GetHeartData(BaseCommand.CommandResultCallback resultCallback, byte queryType, int index, long timeStamp, int resultCount)
    {
        super(resultCallback, CommandConstant.COMMANDCODE_GET_HEART_DATA, index, queryType, timeStamp, resultCount);
        this.queryType = queryType;
        // A non-zero index means this command fetches one specific record, and receiving that
        // index ends the transfer.
        getIndex = index;
    }

    public byte getQueryType()
    {
        return queryType;
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents)
    {
        // The base call always returns 0 and reads nothing, so its result is ignored.
        super.parse80BytesArray(len, contents);
        int ret = -1;
        if (len == 11)
        {
            String typeString = "心率";
            if (queryType == 1)
            {
                typeString = "心情疲劳度";
            }
            // The type byte selects how the four value bytes are read; a type other than 0 or 1
            // leaves all three values at 0.
            int type = contents[0];
            int index = (int) BaseUtil.bytesToLong(contents, 1, 2);
            // 设备端时间戳
            long timeStamp = BaseUtil.bytesToLong(contents, 3, 6);
            // 时区偏移
            long localTimeStamp = timeStamp;
            if (isNeedChangeTime)
            {
                // Conversion happens by default, because isNeedChangeTime starts as true in
                // BaseCommand.
                localTimeStamp = DateUtil.getLocalTimeStamp(timeStamp);
            }
            byte[] valueBytes = new byte[4];
            // The value occupies bytes 7 to 10, after the type (0), index (1–2) and timestamp
            // (3–6).
            System.arraycopy(contents, 7, valueBytes, 0, valueBytes.length);
            int heartRateValue = 0;
            int moodValue = 0;
            int tiredValue = 0;
            if (type == 0)
            {
                // 心率
                // 4字节为心率值
                heartRateValue = BaseUtil.byteArrayToInt(valueBytes, 0, false);
            }
            else if (type == 1)
            {
                // 心情疲劳度
                // 2字节为心情值,2字节为疲劳度
                moodValue = BaseUtil.byteArrayToInt(new byte[]{valueBytes[0], valueBytes[1]});
                tiredValue = BaseUtil.byteArrayToInt(new byte[]{valueBytes[2], valueBytes[3]});
            }
            // The local timestamp is multiplied by 1000 before date conversion, matching the other
            // timestamps in this record.
            BluetoothLogger.d(TAG, "查询返回 : " + typeString + "数据(索引号:" + index + " " +
                                   "设备时间搌(" + timeStamp + "),本地时间=" +
                                   DateUtil.dateToSec(DateUtil.timeStampToDate(localTimeStamp * 1000)) +
                                   " " + "类型:" + type + " heartRateValue:" + heartRateValue +
                                   " tiredValue:" + tiredValue + " moodValue:" + moodValue + ")");
            // 获取数据
            if (GlobalDataManager.getInstance().getHeartDatas() == null || GlobalDataManager.getInstance().getHeartDatas()
                    .size()
                == 0 || index == 1)
            {
                // The list restarts when it is missing, empty, or when index 1 arrives, so a new
                // transfer never mixes with the previous one; clearing the resend list at the same
                // time ends any earlier re-request round.
                GlobalDataManager.getInstance().setHeartDatas(new LinkedList<HeartData>());
                GlobalDataManager.getInstance().setIndexsResendCommand(null);
            }
            HeartData heartData = new HeartData();
            heartData.type = type;
            heartData.id = index;
            heartData.time_stamp = timeStamp;
            heartData.local_time_stamp = localTimeStamp;
            heartData.heartRate_value = heartRateValue;
            heartData.mood_value = moodValue;
            heartData.tired_value = tiredValue;
            // The record is appended before any completion check, so the size tests below already
            // count it.
            GlobalDataManager.getInstance().getHeartDatas().add(heartData);
            // The default result: more records are expected.
            ret = 3;
            // 根据索引号重新发送命令
            if (GlobalDataManager.getInstance().getIndexsResendCommand() != null && GlobalDataManager.getInstance()
                    .getIndexsResendCommand().size() != 0)
            {
                // While a resend list exists, each incoming record is treated as a re-requested
                // one, and the transfer ends only when the list empties.
                BluetoothLogger.d(TAG, "" + typeString + ":这条是根据索引号获取的,索引号为:" + index);
                // Integer.valueOf makes this remove the matching value, not the element at
                // position index.
                GlobalDataManager.getInstance().getIndexsResendCommand().remove(Integer.valueOf(index));
                if (GlobalDataManager.getInstance().getIndexsResendCommand().size() == 0)
                {// 获取完所有数据
                    ret = 0;
                }
                else
                {
                    ret = 3;
                }
            }
            // 通过暂存事件数目判断是否接收完数据
            else if (index == resultCount)
            {
                // 如果接收到的个数与查询返回的总个数不同则发送命令请求重发丢失的数据
                if (GlobalDataManager.getInstance().getHeartDatas().size() != resultCount)
                {
                    // Reached when the record numbered resultCount arrives but fewer records are
                    // stored; for example, resultCount 10 with only 8 stored is a gap of 2.
                    BluetoothLogger.d(TAG, "" + typeString + ":存在数据丢失,共" + resultCount + "条数据 " +
                                           "接收到的数量是" + GlobalDataManager.getInstance()
                            .getHeartDatas().size());
                    // More than five missing records returns 4 instead of re-requesting: 10
                    // expected with 3 received is a gap of 7, so the result is 4.
                    if (resultCount - GlobalDataManager.getInstance().getHeartDatas().size() > 5)
                    {
                        // 丢失数据过多
                        ret = 4;
                    }
                    else
                    {
                        // Builds the resend list from every index between 1 and resultCount not
                        // yet stored; with 10 expected and indices 4 and 7 missing, the list is
                        // [4, 7] and the result is 6.
                        ArrayList<Integer> indexsAlreadyGet = new ArrayList<>();
                        GlobalDataManager.getInstance().setIndexsResendCommand(new LinkedList<Integer>());
                        for (HeartData sd : GlobalDataManager.getInstance().getHeartDatas())
                        {
                            indexsAlreadyGet.add(sd.id);
                        }
                        for (int i = 1; i < resultCount + 1; i++)
                        {
                            if (!indexsAlreadyGet.contains(i))
                            {
                                GlobalDataManager.getInstance().getIndexsResendCommand().addLast(i);
                            }
                        }
                        ret = 6;
                    }
                }
                else
                {// 获取完所有数据
                    BluetoothLogger.d(TAG, "获取完所有" + typeString + "数据!!!");
                    ret = 0;
                }
            }
            else if (getIndex != 0 && (getIndex == index))
            {
                // 获取完所有数据
                BluetoothLogger.d(TAG, "获取完索引号" + getIndex + "的数据!!!");
                // This single-record fetch completes as soon as the requested index arrives,
                // regardless of resultCount.
                ret = 0;
            }
        }
        return ret;
    }
}
