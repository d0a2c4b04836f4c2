/*
 * Parses sleep records that the device returns for an index-based fetch and adds each one to the
 * shared sleep list in GlobalDataManager. The method returns a code that tells the caller what to
 * do next. The record whose index equals resultCount ends the run: it returns 0 when the list size
 * matches, 6 after it fills the shared resend list with the missing indices, or 4 when more than
 * five are missing. While that resend list is non-empty, each arriving record removes its index
 * from it, and 0 is returned once the list is empty.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.SleepData;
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
 * 获取睡眠数据 <br/>
 */
public class GetSleepData extends BaseIndexCommand {

    private int getIndex = 0;
    /**
     * Stays true until the first 7-byte record, so only this command's first record can reset the
     * list. A short reply clears the list only when no record came before it.
     */
    boolean needClearList = true;

    public GetSleepData(BaseCommand.CommandResultCallback resultCallback, int startIndex, long startTimeStamp, int result_count) {
        super(resultCallback, CommandConstant.COMMANDCODE_GET_SLEEPDATA, startIndex, startTimeStamp, result_count);
        getIndex = startIndex;
    }

    @Override
    public int parse80BytesArray(int length, byte[] contents) {
        // The base parse runs first, but its return value is dropped. The result starts at -1,
        // which a zero-length packet leaves unchanged.
        super.parse80BytesArray(length, contents);
        int result = -1;

        // A 7-byte packet is one record: index in bytes 0-1, device timestamp in bytes 2-5, sleep
        // type in byte 6. The timestamps are seconds, since the log multiplies by 1000. The byte
        // widens with its sign, so 0x80 and above read as negative.
        if (length == 7) {
            // 索引号
            int index = (int) BaseUtil.bytesToLong(contents, 0, 1);
            // 设备时间戳(uint32_t 32位无符号数)
            long deviceTimeStamp = BaseUtil.bytesToLong(contents, 2, 5);
            // 睡眠类型
            int sleepType = contents[6];
            // 本地时间戳
            long localTimeStamp = deviceTimeStamp;
            // Only sleep_local_time_stamp gets the converted value; sleep_time_stamp always keeps
            // the raw device seconds.
            if (isNeedChangeTime) {
                localTimeStamp = DateUtil.getLocalTimeStamp(deviceTimeStamp);
            }
            BluetoothLogger.i(TAG, "查询返回 : 睡眠数据(索引号:" + index + " 设备时间撮(" + deviceTimeStamp + "),本地时间="
                    + DateUtil.dateToSec(DateUtil.timeStampToDate(localTimeStamp * 1000)) + " 类型:" + sleepType + ")");

            // 第一条或者总列表是空，则重新实例化缓存
            if (GlobalDataManager.getInstance().getSleepDatas() == null || GlobalDataManager.getInstance().getSleepDatas().size() == 0 || (index == 1 && needClearList)) {
                // An empty cache, or index 1 as this command's first record, starts a fresh batch,
                // dropping stale records and any pending resend indices from an earlier fetch.
                // Index 1 coming later answers a resend and joins the batch.
                GlobalDataManager.getInstance().setSleepDatas(new LinkedList<SleepData>());
                GlobalDataManager.getInstance().setIndexsResendCommand(null);
            }
            // Cleared after the first record whatever its index, so no later packet of this
            // command can reset the list.
            needClearList = false;

            SleepData data = new SleepData();
            data.sleep_id = index;
            data.sleep_time_stamp = deviceTimeStamp;
            data.sleep_local_time_stamp = localTimeStamp;
            data.sleep_type = sleepType;
            GlobalDataManager.getInstance().getSleepDatas().add(data);
            
            result = 3;
            // 需要重发的索引
            if (GlobalDataManager.getInstance().getIndexsResendCommand() != null && GlobalDataManager.getInstance().getIndexsResendCommand().size() != 0) {
                BluetoothLogger.i(TAG, "睡眠:这条是根据索引号获取的,索引号为:" + index);
                // 别忘了删除元素
                GlobalDataManager.getInstance().getIndexsResendCommand().remove(Integer.valueOf(index));
                // Example: with the resend list [3, 5], record 3 leaves [5] and returns 3, and
                // record 5 empties it and returns 0. A record whose index is not in the list is
                // still stored and leaves the list unchanged.
                if (GlobalDataManager.getInstance().getIndexsResendCommand().size() == 0) {
                    result = 0;
                } else {
                    result = 3;
                }
            } else {
                // 最后一条
                if (index == resultCount) {
                    // Completeness is judged only by list size. Example: resultCount 10 with
                    // records 3, 5 and 8 lost gives size 7, a gap of 3, so a resend list is built.
                    // A size of 4 gives a gap of 6, which returns 4.
                    if (GlobalDataManager.getInstance().getSleepDatas().size() != resultCount) {
                        BluetoothLogger.i(TAG, "睡眠:存在数据丢失,共" + resultCount + "条数据 接收到的数量是" + GlobalDataManager.getInstance().getSleepDatas().size());
                        if ((resultCount - GlobalDataManager.getInstance().getSleepDatas().size()) > 5) {
                            result = 4;
                        } else {
                            ArrayList<Integer> indexsAlreadyGet = new ArrayList<Integer>();
                            GlobalDataManager.getInstance().setIndexsResendCommand(new LinkedList<Integer>());
                            for (SleepData data1 : GlobalDataManager.getInstance().getSleepDatas()) {
                                indexsAlreadyGet.add(data1.sleep_id);
                            }
                            // Checks every index from 1 to resultCount inclusive and appends the
                            // missing ones in ascending order. The example above yields [3, 5, 8].
                            for (int i = 1; i < resultCount + 1; i++) {
                                if (!indexsAlreadyGet.contains(i)) {
                                    GlobalDataManager.getInstance().getIndexsResendCommand().addLast(i);
                                }
                            }
                            // 更新索引执行补发
                            result = 6;
                        }
                    } else {
                        BluetoothLogger.i(TAG, "获取完所有睡眠数据!!!");
                        // 结束命令
                        result = 0;
                    }
                }
                else if (getIndex != 0 && getIndex == index)
                {
                    // Reached only when the last-index check failed, so a start index equal to
                    // resultCount is handled by the branch above.
                    BluetoothLogger.i(TAG, "获取完索引号" + getIndex + "的数据!!!");
                    // 结束命令
                    result = 0;
                }
            }
        }
        else if (length >= 1)
        {
            // Any non-empty packet that is not 7 bytes long ends the command with 0 and keeps
            // records already gathered.
            if (needClearList) {
            	GlobalDataManager.getInstance().setSleepDatas(new LinkedList<SleepData>());
			
        	}
            result = 0;
        }
        return result;
    }
}
