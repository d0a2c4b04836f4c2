/*
 * Turns telephony call-state changes into incoming, hang-up and missed-call events for a
 * PhoneCallHandler and looks up the caller's contact name. It remembers the previous state and the
 * ringing number between callbacks, so a missed call is recognised only as a ringing-to-idle
 * transition. The lookup helper is static and is also used for SMS senders.
 */
package cn.selnorex.push;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 监听来电状态: 响铃为来电, 离开响铃为挂断, 响铃后直接空闲为未接来电
 */
public class PhoneCallListener extends PhoneStateListener {

    private static final String TAG = PhoneCallListener.class.getSimpleName();

    private Context context;
    private PhoneCallHandler phoneCallHandler;
    /**
     * Starts as idle, so a first callback that reports idle is treated as a repeat and ignored.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private String incomingNumber;

    public interface PhoneCallHandler {
        void handleMisCall(String name, String number);

        void handleIncomingCall(String name, String number);

        void handleHangUpCall(String number);
    }

    public PhoneCallListener(Context context) {
        this.context = context;
    }

    public void setPhoneCallHandler(PhoneCallHandler phoneCallHandler) {
        this.phoneCallHandler = phoneCallHandler;
    }

    public void registerToTelephonyManager() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unregisterFromTelephonyManager() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        Log.d(TAG, "onCallStateChanged state=" + state + ", number=" + phoneNumber);
        // The state is recorded before the handler check, so transitions are still tracked while
        // no handler is set.
        int oldState = lastState;
        lastState = state;
        if (phoneCallHandler == null || state == oldState) {
            return;
        }
        // A null number becomes an empty string, which the contact lookup returns unchanged.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            incomingNumber = phoneNumber == null ? "" : phoneNumber;
            phoneCallHandler.handleIncomingCall(getContactNameByNumber(context, incomingNumber), incomingNumber);
        } else if (oldState == TelephonyManager.CALL_STATE_RINGING) {
            phoneCallHandler.handleHangUpCall(incomingNumber);
            if (state == TelephonyManager.CALL_STATE_IDLE) {// 没有接听
                phoneCallHandler.handleMisCall(getContactNameByNumber(context, incomingNumber), incomingNumber);
            }
        }
    }

    /**
     * 通讯录里该号码的名字, 没有时返回号码本身
     */
    public static String getContactNameByNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String name = number;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try {
            // The DISPLAY_NAME of the first matching contact is used; an empty or null name keeps
            // the number.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {// 没有读通讯录的权限
            Log.w(TAG, "getContactNameByNumber " + e);
        }
        return name;
    }
}
