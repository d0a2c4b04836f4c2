/*
 * Parses 22-byte sport records for an index-based fetch into the shared sports list in
 * GlobalDataManager. It follows the same flow of return codes as the sleep fetch: 3 per record, 0
 * when the run ends or the resend list empties, 6 after listing up to five missing indices, and 4
 * beyond that. It shares GlobalDataManager's single resend list with that command. Only records of
 * exactly 22 bytes are parsed; any other non-empty packet ends the command.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.SportsData;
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
 * 获取运动数据(根据索引)<br/>
 */
public class GetSportData extends BaseIndexCommand
{
	private static final String TAG = GetSportData.class.getSimpleName();
	// 运动数据包长度
	private static final int SportsDataPackageLen = 22;
	/**
	 * A non-zero start index ends the command with 0 when its record arrives, unless that record
	 * is also the last index.
	 */
	private int getIndex = 0;
	/**
	 * Stays true until the first parsed record, so a later index 1, such as a resent one, is
	 * appended rather than clearing the list.
	 */
	boolean needClearList = true;

	public GetSportData(BaseCommand.CommandResultCallback resultCallback, int startIndex, long startTimeStamp, int result_count)
	{
		super(resultCallback, CommandConstant.COMMANDCODE_GET_SPORTDATA, startIndex, startTimeStamp, result_count);
		getIndex = startIndex;
	}

	@Override
	public int parse80BytesArray(int length, byte[] contents)
	{
		super.parse80BytesArray(length, contents);
		int result = -1;
		// Layout: index in bytes 0-1, then 4-byte fields for timestamp, steps, calories, distance
		// and time at offsets 2, 6, 10, 14 and 18. The (int) casts keep the low 32 bits, so a
		// value of 2^31 or more reads as negative.
		if (length == SportsDataPackageLen)
		{
			// 索引号
			int index = (int) BaseUtil.bytesToLong(contents, 0, 1);
			// 设备时间戳(uint32_t 32位无符号数)
			long deviceTimeStamp = BaseUtil.bytesToLong(contents, 2, 5);
			// 步数(uint32_t 32位无符号数)
			int step = (int) BaseUtil.bytesToLong(contents, 6, 9);
			// 卡路里(uint32_t 32位无符号数)
			int calorie = (int) BaseUtil.bytesToLong(contents, 10, 13);
			// 距离 单位:M(uint32_t 32位无符号数)
			int distance = (int) BaseUtil.bytesToLong(contents, 14, 17);
			// 运动时间(uint32_t 32位无符号数)
			int timeTotal = (int) BaseUtil.bytesToLong(contents, 18, 21);
			// 本地时间戳
			long localTimeStamp = deviceTimeStamp;
			if (isNeedChangeTime)
			{
				// Only sport_local_time_stamp gets the converted seconds; sport_time_stamp keeps
				// the device value.
				localTimeStamp = DateUtil.getLocalTimeStamp(deviceTimeStamp);
			}

			BluetoothLogger.i(TAG, "查询返回 : 运动数据(索引值:" + index + " 设备时间撮(" + deviceTimeStamp + "),本地时间="
					+ DateUtil.dateToSec(DateUtil.timeStampToDate(localTimeStamp * 1000)) + " 步数:" + step + "步 卡路里:" + calorie
					+ "卡 距离:" + distance + "米");
			// 第一条或者总列表是空，则重新实例化缓存
			if (GlobalDataManager.getInstance().getSportsDatas() == null || GlobalDataManager.getInstance().getSportsDatas().size() == 0
					|| (index == 1 && needClearList))
			{
				// An empty cache, or index 1 as this command's first record, starts a new list;
				// index 1 coming later answers a resend and joins the list. The pending resend list
				// is not touched here.
				GlobalDataManager.getInstance().setSportsDatas(new LinkedList<SportsData>());
			}
			needClearList = false;

			SportsData data = new SportsData();
			data.sid = index;
			data.sport_time_stamp = deviceTimeStamp;
			data.sport_local_time_stamp = localTimeStamp;
			data.sport_steps = step;
			data.sport_cal = calorie;
			data.sport_distance = distance;
			data.sport_timeTotal = timeTotal;

			GlobalDataManager.getInstance().getSportsDatas().add(data);

			result = 3;
			// 需要重发的索引
			if (GlobalDataManager.getInstance().getIndexsResendCommand() != null
					&& GlobalDataManager.getInstance().getIndexsResendCommand().size() != 0)
			{
				BluetoothLogger.i(TAG, "运动:这条是根据索引号获取的,索引号为:" + index);
				// 别忘了删除元素
				GlobalDataManager.getInstance().getIndexsResendCommand().remove(Integer.valueOf(index));
				// Example: with the resend list [2, 7], record 2 returns 3 and record 7 returns 0.
				// An index not in the list is still stored.
				if (GlobalDataManager.getInstance().getIndexsResendCommand().size() == 0)
				{
					result = 0;
				}
				else
				{
					result = 3;
				}
			}
			else
			{
				// 最后一条
				if (index == resultCount)
				{
					if (GlobalDataManager.getInstance().getSportsDatas().size() != resultCount)
					{
						BluetoothLogger.i(TAG,
								"运动:存在数据丢失,共" + resultCount + "条数据 接收到的数量是"
										+ GlobalDataManager.getInstance().getSportsDatas().size());
						// Example: resultCount 20 with 16 stored gives a gap of 4, so the missing
						// indices are listed and 6 is returned. With 14 stored the gap is 6, which
						// returns 4.
						if ((resultCount - GlobalDataManager.getInstance().getSportsDatas().size()) > 5)
						{
							result = 4;
						}
						else
						{
							ArrayList<Integer> indexsAlreadyGet = new ArrayList<Integer>();
							GlobalDataManager.getInstance().setIndexsResendCommand(new LinkedList<Integer>());
							for (SportsData data1 : GlobalDataManager.getInstance().getSportsDatas())
							{
								indexsAlreadyGet.add(data1.sid);
							}
							// Indices run from 1 to resultCount inclusive and are appended in
							// ascending order, so the first missing index comes first.
							for (int i = 1; i < resultCount + 1; i++)
							{
								if (!indexsAlreadyGet.contains(i))
								{
									GlobalDataManager.getInstance().getIndexsResendCommand().addLast(i);
								}
							}
							// 更新索引执行补发
							result = 6;
						}
					}
					else
					{
						BluetoothLogger.i(TAG, "获取完所有运动数据!!!");
						// 结束命令
						result = 0;
					}
				}
				else if (getIndex != 0 && getIndex == index)
				{
					BluetoothLogger.i(TAG, "获取完索引号" + getIndex + "的数据!!!");
					// 结束命令
					result = 0;
				}
			}

		}
		else if (length >= 1)
		{
			// Before any record has arrived, a short packet leaves an empty sports list. After
			// records have arrived, they are kept.
			if (needClearList) {
				GlobalDataManager.getInstance().setSportsDatas(new LinkedList<SportsData>());
			
        	}
			result = 0;
		}
		return result;
	}
}
