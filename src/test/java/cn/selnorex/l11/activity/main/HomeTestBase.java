package cn.selnorex.l11.activity.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.Reply;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import standin.band.StandInBand;
import standin.server.StandInServer;

/**
 * Shared set-up for the main-screen and account tests: the stand-in server with a signed-up account,
 * and on demand the stand-in band bound and connected as the bind flow leaves it.
 */
public abstract class HomeTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:05";

    Application app;
    StandInServer server;
    StandInBand band;

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The server runs and the band is in reach (not bound). */
    @Before
    public void startServerAndBand() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        server.start(0);
        NetConfig.setServerUrl(server.baseUrl());
        band = StandInBand.install(app, "Yogg x L11", MAC);
        GlobalVarManager.getInstance().onDestory();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    /** Creates the screen the way Android does and shows it. */
    <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Registers on the server and stores what the sign-up screen stores. */
    void signUp(final String email, final String password) {
        RegisterObtain obtain = (RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(
                new Register(email, 201, 111, password), l));
        AccountConfig.setUserLoginName(email);
        AccountConfig.setUserLoginPassword(password);
        NetConfig.setAccessToken(obtain.getAccessToken());
        AccountConfig.setUserInfoBean(obtain.getResMap().getUserInfo());
    }

    /** The band bound to the signed-up user and connected, as the bind flow leaves it. */
    void bindBand() {
        BluetoothConfig.setDefaultMac(app, MAC);
        UserBindDevice device = new UserBindDevice();
        device.setUserId(AccountConfig.getUserId());
        device.setDeviceAddress(MAC);
        device.setDeviceName("Yogg x L11");
        device.setDeviceId(band.state.watchId);
        device.setDeviceVersion(band.state.version);
        device.setDeviceType("L11");
        UserBindDevice.updateOrAddByUserId(device);
        final AppsBluetoothManager manager = AppsBluetoothManager.getInstance(app);
        assertTrue(until(manager::isDeviceConnected));
    }

    static boolean until(BooleanSupplier done) {
        return StandInBand.idleUntil(done, 10000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the newest white tip dialog still showing, or null. */
    static String tip() {
        Dialog dialog = tipDialog();
        return dialog == null ? null : text(dialog.getWindow().getDecorView(), R.id.tv_dialog_tip);
    }

    static Dialog tipDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_tip) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Presses OK (or Cancel) on the showing tip dialog. */
    static void answerTip(boolean ok) {
        click(tipDialog().findViewById(ok ? R.id.btn_dialog_ok : R.id.btn_dialog_cancel));
    }
}
