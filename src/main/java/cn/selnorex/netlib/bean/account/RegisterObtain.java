/*
 * Response holding an access token and a nested ResMap that wraps the user's UserInfoBean. Callers
 * reach the profile through getResMap().getUserInfo().
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/**
 * 注册（登录）结果：令牌和用户资料
 */
public class RegisterObtain extends BaseObtainBean {
    String accessToken;
    ResMap resMap;

    public String getAccessToken() {
        return accessToken;
    }

    public ResMap getResMap() {
        return resMap;
    }

    public static class ResMap {
        UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }
}
