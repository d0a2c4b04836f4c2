/*
 * Response to a token request, carrying only the inherited code and message.
 */
package cn.selnorex.netlib.bean.token;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

public class TokenRetrieveObtain extends BaseObtainBean {
}
