/*
 * Sets up a user with id 8 whose stored bound device and Bluetooth default address both point at
 * the StandInBand installed under MAC. It then blocks until the app's Bluetooth manager reports
 * the band as connected and ready for commands. The other helpers tap views, confirm the dialog
 * now showing and turn wheels in the latest popup. Each of them idles the main looper so that
 * posted work finishes before the caller asserts.
 */
package cn.selnorex.l11.activity.goal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import cn.selnorex.l11.R;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.account.UserInfoBean;

import com.google.gson.Gson;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import kankan.wheel.widget.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.band.StandInBand;

/**
 * Test support for the band screens: a logged-in user whose bound band is the stand-in band, linked
 * and ready, and the few taps the screens' popups and confirm dialogs need.
 */
public final class BoundBand {
    /**
     * The same address goes into the database record, the installed band and the default MAC, so
     * all three agree.
     */
    public static final String MAC = "AA:BB:CC:DD:EE:08";

    private BoundBand() {
    }

    public static StandInBand connect() {
        Application app = RuntimeEnvironment.getApplication();
        // A user info that holds only userId 8, matching the bound device record below.
        AccountConfig.setUserInfoBean(new Gson().fromJson("{\"userId\":8}", UserInfoBean.class));
        UserBindDevice device = new UserBindDevice();
        device.setUserId(8);
        device.setDeviceAddress(MAC);
        device.setDeviceName("Yogg x L11");
        device.setDeviceId("L11A0001");
        UserBindDevice.updateOrAddByUserId(device);
        StandInBand band = StandInBand.install(app, "Yogg x L11", MAC);
        BluetoothConfig.setDefaultMac(app, MAC);
        // Collects 1 on connect and 3 once commands can be sent; because it is a set, repeated
        // callbacks count only once.
        final Set<Integer> states = new HashSet<>();
        AppsBluetoothManager.getInstance(app).addBluetoothManagerDeviceConnectListener(
                new BluetoothManagerDeviceConnectListener() {
                    @Override
                    public void onConnected(BluetoothDevice device) {
                        states.add(1);
                    }

                    @Override
                    public void onConnectFailed() {
                    }

                    @Override
                    public void onConnectDeviceTimeOut() {
                    }

                    @Override
                    public void onEnableToSendComand(BluetoothDevice device) {
                        states.add(3);
                    }
                });
        // Both callbacks must arrive within 10000 ms, or the assertion fails.
        assertTrue(StandInBand.idleUntil(() -> states.size() == 2, 10000));
        return band;
    }

    public static void disconnect() {
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the confirm dialog now showing. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog is showing, instead of clicking a hidden button.
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.btn_dialog_ok));
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Scrolls a wheel of the open popup to an item as a finger would, and lets it settle. */
    public static void scrollWheel(int wheelId, int item) {
        ((WheelView) popup().getContentView().findViewById(wheelId)).setCurrentItem(item, true);
        // An animated scroll needs time to finish, and two seconds of main-looper time let the
        // wheel stop on the item before Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
