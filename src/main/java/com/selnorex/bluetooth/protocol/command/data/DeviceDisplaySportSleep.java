/*
 * Requests the summary figures the device shows on its own screen and copies them into the shared
 * GlobalVarManager. The request carries a single zero content byte. The reply is read as
 * consecutive 4-byte values whose position decides their meaning: steps, calories, distance, sleep
 * time, sport time, heart rate, and finally a mood/tiredness pair.
 */
package com.selnorex.bluetooth.protocol.command.data;

import android.util.Log;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * <p> 获取设备端显示的汇总数据命令 </p>
 * <p> 数据处理 : 把数据设置至全局变量中 </p>
 */
public class DeviceDisplaySportSleep extends BaseCommand
{
    public DeviceDisplaySportSleep(CommandResultCallback iResultCallback)
    {
        super(iResultCallback, CommandConstant.COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP, CommandConstant.ACTION_CHECK);
        byte[] content = new byte[]{0};
        // The one-byte content is announced as a two-byte length, giving a 7-byte frame from
        // buildCommand.
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents)
    {
        Log.w(TAG, "设备端返回汇总数据: " + BaseUtil.byteArray2StringWithSpaces(contents));
        int ret = -1;
        // Only a positive multiple of 4 is parsed; for example, len 10 or 0 returns -1 and nothing
        // is stored.
        if (len > 0 && len % 4 == 0)
        {
            // Slots are filled in order, so a short reply sets only the leading fields: len 12
            // gives count 3 (steps, calories, distance), and len 28 covers all seven slots; any
            // slot beyond index 6 is ignored.
            int count = len / 4;
            for (int i = 0; i < count; i++)
            {
                // Each slot spans bytes i*4 through i*4+3; for example, slot 2 reads bytes 8 to
                // 11.
                int value = (int) (BaseUtil.bytesToLong(contents, i * 4, i * 4 + 3));
                switch (i)
                {
                case 0:
                    int step = value;
                    BluetoothLogger.i(TAG, "步数=" + step);
                    GlobalVarManager.getInstance().setDeviceDisplayStep(step);
                    break;
                case 1:
                    int calorie = value;
                    BluetoothLogger.i(TAG, "卡路里=" + calorie);
                    GlobalVarManager.getInstance().setDeviceDisplayCalorie(calorie);
                    break;
                case 2:
                    int distance = value;
                    BluetoothLogger.i(TAG, "距离=" + distance);
                    GlobalVarManager.getInstance().setDeviceDisplayDistance(distance);
                    break;
                case 3:
                    // Sleep time is only logged; unlike the other slots, it is not written to
                    // GlobalVarManager.
                    int sleep = value;
                    BluetoothLogger.i(TAG, "睡眠时间=" + sleep);
                    break;
                case 4:
                    int sport = value;
                    BluetoothLogger.i(TAG, "运动时间=" + sport);
                    GlobalVarManager.getInstance().setDeviceDisplaySport(sport);
                    break;
                case 5:
                    int heartRate = value;
                    BluetoothLogger.i(TAG, "心率值(次/分钟)=" + heartRate);
                    GlobalVarManager.getInstance().setDeviceDisplayHeartRate(heartRate);
                    break;
                case 6:
                    // Slot 6 is split rather than read whole: its first two bytes become mood and
                    // its last two become tiredness.
                    int mood = (int) (BaseUtil.bytesToLong(contents, i * 4, i * 4 + 1));
                    int tired = (int) (BaseUtil.bytesToLong(contents, i * 4 + 2, i * 4 + 3));
                    GlobalVarManager.getInstance().setDeviceDisplayMood(mood);
                    GlobalVarManager.getInstance().setDeviceDisplayTired(tired);
                    BluetoothLogger.i(TAG, "情绪和疲劳度(高2字节为疲劳度, 低2字节),mood=" + mood + ",tired=" + tired);
                    break;
                }
            }
            // Success is reported once the length check passes, even if the reply holds fewer than
            // seven slots.
            ret = 0;
        }
        return ret;
    }
}
