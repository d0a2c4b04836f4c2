/*
 * Byte values of the device frame format. Frames are bounded by FLAG_START and FLAG_END and carry
 * an action code and a command code. Each reply action is its request plus 0x10: 0x70 becomes 0x80
 * and 0x71 becomes 0x81. The command codes fall in the ranges 0x01-0x0B, 0x10-0x15, 0x20-0x26 and
 * 0x30-0x32.
 */
package com.selnorex.bluetooth.protocol.command.base;

/**
 * 协议常量: 帧标志, 动作码, 指令码
 */
public class CommandConstant {
    /**
     * The cast is needed because values above 0x7F do not fit a signed byte; 0x8F is stored as
     * -113, so received bytes must be compared with these byte constants, not with the int
     * literal.
     */
    public static final byte FLAG_START = (byte) 0x6F;
    public static final byte FLAG_END = (byte) 0x8F;

    // 动作码
    public static final byte ACTION_CHECK = (byte) 0x70;
    public static final byte ACTION_SET = (byte) 0x71;
    public static final byte ACTION_CHECK_RESPONSE = (byte) 0x80;
    public static final byte ACTION_SET_RESPONSE = (byte) 0x81;
    /**
     * A set reply is 6F CC 81 02 00 status 00 8F, status at index 6.
     */
    public static final int ACTION_SET_RESPONSE_LEN = 8;

    // 指令类型
    public static final int COMMANDCODE_GET_DATA_TYPE = 0;
    public static final int COMMANDCODE_GET_INDEX_DATA_TYPE = 1;

    // 指令码
    public static final byte COMMANDCODE_BIND_START = (byte) 0x01;
    public static final byte COMMANDCODE_BIND_END = (byte) 0x02;
    public static final byte COMMANDCODE_WATCH_ID = (byte) 0x03;
    public static final byte COMMANDCODE_DEVICE_VERSION = (byte) 0x04;
    public static final byte COMMANDCODE_BATTERY_POWER = (byte) 0x05;
    public static final byte COMMANDCODE_DATE_TIME = (byte) 0x06;
    public static final byte COMMANDCODE_UNIT = (byte) 0x07;
    public static final byte COMMANDCODE_USER_INFO = (byte) 0x08;
    public static final byte COMMANDCODE_RESTORE_FACTORY = (byte) 0x09;
    public static final byte COMMANDCODE_UPGRADE_MODE = (byte) 0x0A;
    public static final byte COMMANDCODE_TIME_SURFACE_SETTING = (byte) 0x0B;
    public static final byte COMMANDCODE_GOALS_SETTING = (byte) 0x10;
    public static final byte COMMANDCODE_SWITCH_SETTING = (byte) 0x11;
    public static final byte COMMANDCODE_AUTO_SLEEP = (byte) 0x12;
    public static final byte COMMANDCODE_AUTO_TRACK_HEART_RATE = (byte) 0x13;
    public static final byte COMMANDCODE_SCREEN_BRIGHTNESS_SETTING = (byte) 0x14;
    public static final byte COMMANDCODE_REMIND_SETTING = (byte) 0x15;
    public static final byte COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT = (byte) 0x20;
    public static final byte COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP = (byte) 0x21;
    public static final byte COMMANDCODE_GET_SPORTDATA = (byte) 0x22;
    public static final byte COMMANDCODE_GET_SLEEPDATA = (byte) 0x23;
    public static final byte COMMANDCODE_GET_HEART_DATA = (byte) 0x24;
    public static final byte COMMANDCODE_SPORT_SLEEP_MODE = (byte) 0x25;
    public static final byte COMMANDCODE_CLEAR_SLEEP_DATA = (byte) 0x26;
    public static final byte COMMANDCODE_MSG_COUNT_PUSH = (byte) 0x30;
    public static final byte COMMANDCODE_PHONE_NAME_PUSH = (byte) 0x31;
    public static final byte COMMANDCODE_SMS_PUSH = (byte) 0x32;
    /**
     * Code of the inactivity alert (InactivityUtil sends it as a literal).
     */
    public static final byte COMMANDCODE_INACTIVITY = (byte) 94;
}
