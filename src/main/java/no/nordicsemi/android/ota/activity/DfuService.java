package no.nordicsemi.android.ota.activity;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The service Nordic's DFU library flashes the band in; its notification leads back to DfuActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }
}
