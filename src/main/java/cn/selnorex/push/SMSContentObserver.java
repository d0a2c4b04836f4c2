/*
 * Watches the SMS provider and pushes only the newest inbox message to SmsContentHandler, with the
 * contact name and the unread count filled in. registerObserver records the id of the current
 * newest message as a baseline before registering. onChange compares the newest id with it, so
 * repeated change notifications for the same message push it once.
 */
package cn.selnorex.push;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.selnorex.l11.app.GlobalApp;

/**
 * 监听短信数据库, 收件箱有新短信时交给SmsContentHandler
 */
public class SMSContentObserver extends ContentObserver {

    private static final String TAG = SMSContentObserver.class.getSimpleName();
    /**
     * Observing the whole sms tree with descendants means onChange also fires for changes such as
     * marking a message read; the id check filters those out.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private Context context;
    private SmsContentHandler smsContentHandler;
    private long lastSmsId = -1;// 已经处理过的最新短信, 避免重复推送

    public interface SmsContentHandler {
        void handleNewSmsContent(Msginfo msginfo);
    }

    public static class Msginfo {
        public String phoneNo;
        public String content;
        public String name;
        public long recvTimeMs;
        public int missReadSMS;
    }

    public SMSContentObserver() {
        // Callbacks are delivered on the main looper, so the queries in onChange run on the main
        // thread.
        super(new Handler(Looper.getMainLooper()));
        context = GlobalApp.getAppContext();
    }

    public void setSmsContentHandler(SmsContentHandler smsContentHandler) {
        this.smsContentHandler = smsContentHandler;
    }

    public void registerObserver() {
        // Messages already in the inbox are not pushed.
        Cursor cursor = queryNewestSms();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastSmsId = cursor.getLong(0);
            }
            cursor.close();
        }
        context.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = queryNewestSms();
        if (cursor == null) {
            return;
        }
        Msginfo msginfo = null;
        // Only the newest message is checked, so if two arrive before one onChange, only the later
        // one is pushed. The id is stored even when no handler is set, so that message is never
        // pushed later.
        if (cursor.moveToFirst() && cursor.getLong(0) != lastSmsId) {
            lastSmsId = cursor.getLong(0);
            msginfo = new Msginfo();
            msginfo.phoneNo = cursor.getString(1);
            msginfo.content = cursor.getString(2);
            msginfo.recvTimeMs = cursor.getLong(3);
        }
        cursor.close();
        if (msginfo == null || smsContentHandler == null) {
            return;
        }
        msginfo.name = PhoneCallListener.getContactNameByNumber(context, msginfo.phoneNo);
        msginfo.missReadSMS = getUnreadCount();
        Log.d(TAG, "new sms from " + msginfo.phoneNo + ", unread " + msginfo.missReadSMS);
        smsContentHandler.handleNewSmsContent(msginfo);
    }

    private Cursor queryNewestSms() {
        // The column order in this projection fixes the indexes read elsewhere: 0 is _id, 1
        // address, 2 body and 3 date.
        return context.getContentResolver().query(SMS_INBOX_URI,
                new String[]{"_id", "address", "body", "date"}, null, null, "date desc");
    }

    /**
     * 收件箱未读短信条数
     */
    private int getUnreadCount() {
        Cursor cursor = context.getContentResolver().query(SMS_INBOX_URI, new String[]{"_id"}, "read = ?", new String[]{"0"}, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
