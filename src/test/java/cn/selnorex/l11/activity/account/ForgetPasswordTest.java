/*
 * Checks the forgot-password screen. A five-digit number brings up the invalid-phone dialog. For
 * one phone account and one email account, a reset ends in the success dialog and changes the
 * server's stored password.
 */
package cn.selnorex.l11.activity.account;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.ForgetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordTest extends AccountTestBase {

    @Test
    public void resetsThePasswordOfAPhoneAndAnEmailAccount() throws Exception {
        final ForgetPasswordActivity activity = Robolectric.setupActivity(ForgetPasswordActivity.class);
        type(activity, R.id.et_reset_email, "12345");
        click(activity, R.id.btn_reset_pwd);
        // Checked right after the click without polling: the invalid-phone message is expected as
        // soon as the click's tasks have run.
        assertTrue(dialogText().contains(str(R.string.not_valid_phone)));
        for (String account : new String[] {"13700137000", "reset@mail.example"}) {
            register(account, "secret12");
            type(activity, R.id.et_reset_email, account);
            click(activity, R.id.btn_reset_pwd);
            until(() -> dialogText().contains(str(R.string.http_response_success)));
            // Only checks that the stored password differs from the old one; its new value is not
            // compared.
            assertNotEquals("secret12", account(account).get("password").getAsString());
        }
    }
}
