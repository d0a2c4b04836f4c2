/*
 * Tests AppsBluetoothManager against a StandInBand under Robolectric: connecting, sending single
 * commands and batches, refused commands, fetching sport records, and reconnecting. setUp installs
 * the band, sets it as the default device and waits until the manager reports it both connected
 * and ready, then clears the events. After that, each command result and connection callback adds
 * one string to a shared list, and the tests wait on and compare that list.
 */
package com.selnorex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.bean.SportsData;
import com.selnorex.bluetooth.bean.DeviceTimeFormat;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothService;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.data.GetSportData;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.TimeSurfaceSetting;
import com.selnorex.bluetooth.protocol.command.device.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.band.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class AppsBluetoothManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Copy-on-write so the wait conditions can read it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StandInBand band;
    private AppsBluetoothManager manager;

    /**
     * One callback shared by all commands; an entry names the command's class, so a test knows
     * which command ended and how.
     */
    private final BaseCommand.CommandResultCallback callback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand cmd) {
            events.add("success " + cmd.getClass().getSimpleName());
        }

        @Override
        public void onFail(BaseCommand cmd) {
            events.add("fail " + cmd.getClass().getSimpleName());
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothApplicationContext.getInstance().init(app);
        band = StandInBand.install(app, "Yogg x L11", MAC);
        BluetoothConfig.setDefaultMac(app, MAC);
        manager = AppsBluetoothManager.getInstance(app);
        manager.addBluetoothManagerDeviceConnectListener(new BluetoothManagerDeviceConnectListener() {
            @Override
            public void onConnected(BluetoothDevice device) {
                events.add("connected");
            }

            @Override
            public void onConnectFailed() {
                events.add("failed");
            }

            @Override
            public void onConnectDeviceTimeOut() {
                events.add("timeout");
            }

            @Override
            public void onEnableToSendComand(BluetoothDevice device) {
                events.add("ready " + device.getAddress());
            }
        });
        assertTrue(StandInBand.idleUntil(() -> events.contains("ready " + MAC) && events.contains("connected"), 10000));
        // Cleared so each test sees only the events its own steps cause.
        events.clear();
    }

    @After
    public void tearDown() {
        manager.onDestroy();
    }

    private void await(String event) {
        // The event list is the failure message, so a timeout shows what did arrive.
        assertTrue(events.toString(), StandInBand.idleUntil(() -> events.contains(event), 10000));
    }

    @Test
    public void connectsSendsAndReportsSwitchedOffBand() {
        assertTrue(manager.isDeviceConnected());

        band.state.battery = 57;
        manager.sendCommand(new BatteryPower(callback));
        await("success BatteryPower");
        // The level read from the band reaches GlobalVarManager, and one frame shows the command
        // was sent once.
        assertEquals(57, GlobalVarManager.getInstance().getBatteryPower());
        assertEquals(1, band.getFrames(CommandConstant.COMMANDCODE_BATTERY_POWER).size());

        band.switchOff();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isDeviceConnected());
        // Two reconnect attempts, each ended by the 15 s connect timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.toString(), events.contains("failed"));
        // After both timeouts the manager reports "failed" and its connect state is 2.
        assertEquals(2, manager.getDeviceConnectState());
    }

    @Test
    public void batchRunsInOrderAndBandKeepsWhatWasSet() {
        DeviceTimeFormat format = new DeviceTimeFormat();
        format.setBatteryFormat((byte) 1);
        format.setTimeFormat((byte) 2);
        format.setDateFormat((byte) 3);
        manager.sendCommands(Arrays.<BaseCommand>asList(new BindStart(callback, (byte) 0, 1234),
                new TimeSurfaceSetting(callback, format), new BindStart(callback), new TimeSurfaceSetting(callback)));
        // Passes only once all four results are in, whatever their order; the next assertion then
        // checks the order.
        assertTrue(events.toString(), StandInBand.idleUntil(() -> events.size() == 4, 15000));

        assertEquals(Arrays.asList("success BindStart", "success TimeSurfaceSetting", "success BindStart",
                "success TimeSurfaceSetting"), events);
        // The uid 1234 set by the first BindStart is still there after the later argument-free
        // BindStart, and the format reads back as 1,2,3 with the unset fourth field 0.
        assertEquals(1234, GlobalVarManager.getInstance().getUserUID());
        assertEquals("1,2,3,0", GlobalVarManager.getInstance().getDeviceTimeFormat().timeFormatToString());
        // Four frames for four commands: nothing was resent.
        assertEquals(4, band.getFrames().size());
    }

    @Test
    public void refusedSetCommandFails() {
        band.refuse(CommandConstant.COMMANDCODE_UNIT);
        manager.sendCommand(new Unit(callback, (byte) 1));
        await("fail Unit");
        // A refused set leaves the band's value at 0; once accepted, the same command stores 1.
        assertEquals(0, band.state.unit);

        band.accept(CommandConstant.COMMANDCODE_UNIT);
        manager.sendCommand(new Unit(callback, (byte) 1));
        await("success Unit");
        assertEquals(1, band.state.unit);
    }

    @Test
    public void sportDataBringsEveryRecordInOrder() {
        band.state.fillDays(1, 1_700_000_000L);
        manager.sendCommand(new GetSportData(callback, 0, 0, 24));
        await("success GetSportData");

        List<SportsData> datas = GlobalDataManager.getInstance().getSportsDatas();
        // One day is 24 records, and sids count from 1 in the band's order.
        assertEquals(24, datas.size());
        for (int i = 0; i < 24; i++) {
            long[] record = band.state.sportRecords.get(i);
            assertEquals(i + 1, datas.get(i).sid);
            assertEquals(record[0], datas.get(i).sport_time_stamp);
            assertEquals(record[1], datas.get(i).sport_steps);
            assertEquals(record[3], datas.get(i).sport_distance);
        }
    }

    @Test
    public void rebindBeforeTheServiceConnectsKeepsOneReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // The old instance is torn down before getInstance is asked again.
        manager.onDestroy();
        manager = AppsBluetoothManager.getInstance(app);
        // Bound, but the service has not connected yet.
        manager.redoRegiresterService();
        manager.addBluetoothManagerScanListeners(new BluetoothManagerScanListener() {
            @Override
            public void onDeviceFound(BluetoothScanDevice device) {
            }

            @Override
            public void onDeviceScanEnd() {
                events.add("scan end");
            }
        });
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(BluetoothService.ACTION_FIND_END_DEVICE));
        // A single "scan end" shows the broadcast reached the listener once; a second registered
        // receiver would add a second entry.
        assertEquals(Arrays.asList("scan end"), events);
    }

    @Test
    public void reconnectToBondedBandClosesTheOldGatt() {
        // Marking the band as bonded makes connectDevice reach it as an already bonded device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(band.getDevice()));
        assertTrue(manager.connectDevice(MAC));
        List<BluetoothGatt> gatts = shadowOf(band.getDevice()).getBluetoothGatts();
        // Every GATT except the newest must be closed; only the last one goes on to become ready.
        for (BluetoothGatt gatt : gatts.subList(0, gatts.size() - 1)) {
            assertTrue(shadowOf(gatt).isClosed());
        }
        await("ready " + MAC);
    }
}
