/*
 * Request body for the device pair call, filled entirely by its constructor and describing exactly
 * one device.
 */
package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备配对
 */

public class PairDevice extends BasePostBean {
/**
 * These three collections describe one device together: its id goes into the list and also serves
 * as the key for its name in deviceMap and its MAC in macMap.
 */
List<String> deviceIds = new ArrayList<String>();
Map<String, String> deviceMap = new HashMap<String, String>();
Map<String, String> macMap = new HashMap<String, String>();
String customerCode = "selnorex";
int userInfoId;
int userId;
int isDefault;
String productCode;
String deviceVersion;

/**
 * The class has no accessors, so code outside this package can set the values only here; a null
 * deviceId is still stored, since ArrayList and HashMap both accept null.
 */
public PairDevice(int userInfoId, int userId, int isDefault, String deviceId, String productCode, String deviceVersion, String deviceName, String deviceMac) {
	this.userInfoId = userInfoId;
	this.userId = userId;
	this.isDefault = isDefault;
	this.productCode = productCode;
	this.deviceVersion = deviceVersion;
	deviceIds.add(deviceId);
	deviceMap.put(deviceId, deviceName);
	macMap.put(deviceId, deviceMac);
}
}
