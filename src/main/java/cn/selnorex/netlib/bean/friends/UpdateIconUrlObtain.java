/*
 * Response to an avatar update, carrying only the inherited code and message.
 */
package cn.selnorex.netlib.bean.friends;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

public class UpdateIconUrlObtain extends BaseObtainBean {
}
