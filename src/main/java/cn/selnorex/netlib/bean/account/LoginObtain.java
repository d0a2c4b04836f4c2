package cn.selnorex.netlib.bean.account;

/**
 * 登录结果，与注册结果相同
 */
public class LoginObtain extends RegisterObtain {
}
