/*
 * Tests AccountInfoActivity on top of HomeTestBase's server, band and helpers, covering profile
 * edits, password changes, logging out and avatar uploads. Each test signs up a new account, opens
 * the screen and drives it through clicks, wheel popups, dialogs and picker results. It then
 * checks toasts or tips, the frames and state the band received, the server's JSON state, and what
 * AccountConfig, NetConfig and BluetoothConfig keep. Several tests try refused input first and
 * check that nothing changed before they send a valid one.
 */
package cn.selnorex.l11.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.AccountInfoActivity;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.utils.UnitHelper;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest extends HomeTestBase {

    private JsonObject serverAccount(String login) {
        // Scans the server's state dump for the account with this login name, and returns null
        // when none matches.
        for (JsonElement a : new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonArray("accounts")) {
            if (login.equals(a.getAsJsonObject().get("loginName").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** Turns the open wheel popup by items rows and presses Done. */
    private void turnWheel(int items) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        WheelView wheel = popup.getContentView().findViewById(R.id.wheelSelect);
        // Scrolls by the given number of items over 100 ms; the 500 ms idle lets the wheel settle,
        // so that Done reads the new item.
        wheel.scroll(items, 100);
        idleFor(500);
        click(popup.getContentView().findViewById(R.id.WheelDone));
    }

    private void assertNextIsLogin(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.selnorex.l11.activity.LoginActivity", next.getComponent().getClassName());
        // The login screen must start with FLAG_ACTIVITY_CLEAR_TASK set, and this screen must be
        // finishing.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editsProfileAndSavesToBandThenServer() {
        signUp("edit@mail.test", "secret1");
        bindBand();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        View root = info.getWindow().getDecorView();
        assertEquals("edit@mail.test", text(root, R.id.tv_email));
        assertEquals("170 cm", text(root, R.id.tv_height));

        // No birthday yet, then no name: the screen says so and sends nothing.
        click(info.findViewById(R.id.tv_edit));
        assertEquals(info.getString(R.string.reg_birthday_null), toast());
        ((EditText) info.findViewById(R.id.et_name)).setText("");
        click(info.findViewById(R.id.tv_edit));
        assertEquals(info.getString(R.string.reg_name_null), toast());
        // The server still has the name from sign-up, because both attempts were refused on the
        // screen.
        assertEquals("edit", serverAccount("edit@mail.test").get("userName").getAsString());

        // Name and birthday only: straight to the server, nothing to the band.
        ((EditText) info.findViewById(R.id.et_name)).setText("Anna");
        click(info.findViewById(R.id.rl_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 4 is May, shown as 1990-05-17.
        picker.updateDate(1990, 4, 17);
        click(picker.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1990-05-17", text(root, R.id.tv_birthday));
        click(info.findViewById(R.id.tv_edit));
        assertTrue(until(() -> info.getString(R.string.successful).equals(toast())));
        assertEquals("Anna", serverAccount("edit@mail.test").get("userName").getAsString());
        assertEquals("1990-05-17", serverAccount("edit@mail.test").get("birthday").getAsString());
        // No user-info frame reached the band, because changing only the name and birthday sends
        // nothing to it.
        assertTrue(band.getFrames(CommandConstant.COMMANDCODE_USER_INFO).isEmpty());

        // Sex and height changed: the band takes the profile first, then the server.
        click(info.findViewById(R.id.rl_gender));
        // Turning one item selects index 1 of the gender list, which the next line checks.
        turnWheel(1);
        assertEquals(UnitHelper.getInstance().getArrgender(info)[1], text(root, R.id.tv_gender));
        click(info.findViewById(R.id.rl_height));
        // Five items from 170 cm gives 175 cm.
        turnWheel(5);
        assertEquals("175 cm", text(root, R.id.tv_height));
        click(info.findViewById(R.id.tv_edit));
        // Polls the server, because the band is written first and the server only afterwards.
        assertTrue(until(() -> serverAccount("edit@mail.test").get("height").getAsFloat() == 175f));
        assertEquals(1, band.getFrames(CommandConstant.COMMANDCODE_USER_INFO).size());
        // Exactly one frame was sent; in the band's user array, index 0 holds the chosen sex and
        // index 2 the height in cm.
        assertEquals(1, band.state.user[0]);
        assertEquals(175, band.state.user[2]);
        assertEquals(650, band.state.user[3]);
        assertEquals(1, serverAccount("edit@mail.test").get("sex").getAsInt());
        // The stored user info changes only after the server's reply, so it is polled as well.
        assertTrue(until(() -> AccountConfig.getUserInfoBean().getHeight() == 175f));
    }

    @Test
    public void changesPasswordThenLogsOut() {
        signUp("pw@mail.test", "secret1");
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info.findViewById(R.id.rl_change_password));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_modify_password).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_account_info).getVisibility());
        EditText old = info.findViewById(R.id.oldpassword);
        EditText fresh = info.findViewById(R.id.newpassword);
        EditText again = info.findViewById(R.id.repeatedpassword);

        // Each row holds the old, new and repeated password and the expected tip: a new password
        // that is too short, a repeat that does not match, and a wrong old password that the
        // server refuses with WRONG_PASSWORD.
        String[][] refused = {{"secret1", "abc", "abc", info.getString(R.string.password_length_over)},
                {"secret1", "secret22", "secret23", info.getString(R.string.confirm_password_error)},
                {"wrong11", "secret22", "secret22", HttpCode.getInstance(info).getCodeString(HttpCode.WRONG_PASSWORD)}};
        for (String[] input : refused) {
            old.setText(input[0]);
            fresh.setText(input[1]);
            again.setText(input[2]);
            click(info.findViewById(R.id.btn_modify_pwd));
            assertTrue(until(() -> input[3].equals(tip())));
            // Answering the tip closes it before the next attempt.
            answerTip(true);
        }

        old.setText("secret1");
        fresh.setText("secret22");
        again.setText("secret22");
        click(info.findViewById(R.id.btn_modify_pwd));
        assertTrue(until(() -> info.getString(R.string.change_password_ok).equals(tip())));
        answerTip(true);
        assertNextIsLogin(info);
        // Logging in with the new password now returns code 200.
        assertEquals(200, Reply.call(l -> RequestManager.getInstance().login(new Login("pw@mail.test", "secret22"), l)).getCode());
    }

    @Test
    public void logOutAsksThenClearsTheSession() {
        signUp("out@mail.test", "secret1");
        bindBand();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info.findViewById(R.id.bt_exit));
        assertEquals(info.getString(R.string.logout), tip());
        // Declining keeps the session: no screen starts and the token is kept.
        answerTip(false);
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(NetConfig.getAccessToken().isEmpty());

        click(info.findViewById(R.id.bt_exit));
        answerTip(true);
        assertNextIsLogin(info);
        assertEquals("", NetConfig.getAccessToken());
        // Logging out clears the token, the default band MAC and the friends account, but keeps
        // the login name.
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertNull(AccountConfig.getFriendsAccountInfo());
        assertEquals("out@mail.test", AccountConfig.getUserLoginName());
    }

    @Test
    public void avatarFromAlbumIsUploadedAndKept() throws Exception {
        signUp("pic@mail.test", "secret1");
        // Granted before the screen opens, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300x200 PNG written to the cache directory and picked below through its file URI.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info.findViewById(R.id.cover_user_photo));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.album_btn));

        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // An upload the server refuses: its reason shows and the spinner goes away.
        UserInfoBean user = AccountConfig.getUserInfoBean();
        // A user info that holds only userInfoId 999, which the server answers with UNKNOWN_ID.
        AccountConfig.setUserInfoBean(new Gson().fromJson("{\"userInfoId\":999}", UserInfoBean.class));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String refused = HttpCode.getInstance(info).getCodeString(HttpCode.UNKNOWN_ID);
        assertTrue(until(() -> refused.equals(toast()) && !ShadowDialog.getLatestDialog().isShowing()));
        AccountConfig.setUserInfoBean(user);
        // The same pick result is delivered again, now with the real user restored.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(until(() -> AccountConfig.getUserInfoBean().getIconUrl() != null));
        assertEquals(serverAccount("pic@mail.test").get("iconUrl").getAsString(), AccountConfig.getUserInfoBean().getIconUrl());
        // The photo popup has closed by the time the upload is kept.
        assertFalse(popup.isShowing());
    }
}
