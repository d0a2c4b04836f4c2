/*
 * Request body for the device unpair call, naming one device by id along with the user and
 * user-info ids, and carrying a fixed customerCode default.
 */
package cn.selnorex.netlib.bean.device;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消设备配对
 */

public class UnPairDevice extends BasePostBean {
List<String> deviceIds = new ArrayList<String>();
String customerCode = "selnorex";
int userInfoId;
int userId;

public UnPairDevice(int userInfoId, int userId, String deviceId) {
	this.userInfoId = userInfoId;
	this.userId = userId;
	this.deviceIds.add(deviceId);
}
}
