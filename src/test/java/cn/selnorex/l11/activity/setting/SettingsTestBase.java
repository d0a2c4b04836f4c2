/*
 * Shared fixture for settings-screen tests. Each test starts with a StandInServer on a free port,
 * the network layer pointed at it, a signed-in user, and a local bind record for device L11A0001
 * at MAC. The band itself is installed only when a test calls connectBand. The static helpers run
 * Robolectric's main looper until a condition holds, so clicks, dialogs, toasts and started
 * activities can be checked after asynchronous work. tearDownBase lets the Bluetooth manager bind
 * before destroying it, then stops the server.
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.band.StandInBand;
import standin.server.StandInServer;

/**
 * Signed-in user bound to the stand-in band (connected on demand) with the app pointed at the
 * stand-in server.
 */
abstract class SettingsTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final int USER_ID = 1;
    final StandInServer server = new StandInServer();
    Application app;
    /**
     * Null until connectBand runs; tearDownBase only shuts the Bluetooth manager down when it is
     * set.
     */
    StandInBand band;

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; baseUrl then carries the chosen one.
        server.start(0);
        NetConfig.setServerUrl(server.baseUrl());
        AccountConfig.setUserInfoBean(new Gson().fromJson(
                "{\"userId\":" + USER_ID + ",\"userInfoId\":5001}", UserInfoBean.class));
        UserBindDevice bind = new UserBindDevice();
        bind.setUserId(USER_ID);
        bind.setDeviceName("Yogg x L11");
        bind.setDeviceId("L11A0001");
        bind.setDeviceVersion("1.0");
        bind.setDeviceType("L11");
        bind.setDeviceAddress(MAC);
        UserBindDevice.updateOrAddByUserId(bind);
    }

    @After
    public void tearDownBase() {
        if (band != null) {
            // A manager destroyed before its service binding arrives keeps its receiver: let it bind first.
            AppsBluetoothManager manager = AppsBluetoothManager.getInstance(app);
            idle();
            manager.onDestroy();
        }
        server.stop();
    }

    /** Installs the stand-in band as the bound one and waits for the link. */
    void connectBand() {
        band = StandInBand.install(app, "Yogg x L11", MAC);
        BluetoothConfig.setDefaultMac(app, MAC);
        // Fails the test if the manager does not report a connection within await's limit.
        assertTrue(await(() -> AppsBluetoothManager.getInstance(app).isDeviceConnected()));
    }

    void offline() {
        // Clearing the active network info makes ConnectivityManager report no network for the
        // rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume to a visible state, so its
        // views can be clicked at once.
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    static boolean await(BooleanSupplier done) {
        // Returns StandInBand.idleUntil's result with a limit of 10000; callers either assert on
        // it or, like pickInPopup, ignore it.
        return StandInBand.idleUntil(done, 10000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main thread before the
        // caller checks its effects.
        idle();
    }

    /** Presses OK on the tip dialog on screen once it shows. */
    static void confirm() {
        // Waits for the latest dialog to be showing with an OK button, since the dialog may appear
        // only after asynchronous work.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        idle();
    }

    /** Waits for the tip dialog showing this text. */
    static boolean dialogShown(String text) {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog, or one without a tip view, counts as not shown yet,
            // so the wait keeps polling.
            View tip = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_dialog_tip);
            return tip != null && text.equals(((TextView) tip).getText().toString());
        });
    }

    /** POSTs JSON to the stand-in server as another client would; returns the reply. */
    String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    static boolean toastShown(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Class name of the next activity the screen started, or null. */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started activity off the shadow's queue, so a second call sees
        // the one after it.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Moves a wheel of the popup on screen as a finished user scroll would. */
    void pickInPopup(int wheelId, int item) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(wheelId);
        ((kankan.wheel.widget.WheelView) wheel).setCurrentItem(item, true);
        assertTrue(await(() -> ((kankan.wheel.widget.WheelView) wheel).getCurrentItem() == item));
        // The condition never holds, so this always runs the looper for the full 600, giving work
        // queued after the scroll time to run before the caller reads the result.
        StandInBand.idleUntil(() -> false, 600);
    }

    void clickInPopup(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }
}
