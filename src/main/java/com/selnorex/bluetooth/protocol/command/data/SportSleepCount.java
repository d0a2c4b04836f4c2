/*
 * Queries how many sport or sleep records the device holds for a date and stores the answer in the
 * GlobalVarManager singleton. The constructor packs the request, and parse80BytesArray reads the
 * reply.
 */
package com.selnorex.bluetooth.protocol.command.data;

import android.util.Log;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 查询运动数据和睡眠数据条数
 */
public class SportSleepCount extends BaseCommand {
  public SportSleepCount(CommandResultCallback iResultCallback, byte type, long dwdate) {
    super(iResultCallback, CommandConstant.COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT,
        CommandConstant.ACTION_CHECK);
    // The content is the one-byte type followed by the bytes of dwdate, and its length is encoded
    // in two bytes.
    byte[] index = {type};
    byte[] dwdates = BaseUtil.longToByte(dwdate);
    byte[] content = new byte[index.length + dwdates.length];
    System.arraycopy(index, 0, content, 0, index.length);
    System.arraycopy(dwdates, 0, content, index.length, dwdates.length);
    byte[] contentLen =  BaseUtil.intToByteArray(content.length, 2);
    Log.i(TAG, "查询 : 准备获取运动和睡眠条数...");
    super.setContentLen(contentLen);
    super.setContent(content);
  }

  @Override
  public int parse80BytesArray(int len, byte[] contents) {
    int ret = -1;
    // Only a three-byte reply is read: range 0–0 gives the type and range 1–2 gives the count.
    // Type 0 sets the sport count and type 1 the sleep count; any other type still returns 0 but
    // stores nothing, and other lengths return -1.
    if (len == 3) {
      int type = (int) BaseUtil.bytesToLong(contents, 0, 0);
      if (type == 0) {
        GlobalVarManager.getInstance().setSportCount(BaseUtil.bytesToLong(contents, 1, 2));
        Log.i(TAG,
            "查询返回 : 运动数据" + GlobalVarManager.getInstance().getSportCount() + "条");
      } else if (type == 1) {
        GlobalVarManager.getInstance().setSleepCount(BaseUtil.bytesToLong(contents, 1, 2));
        Log.i(TAG,
            "查询返回 : 睡眠数据" + GlobalVarManager.getInstance().getSleepCount() + "条");
      }
      ret = 0;
    }
    return ret;
  }
}
