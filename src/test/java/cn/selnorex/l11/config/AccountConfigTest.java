package cn.selnorex.l11.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;

/**
 * Every screen keys its data on the stored user; -1 stands for "none" (no user, no friends account).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountConfigTest {

    @Test
    public void idsComeFromTheStoredBeansOrAreMinusOne() {
        assertEquals(-1, AccountConfig.getUserId());
        assertEquals(-1, AccountConfig.getUserInfoId());
        assertEquals(-1, AccountConfig.getAccountDDID());

        Gson gson = new Gson();
        AccountConfig.setUserInfoBean(gson.fromJson("{\"userId\":42,\"userInfoId\":7,\"userName\":\"ann\"}", UserInfoBean.class));
        AccountConfig.setFriendsAccountInfo(gson.fromJson("{\"ddId\":9}", FriendsAccount.class));
        AccountConfig.updateIconUrl("icon/42.jpg");
        assertEquals(42, AccountConfig.getUserId());
        assertEquals(7, AccountConfig.getUserInfoId());
        assertEquals("icon/42.jpg", AccountConfig.getUserInfoBean().getIconUrl());
        assertEquals(9, AccountConfig.getAccountDDID());

        AccountConfig.setFriendsAccountInfo(null);
        assertNull(AccountConfig.getFriendsAccountInfo());
        assertEquals(-1, AccountConfig.getAccountDDID());
    }
}
