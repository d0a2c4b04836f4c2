/*
 * Response for the bound-device query: the base response fields plus a list of DeviceInfo records
 * in details.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.device.DeviceInfo;

import java.util.List;

/**
 * 获取账号下面的设备
 */

public class GetPairDeviceObtain extends BaseObtainBean {
public List<DeviceInfo> details;
}
