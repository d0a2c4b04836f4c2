/*
 * Persists the login name, password, user info and friends account in the shared local store,
 * keeping the two beans as Gson JSON strings under fixed keys. Each getter decodes the stored JSON
 * again, so a change to a returned bean is kept only once it is passed back to a setter, as
 * updateIconUrl does by reading, changing and writing the whole bean. A missing or cleared bean
 * comes back as null, and the id getters turn that into -1.
 */
package cn.selnorex.l11.config;

import android.text.TextUtils;

import com.google.gson.Gson;

import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * 账户信息: 登录名、密码、用户信息、好友账户(JSON 保存)
 */
public class AccountConfig extends BaseLocalConfig {
    private static final String key_user_login_name = "key_user_login_name";
    private static final String key_user_login_password = "key_user_login_password";
    private static final String key_user_info_bean = "key_user_info_bean";
    private static final String key_friends_account = "key_friends_account";

    /**
     * One Gson instance serves every read and write of the two beans.
     */
    private static final Gson gson = new Gson();

    /**
     * 没有用户信息时返回 -1
     */
    public static int getUserId() {
        UserInfoBean userInfoBean = getUserInfoBean();
        return userInfoBean == null ? -1 : userInfoBean.getUserId();
    }

    /**
     * 没有用户信息时返回 -1
     */
    public static int getUserInfoId() {
        UserInfoBean userInfoBean = getUserInfoBean();
        return userInfoBean == null ? -1 : userInfoBean.getUserInfoId();
    }

    public static UserInfoBean getUserInfoBean() {
        return fromJson(key_user_info_bean, UserInfoBean.class);
    }

    public static void setUserInfoBean(UserInfoBean userInfoBean) {
        toJson(key_user_info_bean, userInfoBean);
    }

    /**
     * Does nothing when no user info is stored; otherwise only the icon URL changes and the rest
     * of the bean is written back as it was.
     */
    public static void updateIconUrl(String iconUrl) {
        UserInfoBean userInfoBean = getUserInfoBean();
        if (userInfoBean != null) {
            userInfoBean.setIconUrl(iconUrl);
            setUserInfoBean(userInfoBean);
        }
    }

    public static String getUserLoginName() {
        // Returns "" when no login name has been saved, which is also what getAccountId then
        // returns.
        return getInstance().getString(key_user_login_name, "");
    }

    public static void setUserLoginName(String name) {
        getInstance().saveString(key_user_login_name, name);
    }

    public static void setUserLoginPassword(String password) {
        getInstance().saveString(key_user_login_password, password);
    }

    public static FriendsAccount getFriendsAccountInfo() {
        return fromJson(key_friends_account, FriendsAccount.class);
    }

    public static void setFriendsAccountInfo(FriendsAccount friendsAccount) {
        toJson(key_friends_account, friendsAccount);
    }

    /**
     * 好友系统的 ddId，没有好友账户时返回 -1
     */
    public static int getAccountDDID() {
        FriendsAccount friendsAccount = getFriendsAccountInfo();
        return friendsAccount == null ? -1 : friendsAccount.getDdId();
    }

    /**
     * 上报用的账户 id 即登录名
     */
    public static String getAccountId() {
        return getUserLoginName();
    }

    private static <T> T fromJson(String key, Class<T> cls) {
        String json = getInstance().getString(key, "");
        // An empty string, from a key never written or cleared by toJson(null), reads as null
        // instead of being parsed.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, cls);
    }

    private static void toJson(String key, Object value) {
        // A null bean is saved as "", so setting null clears it and later getters return null.
        getInstance().saveString(key, value == null ? "" : gson.toJson(value));
    }
}
