/*
 * Queries or sets the watch-face format as four bytes in a fixed order: battery, time, date,
 * screen. A parsed reply builds a DeviceTimeFormat and stores it in GlobalVarManager. Parsing and
 * setting use the same order, so a stored format can be passed straight back to the set
 * constructor.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.bean.DeviceTimeFormat;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 表盘格式: 电量 时间 日期 屏幕 各 1 字节
 */
public class TimeSurfaceSetting extends BaseCommand {

    public TimeSurfaceSetting(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_TIME_SURFACE_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content = {0};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    /**
     * format must be non-null, because its getters are called while the content is built.
     */
    public TimeSurfaceSetting(CommandResultCallback iResultCallback, DeviceTimeFormat format) {
        super(iResultCallback, CommandConstant.COMMANDCODE_TIME_SURFACE_SETTING, CommandConstant.ACTION_SET);
        byte[] content = {format.getBatteryFormat(), format.getTimeFormat(), format.getDateFormat(),
                format.getScreenFormat()};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // Exactly 4 bytes are accepted; other lengths return -1 and leave the stored format
        // unchanged.
        if (len != 4) {
            return -1;
        }
        DeviceTimeFormat format = new DeviceTimeFormat();
        format.setBatteryFormat(contents[0]);
        format.setTimeFormat(contents[1]);
        format.setDateFormat(contents[2]);
        format.setScreenFormat(contents[3]);
        // Each reply stores a new object, so references taken earlier keep the old values.
        GlobalVarManager.getInstance().setDeviceTimeFormat(format);
        return 0;
    }
}
