/*
 * Base class for the account screen tests under Robolectric. Before each test it starts one shared
 * StandInServer if none exists and points NetConfig at it. Helpers register accounts over plain
 * HTTP, read the server's stored state, type into fields, click, and poll the main looper until a
 * condition holds. Dialog text is gathered from the latest dialog's view tree so tests can assert
 * on messages.
 */
package cn.selnorex.l11.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.selnorex.netlib.config.NetConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The account screens against one stand-in server on 127.0.0.1, kept for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    /**
     * Static and never reset, so the server and its accounts persist across every test in the run.
     * Each test must use account names no other test registers.
     */
    protected static StandInServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        // Repeated before every test, not only when the server is created, so each test talks to
        // this server whatever NetConfig held before.
        NetConfig.setServerUrl(server.baseUrl());
    }

    /**
     * Opens an account on the server as the app's sign-up does, over HTTP.
     */
    protected static void register(String account, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("password", password);
        body.addProperty("accountType", 111);
        // An account without @ is taken as a phone number. A verification code is requested for
        // it, read back from the server with lastCode, and sent as an integer.
        if (!account.contains("@")) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone", account);
            post("account/getVeriCode", phone);
            body.addProperty("verifyCode", Integer.parseInt(server.lastCode(account)));
        }
        // Fails the test unless the JSON reply carries code 200.
        assertEquals(200, post("account/register", body).get("code").getAsInt());
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        // Writing to the output stream makes the request a POST; reading the input stream then
        // sends it and parses the reply as one JSON object.
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * The server's record of an account (loginName, password, userInfoId, userName, sex, ...).
     */
    protected static JsonObject account(String loginName) {
        // Searches the accounts array of the server's JSON state. Returns null when no loginName
        // matches, so calling get on the result then throws.
        for (JsonElement a : new JsonParser().parse(server.state()).getAsJsonObject().getAsJsonArray("accounts")) {
            if (loginName.equals(a.getAsJsonObject().get("loginName").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Idles after the click so that work the click handler posted has run before the test
        // continues.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Runs every task currently due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replies come from the server on another thread and land on the main looper.
     */
    protected static void until(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times at 20 ms each, about five seconds, idling the looper after each
        // sleep. The final assert fails the test if done still returns false.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.call());
    }

    /**
     * The texts of the dialog shown last, one per line.
     */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // No dialog, or a latest dialog already dismissed, yields an empty string.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Depth-first: every TextView, buttons and edit fields included since they extend it, adds
        // its text, and views of other kinds are skipped.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
