/*
 * Plain data holder for one entry of the device-list response, with device ids, MAC, type, version
 * and name, a binding flag and owner ids, and no logic.
 */
package cn.selnorex.netlib.bean.device;

/**
 * 手环信息
 */

public class DeviceInfo {
public String bingTime;
public String deviceId;
public String deviceMac;
public String deviceType;
public String deviceVersion;
public String deviceName;
public int isBind;
public String nickName;
public int userId;
public String userName;
public int userInfoId;

}
