package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * Response type that adds no fields to BaseObtainBean.
 */
public class GetVeriCodeObtain extends BaseObtainBean {
}
