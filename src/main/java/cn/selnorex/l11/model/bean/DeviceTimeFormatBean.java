/*
 * Holds one selectable time-format entry for a list: the raw comma string, its display text, a
 * picture resource and a selected flag. Only getDeviceTimeFormat has logic; it turns the string
 * into the bluetooth library's DeviceTimeFormat, and the other members are plain accessors.
 */
package cn.selnorex.l11.model.bean;

import com.selnorex.bluetooth.bean.DeviceTimeFormat;

/**
 * One device time format row: timeFormat holds a device_time_formats entry
 * ("battery,time,date,screen"), drawable its picture.
 */
public class DeviceTimeFormatBean {
    private int id;
    private String timeFormat;
    private String timeFormatShowValue;
    private int drawable;
    /**
     * List selection state only; it is not part of the parsed format.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getTimeFormatShowValue() {
        return timeFormatShowValue;
    }

    public void setTimeFormatShowValue(String timeFormatShowValue) {
        this.timeFormatShowValue = timeFormatShowValue;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The inverse of DeviceTimeFormat.timeFormatToString(); null when timeFormat is not four
     * comma-separated numbers.
     */
    public DeviceTimeFormat getDeviceTimeFormat() {
        if (timeFormat == null) {
            return null;
        }
        // split keeps empty fields in the middle, so "1,,2,3" gives four parts and then fails in
        // parseByte. It drops trailing empty fields, so "1,2,3," gives three parts and returns
        // null here.
        String[] parts = timeFormat.split(",");
        if (parts.length != 4) {
            return null;
        }
        DeviceTimeFormat deviceTimeFormat = new DeviceTimeFormat();
        try {
            // Parts are read in the order battery, time, date, screen, and each must fit a signed
            // byte, -128..127. For example " 1, 2,0,3" trims to 1,2,0,3, while a value of 200
            // throws and gives null.
            deviceTimeFormat.setBatteryFormat(Byte.parseByte(parts[0].trim()));
            deviceTimeFormat.setTimeFormat(Byte.parseByte(parts[1].trim()));
            deviceTimeFormat.setDateFormat(Byte.parseByte(parts[2].trim()));
            deviceTimeFormat.setScreenFormat(Byte.parseByte(parts[3].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        return deviceTimeFormat;
    }
}
