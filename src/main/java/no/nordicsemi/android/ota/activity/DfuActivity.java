/*
 * Runs the firmware update as a chain of steps. The file named by the "url" extra downloads on a
 * worker thread. A Bluetooth LE scan then looks for a device whose advertised name equals
 * "OTA_NAME". The first match goes to DfuServiceInitiator, and progress events from DfuService
 * drive the status text and bar. Each step starts from the previous one's callback on the main
 * thread, so filePath is set before scanning and the scan is stopped before flashing.
 */
package no.nordicsemi.android.ota.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.l11.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update after the band entered upgrade mode: downloads the file at "url", scans for the
 * band advertising under "OTA_NAME", and flashes it through DfuService, showing progress and result.
 */
public class DfuActivity extends Activity {

    private static final String TAG = "DfuActivity";
    /**
     * Scan timeout in milliseconds: after 20 seconds without a match, scanTimeout stops the scan
     * and reports not found.
     */
    private static final long SCAN_PERIOD = 20000;

    private TextView tvStatus;
    private ProgressBar pbDfu;
    private String otaName;
    private String url;
    private String filePath;
    /**
     * True only between startLeScan and stopScan. It keeps stopScan from stopping twice and keeps
     * a late scan result from starting a second flash.
     */
    private boolean scanning;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * scanTimeout may update views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        setTitle(R.string.dfu_title);
        // If this extra is missing, no device name ever equals it, so the scan runs until the
        // timeout.
        otaName = getIntent().getStringExtra("OTA_NAME");
        // download parses this value right away, so the extra must be present.
        url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_dfu_version)).setText(
                getString(R.string.dfu_version, getIntent().getStringExtra("version")));
        tvStatus = (TextView) findViewById(R.id.tv_dfu_status);
        pbDfu = (ProgressBar) findViewById(R.id.pb_dfu);
        // Registered before any work starts and paired with the unregister call in onDestroy.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
        download();
    }

    @Override
    protected void onDestroy() {
        // Stops a scan still in progress and cancels its timeout, so scanTimeout can't fire after
        // the screen is gone.
        stopScan();
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
        super.onDestroy();
    }

    /**
     * Saves the file under its own name in the app's files folder, off the main thread.
     */
    private void download() {
        tvStatus.setText(R.string.dfu_downloading);
        // The file keeps the URL's last path segment as its name, and that name's extension later
        // chooses between zip and bin/hex. A URL with no path segment saves as firmware.bin.
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(getFilesDir(), name == null ? "firmware.bin" : name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking HTTP transfer stays on this worker thread; only the boolean result
                // is posted to the UI thread.
                final boolean saved = save(url, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            // Set before startScan because startDfu reads it once a device is
                            // found.
                            filePath = file.getPath();
                            startScan();
                        } else {
                            tvStatus.setText(R.string.dfu_download_failed);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns false on a non-200 status or any IOException, and true once the whole body is
     * written. A file with the same name from an earlier download is overwritten.
     */
    private static boolean save(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, which the > 0 test also ends on.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            return false;
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth absent or off there is nothing to scan, so it reports not found at once.
        if (adapter == null || !adapter.isEnabled()) {
            tvStatus.setText(R.string.dfu_not_found);
            return;
        }
        tvStatus.setText(getString(R.string.dfu_scanning, otaName));
        scanning = true;
        adapter.startLeScan(scanCallback);
        // The timeout is posted once the scan is running; stopScan removes it when a match arrives
        // first.
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    private void stopScan() {
        // The flag makes repeated calls harmless, since the timeout, a match and onDestroy may all
        // call this.
        if (scanning) {
            scanning = false;
            handler.removeCallbacks(scanTimeout);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            tvStatus.setText(R.string.dfu_not_found);
        }
    };

    /**
     * The band in upgrade mode advertises under its OTA name; the first match is flashed.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // onLeScan can fire many times for the same device. The name is checked here, and the
            // view work is posted to the UI thread.
            if (otaName != null && otaName.equals(device.getName())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the UI thread because several matching results may be
                        // queued before the first one stops the scan. Only the first starts a
                        // flash.
                        if (scanning) {
                            stopScan();
                            startDfu(device);
                        }
                    }
                });
            }
        }
    };

    /**
     * A .zip is a Nordic distribution packet; any other file is sent as the application image.
     */
    private void startDfu(BluetoothDevice device) {
        tvStatus.setText(R.string.dfu_status_connecting);
        DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(false);
        // The choice rests on the file name's suffix alone, and the check is case-sensitive:
        // firmware.ZIP would be sent as an application image.
        if (filePath.endsWith(".zip")) {
            starter.setZip(filePath);
        } else {
            starter.setBinOrHex(DfuBaseService.TYPE_APPLICATION, filePath);
        }
        // Android 8.0 and later need a notification channel before a service can post its progress
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        // From here on, results reach the screen only through progressListener.
        starter.start(this, DfuService.class);
    }

    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            tvStatus.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            // percent goes to the bar as given, and completion then sets it to 100.
            pbDfu.setProgress(percent);
            tvStatus.setText(getString(R.string.dfu_progress, percent));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            pbDfu.setProgress(100);
            tvStatus.setText(R.string.dfu_done);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            tvStatus.setText(R.string.dfu_status_aborted);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // Shows the library's message text; the numeric error and errorType are not displayed.
            tvStatus.setText(getString(R.string.dfu_failed, message));
        }
    };
}
