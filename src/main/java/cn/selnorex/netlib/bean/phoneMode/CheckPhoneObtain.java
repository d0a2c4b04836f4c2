/*
 * Response to a phone-model check, carrying only the inherited code and message.
 */
package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

public class CheckPhoneObtain extends BaseObtainBean {
}
