/*
 * Drives the sign-up screens under Robolectric for three cases. E-mail sign-up first gets a
 * malformed address rejected. Phone sign-up types the verification code that the test server
 * recorded for the number. The profile screen saves the account and then opens the main screen.
 * signUpByEmail is shared: the profile test builds its screen from the very intent that e-mail
 * sign-up started, so it receives the real userInfoId extra. After each test the application's
 * Bluetooth manager singleton is destroyed, so it does not carry over into the next test.
 */
package cn.selnorex.l11.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.MainActivity;
import cn.selnorex.l11.activity.RegisterUserInfoActivity;
import cn.selnorex.l11.activity.SignUpActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.config.AppConfig;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.band.StandInBand;

public class SignUpTest extends AccountTestBase {

    @After
    public void releaseBluetooth() {
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    /**
     * Signs up by e-mail after one bad address and returns the intent that opens the profile screen.
     */
    private Intent signUpByEmail(String email) throws Exception {
        final SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        // The first address has no '@', so the screen must answer with the not_valid_email dialog.
        // The second attempt changes only the address and reuses the password already typed.
        type(activity, R.id.et_reg_email, "runner.mail.example");
        type(activity, R.id.et_reg_email_password, "secret12");
        click(activity, R.id.btn_signup);
        assertTrue(dialogText().contains(str(R.string.not_valid_email)));
        type(activity, R.id.et_reg_email, email);
        click(activity, R.id.btn_signup);
        // Sign-up waits on the server, so the activity finishing is the signal that it has
        // completed. Only after that is the started intent in the shadow's queue.
        until(() -> activity.isFinishing());
        // getNextStartedActivity removes the intent from the queue, so each started intent can be
        // checked only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signUpByEmailOpensTheProfileScreen() throws Exception {
        Intent next = signUpByEmail("new@mail.example");
        assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of matching. The id must equal the
        // userInfoId the server stored for this account.
        assertEquals(account("new@mail.example").get("userInfoId").getAsInt(), next.getIntExtra("userInfoId", -1));
        assertEquals("new@mail.example", AccountConfig.getUserLoginName());
    }

    @Test
    public void signUpByPhoneWithTheTextedCode() throws Exception {
        final SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        // Switches to the mobile tab so that the phone, phone-password and verify fields below are
        // the ones used.
        click(activity, R.id.tv_select_mobile);
        type(activity, R.id.et_reg_phone, "13900139000");
        type(activity, R.id.et_reg_phone_password, "secret12");
        click(activity, R.id.tv_get_verify);
        // Asking for a code opens a confirmation dialog, and only its OK button sends the request.
        // idle then runs the main-thread work that the click posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        idle();
        // The code reaches the server asynchronously, so the test waits until one is recorded for
        // this number and types that exact code. This keeps the test independent of any fixed
        // value.
        until(() -> server.lastCode("13900139000") != null);
        type(activity, R.id.et_reg_verify, server.lastCode("13900139000"));
        click(activity, R.id.btn_signup);
        until(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account("13900139000").get("userInfoId").getAsInt(), next.getIntExtra("userInfoId", -1));
    }

    @Test
    public void theProfileScreenSavesTheProfileAndOpensMain() throws Exception {
        final RegisterUserInfoActivity activity = Robolectric.buildActivity(RegisterUserInfoActivity.class,
                signUpByEmail("profile@mail.example")).setup().get();
        click(activity, R.id.rbtn_female);
        click(activity, R.id.rbtn_unit_us);
        click(activity, R.id.ll_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the saved birthday must read
        // 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // This first save has no user name. It must show the reg_name_null toast and start no
        // activity; peekNextStartedActivity checks this without consuming the queue.
        click(activity, R.id.btn_reg);
        assertEquals(str(R.string.reg_name_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        type(activity, R.id.et_reg_username, "Ann");
        click(activity, R.id.btn_reg);
        until(() -> activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        JsonObject profile = account("profile@mail.example");
        assertEquals("Ann", profile.get("userName").getAsString());
        assertEquals(1, profile.get("sex").getAsInt());
        assertEquals("1990-05-17", profile.get("birthday").getAsString());
        // Height is never typed on this screen. The stored value is checked against 175.3 with a
        // tolerance of 0.5 only.
        assertEquals(175.3, profile.get("height").getAsDouble(), 0.5);
        // The rbtn_unit_us choice is expected to be stored as local unit 0.
        assertEquals(0, AppConfig.getLocalUnit());
        assertEquals("Ann", AccountConfig.getUserInfoBean().getUserName());
        // The main screen tells the new account that no band is bound.
        StandInBand.install(RuntimeEnvironment.getApplication(), "Yogg x L11", "C0:11:22:33:44:55");
        // The band is installed first, so the no_bind_device toast appears even with a band
        // present. It follows from this new account having no bound device.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(str(R.string.no_bind_device), ShadowToast.getTextOfLatestToast());
    }
}
