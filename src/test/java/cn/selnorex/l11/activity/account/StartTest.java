/*
 * Launches the app through AppStart and checks that the application is GlobalApp. The first screen
 * must be the login screen, with its account field, password field and login button shown. The
 * sign-up link must then start SignUpActivity, and the forgot-password link must start
 * ForgetPasswordActivity.
 */
package cn.selnorex.l11.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.ForgetPasswordActivity;
import cn.selnorex.l11.activity.LoginActivity;
import cn.selnorex.l11.activity.SignUpActivity;
import cn.selnorex.l11.app.GlobalApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppStart;

public class StartTest extends AccountTestBase {

    @Test
    public void appStartsOnTheLogInScreenWhichLeadsToSignUpAndReset() throws Exception {
        Activity activity = AppStart.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApp);
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.et_login_account).isShown());
        assertTrue(activity.findViewById(R.id.et_login_password).isShown());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());

        click(activity, R.id.tv_sign_up);
        // Each getNextStartedActivity call takes one intent off the queue. The check after the
        // second click therefore sees only the forgot-password intent.
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.tv_forget_password);
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
