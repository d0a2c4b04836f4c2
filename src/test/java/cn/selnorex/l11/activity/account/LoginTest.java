/*
 * Checks login against the server. For an email account and a phone account, the screen finishes,
 * opens MainActivity, and saves the login name, the user info id and a non-empty access token. A
 * later launch with the saved token goes straight to MainActivity. A wrong password shows the text
 * HttpCode maps to the server's code and leaves the token empty.
 */
package cn.selnorex.l11.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.LoginActivity;
import cn.selnorex.l11.activity.MainActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

public class LoginTest extends AccountTestBase {

    @Test
    public void logInByEmailAndByPhoneOpensMainAndStoresTheUser() throws Exception {
        for (String account : new String[] {"runner@mail.example", "13800138000"}) {
            register(account, "secret12");
            // Clears the token left by the previous round, so this activity shows the login form
            // instead of finishing at once.
            NetConfig.setAccessToken("");
            final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            type(activity, R.id.et_login_account, account);
            type(activity, R.id.et_login_password, "secret12");
            click(activity, R.id.btn_login);
            // Finishing marks that the reply has been handled, so the started intent is read only
            // after it.
            until(() -> activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(account, AccountConfig.getUserLoginName());
            // The id the app stored must match the server's own record for this account.
            assertEquals(account(account).get("userInfoId").getAsInt(), AccountConfig.getUserInfoBean().getUserInfoId());
            assertTrue(NetConfig.getAccessToken().length() > 0);
        }
        // The stored token skips the screen the next time the app starts.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // Created after the loop, with the token from the second login still saved.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersCodeText() throws Exception {
        register("walker@mail.example", "secret12");
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_login_account, "walker@mail.example");
        type(activity, R.id.et_login_password, "wrong123");
        click(activity, R.id.btn_login);
        // The expected text comes from the same HttpCode table the app uses, so the assertion
        // follows the resource strings.
        final String text = HttpCode.getInstance(RuntimeEnvironment.getApplication()).getCodeString(StandInServer.WRONG_PASSWORD);
        until(() -> dialogText().contains(text));
        // After a rejected login no screen is started and no token is saved.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", NetConfig.getAccessToken());
    }
}
