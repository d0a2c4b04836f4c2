/*
 * Runs as a started Android service that watches phone calls, incoming SMS and notification
 * broadcasts and turns each event into Bluetooth push commands for a bound device. init connects
 * three listeners to the handler objects held in fields. Each handler builds MsgCountPush,
 * CallNumberPush or SmsContentPush commands and sends them either through
 * AppsBluetoothManager.sendCommand or as raw bytes via
 * CommandSendHelper.writeDataToCharateristic1. Multi-part messages are spaced out with
 * java.util.Timer tasks so the parts reach the link in sequence. Every command shares
 * iResultCallback, which resends failed hang-up pushes, and onDestroy unregisters the listeners
 * that init registered.
 */
package cn.selnorex.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.l11.app.AppManager;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.constant.AppUtil;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.HTagUtils;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.push.config.PushConfig;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.CommandSendHelper;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.push.MsgCountPush;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SelnoRexPushService extends Service {

    private static final String TAG = SelnoRexPushService.class.getSimpleName();

    private PhoneCallListener phoneCallListener;
    private SMSContentObserver smsContentObserver;
    private NotificationBroadcastReceiver notificationBroadcastReceiver;

    /**
     * Counts resends of the hang-up push. onFail caps it and resets it to 0 on the first failure
     * past the cap, or when any other count push fails.
     */
    private int reSendCountTimes = 0;   //发送手机状态命令重发次数

    /**
     * Receives counts from notificationBroadcastReceiver and forwards each one as a MsgCountPush
     * whose type byte depends on the callback. The int count is cast to a byte, so only its low 8
     * bits reach the device (300 becomes 44).
     */
    private NotificationBroadcastReceiver.HandleNotification handleNotification = new NotificationBroadcastReceiver.HandleNotification() {

        @Override
        public void handleMail(int count) {
            Log.d( TAG, "handleMail=" + count );
            //发送邮件
            MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 3, (byte)count);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);

        }

        @Override
        public void handleSchedule(int count) {
            Log.d( TAG, "handleSchedule=" + count );
            //发送日程
            MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 4, (byte)count);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);
        }

        @Override
        public void handleMM(int count) {
            Log.d( TAG, "handleMM=" + count );
            //微信消息
            MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 2, (byte)count);
            AppsBluetoothManager.getInstance( GlobalApp.getAppContext() ).sendCommand( msgCountPush );
        }
    };

    /**
     * Called by smsContentObserver for each new message. It forwards the sender name, text,
     * receive time and the observer's unread count to sendSmsCommands with count type 1.
     */
    private SMSContentObserver.SmsContentHandler smsContentHandler = new SMSContentObserver.SmsContentHandler() {

        @Override
        public void handleNewSmsContent( SMSContentObserver.Msginfo msginfo ) {
            Log.d( TAG, "SMS进队列!(短信来源=>" + msginfo.phoneNo + ",短信内容为=>" + msginfo.content + ")" );
            Log.d(TAG, "handleNewSmsContent " + getNewSmsCount()+" 转换为byte = "+ BaseUtil.bytesToHexString(int2BytesArray(getNewSmsCount())));
            String contactName = PhoneCallListener.getContactNameByNumber(GlobalApp.getAppContext(), msginfo.phoneNo);
            Log.i(TAG, "  短信联系人姓名2 = " + contactName);
            if (msginfo != null) {
                Log.i(TAG, "11111111111111 " + msginfo.name + "  22222222222 " + msginfo.phoneNo);
                // recvTimeMs is passed to new Date, so it is treated as epoch milliseconds before
                // being formatted into the device date string.
                sendSmsCommands(msginfo.name, msginfo.content, formatToDeviceDate(new Date(msginfo.recvTimeMs)), (byte) 1, msginfo.missReadSMS);
            }
        }
    };

    /**
     * Read at the end of handleIncomingCall to choose between a push delayed by 1500 ms and an
     * immediate one. The name branches set it before that check.
     */
    private boolean isDelay = true;

    /**
     * Receives call events from phoneCallListener, which init registers with the telephony
     * manager.
     */
    private PhoneCallListener.PhoneCallHandler phoneCallHandler = new PhoneCallListener.PhoneCallHandler() {

        @Override
        public void handleMisCall(String name, String number) {
            Log.d( TAG, "handleMisCall=" + name + "," + number );
            //加个延时发送
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    //发送未接来电
                    Log.i(TAG, " 未接来电数量 " + readMissCall() + " 转换为byte = " + BaseUtil.bytesToHexString(int2BytesArray(readMissCall()))) ;
                    MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 0, (byte)readMissCall() );
                    AppsBluetoothManager.getInstance( GlobalApp.getAppContext() ).sendCommand( msgCountPush );
                    timer.cancel();
                }
            }, 300);
        }

        @Override
        public void handleIncomingCall(String name, String number) {
            Log.d( TAG, "handleIncomingCall=" + name + "," + number );
            //发送来电信息
            if (name.equals(number)){//没有保存名字，只是获取来电号码

                Log.i(TAG, "name.lenth = " + name.length());
                String asiic = parseAscii(name);
                if (asiic.contains("-")){//可能是汉字
                    Log.i(TAG, "输入的是汉字");
                    isDelay = true;//需要延时发送
                    Log.i(TAG, "name.lenth = " + name.length());
                    // Non-ASCII names under 13 chars go out unchanged. At 13 chars or more they
                    // are cut to 10 chars plus "..." (13 chars). In both cases the bytes are
                    // written raw through CommandSendHelper rather than queued through
                    // AppsBluetoothManager.
                    if (name.length() < 13) {
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());
                    }else {
                        name = name.substring(0, 10) + "...";
                        Log.i(TAG, "名字长度过长 " + name);
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());

                    }
                }else {//英文或者电话号码
                    // ASCII text under 13 chars is queued through AppsBluetoothManager. Longer
                    // text is written raw and, past 44 chars, cut to 40 plus "...", so a 50-char
                    // number is sent as 43 chars.
                    if (name.length() < 13) {
                        isDelay = true;
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(callNumberPush);
                    }else {
                        isDelay = true;//需要延时发送
                        Log.i(TAG, "进入不分包");
                        Log.i(TAG, "接收到的来电姓名或者电话号码 = " + name);
                        if (name.length() > 44) {
                            name = name.substring(0, 40) + "...";
                            Log.i(TAG, "名字长度过长 " + name);
                        }
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());
                    }
                }
            }else {//有保存的名字
                String asiic = parseAscii(name);
                if (asiic.contains("-")){//可能是汉字
                    Log.i(TAG, "输入的是汉字");
                    isDelay = true;//需要延时发送
                    Log.i(TAG, "name.lenth = " + name.length());
                    if (name.length() < 13) {
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());
                    }else {
                        isDelay = true;//需要延时发送
                        name = name.substring(0, 10) + "...";
                        Log.i(TAG, "名字长度过长 " + name);
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());

                    }
                }else {//英文或者电话号码
                    Log.i(TAG, "name.lenth = " + name.length());
                    if (name.length() < 13) {
                        isDelay = true;
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(callNumberPush);
                    }else {
                        isDelay = true;//需要延时发送
                        Log.i(TAG, "进入不分包");
                        Log.i(TAG, "接收到的来电姓名或者电话号码 = " + name);
                        if (name.length() > 44) {
                            name = name.substring(0, 40) + "...";
                            Log.i(TAG, "名字长度过长 " + name);
                        }
                        CallNumberPush callNumberPush = new CallNumberPush(iResultCallback, name);
                        Log.i(TAG, " 来电姓名的命令 " + BaseUtil.bytesToHexString(callNumberPush.buildCommand()));
                        CommandSendHelper.getInstance().writeDataToCharateristic1(callNumberPush.buildCommand());
                    }
                }
            }

            // The alert push, type 5 with count 1, is scheduled 1500 ms after the name command was
            // written, so it follows the name on the link.
            if (isDelay){
                Log.i(TAG, "进入延时");
                HTagUtils.d("延时发送");
                //发出来电命令
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 5, (byte)1);
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1500);
            }else {
                HTagUtils.d("准备发送来电");
                MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 5, (byte)1);
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);
            }
        }

        @Override
        public void handleHangUpCall(String number) {
            Log.d( TAG, "handleHangUpCall=" + number );
            // Type 6 is the only message type that onFail resends.
            MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 6, (byte)1);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);
        }
    };


    /**
     * Shared by every command built in this class. Only onFail acts, and only on MsgCountPush
     * failures.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand cmd) {
            Log.d( TAG, TAG + " Push,iResultCallback = onSuccess" );
        }

        @Override
        public void onFail(BaseCommand cmd) {
            if (cmd instanceof MsgCountPush) {
                MsgCountPush msgPush = (MsgCountPush)cmd;
                if (msgPush.getMsgType() == 6) {
                    // Counter values 0, 1 and 2 each trigger a resend, so a failing hang-up push
                    // is resent at most three times before the counter returns to 0.
                    if (reSendCountTimes <= 2) {//只有在挂断电话时，才会重发
                        //重发
                        Log.d(TAG, TAG + " Push,挂断电话 重发" + reSendCountTimes);
                        // The resend carries the same callback, so its own failure re-enters
                        // onFail and advances the counter.
                        MsgCountPush msgCountPush = new MsgCountPush(iResultCallback, (byte) 6, (byte) 1);
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(msgCountPush);
                        reSendCountTimes++;
                    } else {
                        reSendCountTimes = 0;
                    }
                }else {
                    reSendCountTimes = 0;
                }
            }
            Log.d( TAG, TAG + " Push,iResultCallback = onFail" );
        }
    };

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // Runs after init has registered all listeners.
        initDeadRestart();
    }
    
    /**
     * Disables and then re-enables the NotificationObserver component. DONT_KILL_APP keeps this
     * process alive across both state changes, and any exception is only printed.
     */
    private void initDeadRestart(){
    	try {
			PackageManager pm = getPackageManager(); 			
			ComponentName cn = new ComponentName(this, NotificationObserver.class);
			pm.setComponentEnabledSetting(cn, 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
					PackageManager.DONT_KILL_APP); 
			pm.setComponentEnabledSetting(cn, 
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
					PackageManager.DONT_KILL_APP); 
		} catch (Exception e) {			
			e.printStackTrace();
		}
    }

    /**
     * Static entry point that works on the application context. It launches the service only when
     * it is not already running and a device is bound.
     */
    public static void startService() {
        if (!AppManager.isServiceRunning( GlobalApp.getAppContext(), SelnoRexPushService.class.getName() )) {
            if ( AppUtil.haveBindDevice() ) {
                Intent mIntent = new Intent( GlobalApp.getAppContext(), SelnoRexPushService.class );
                GlobalApp.getAppContext().stopService(mIntent);
                GlobalApp.getAppContext().startService( mIntent );
            } else {
                AppLogger.d( TAG, "没有绑定设备，不启动消息推送服务" );
            }
        } else {
            AppLogger.d( "Apps", "消息推送服务已经开启" );
        }
    }

    /**
     * stopService on a service that is not running does nothing, so callers need not check its
     * state first.
     */
    public static void stopService() {
        Intent service = new Intent( GlobalApp.getAppContext(), SelnoRexPushService.class );
        GlobalApp.getAppContext().stopService( service );
    }


    /**
     * onDestroy depends on this having run: it dereferences smsContentObserver and
     * phoneCallListener and unregisters the receiver that registerBroadcast registers here.
     */
    private void init() {
        PushConfig.setHangUpCall( true );

        phoneCallListener = new PhoneCallListener( this );
        phoneCallListener.registerToTelephonyManager();
        phoneCallListener.setPhoneCallHandler( phoneCallHandler );

        smsContentObserver = new SMSContentObserver();
        smsContentObserver.setSmsContentHandler( smsContentHandler );
        smsContentObserver.registerObserver();

        notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        notificationBroadcastReceiver.setHandleNotification( handleNotification );
        registerBroadcast();

        Log.d( TAG, "SelnoRexPushService init finish" );
    }

    /**
     * Formats as yyyyMMdd-HHmmss and swaps the dash for 'T', giving eight date digits, a 'T' and
     * six time digits.
     */
    private static String formatToDeviceDate(Date date) {
       return DateUtil.dateToStr( date, "yyyyMMdd-HHmmss" ).replaceAll( "-", "T" );
    }


    /**
     * 发送Sms信息
     * @param from 发送短信的人
     * @param content 短信的内容
     * @param date  发送短信的时间
     * @param countType 命令类型
     * @param count  短信的数量
     */
    private void sendSmsCommands(String from, String content, String date, byte countType, int count) {
        // Each part is built only if its text is non-empty, but nothing is sent unless all three
        // parts exist, so an empty sender, text or date drops the whole message.
        SmsContentPush smsNamePush = null;
        SmsContentPush smsContentPush = null;
        SmsContentPush smsDatePush = null;
        byte[] bName;
        byte[] bContent;
        byte[] bDate = new byte[0];
        Log.i(TAG, " from = " + from + " content = " + content + " date = " + date + " countType = " + countType + " count = " + count);
        String contactName = PhoneCallListener.getContactNameByNumber(GlobalApp.getAppContext(), from);
        Log.i(TAG, "  短信联系人姓名 = " + contactName);
        try {
            // Non-ASCII senders over 13 chars become 10 chars plus "...". Then anything over 44
            // chars becomes 40 chars plus "...". Unlike the incoming-call path, a non-ASCII sender
            // of exactly 13 chars is kept whole.
            if (!TextUtils.isEmpty(from)) {
                String asiic = parseAscii(from);
                if (asiic.contains("-")){//可能是汉字
                    if (from.length() > 13) {
                        Log.i(TAG, "名字长度过长6 " + from);
                        from = from.substring(0, 10) + "...";
                        Log.i(TAG, "名字长度过长5 " + from);

                    }
                }
                if (from.length() > 44) {
                    from = from.substring(0, 40) + "...";
                    Log.i(TAG, "名字长度过长4 " + from);
                }
                // Length limits count UTF-16 chars, not encoded bytes. A 13-char Chinese name kept
                // whole here is 39 UTF-8 bytes.
                bName = from.getBytes("utf-8");
                smsNamePush = new SmsContentPush(iResultCallback, SmsContentPush.SMS_NAME_TYPE, bName);
            }
            if ( !TextUtils.isEmpty( content ) ) {
                String asiic = parseAscii(content);
                if (asiic.contains("-")){//可能是汉字
                    if (content.length() > 13) {
                        Log.i(TAG, "内容长度过长3 " + content);
                        content = content.substring(0, 10) + "...";
                        Log.i(TAG, "内容长度过长2 " + content);

                    }
                }
                if (content.length() > 44) {
                    content = content.substring(0, 40) + "...";
                    Log.i(TAG, "内容长度过长1 " + content);
                }
                bContent = content.getBytes("utf-8");
                smsContentPush = new SmsContentPush(iResultCallback, SmsContentPush.SMS_CONTENT_TYPE, bContent);
            }
            if ( !TextUtils.isEmpty( date ) ) {
                bDate = date.getBytes( "utf-8" );
                smsDatePush = new SmsContentPush(iResultCallback, SmsContentPush.SMS_DATE_TYPE, bDate);
            }
        } catch (UnsupportedEncodingException e) {
        }

        final SmsContentPush finalSmsPushContent = smsContentPush;
        final SmsContentPush finalSmsPushDate = smsDatePush;
        // count is narrowed to one byte here. The count push is built before anything is sent, so
        // it exists even when the three parts do not.
        MsgCountPush countPush = new MsgCountPush(iResultCallback, countType, (byte)count);

        // The name goes out at once, then the content at 1500 ms, the date at 3000 ms and the
        // count push at 4500 ms. All three tasks run on one Timer thread, which the last task
        // cancels.
        if (smsNamePush != null && smsContentPush != null && smsDatePush != null) {
            CommandSendHelper.getInstance().writeDataToCharateristic1(smsNamePush.buildCommand());
            TimerTask task = new TimerTask() {
                public void run() {
                    CommandSendHelper.getInstance().writeDataToCharateristic1(finalSmsPushContent.buildCommand());
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1500);
            TimerTask task2 = new TimerTask() {
                public void run() {
                    CommandSendHelper.getInstance().writeDataToCharateristic1(finalSmsPushDate.buildCommand());
                }
            };
            timer.schedule(task2, 3000);

            TimerTask task3 = new TimerTask() {
                public void run() {
                    CommandSendHelper.getInstance().writeDataToCharateristic1(countPush.buildCommand());
                    timer.cancel();
                }
            };
            timer.schedule(task3, 4500);
        }
    }

    /**
     * 转化为ASCII码，进行判断
     * @param value
     * @return
     */
    public static String parseAscii(String value) {
        // Encodes with the platform default charset and appends each byte in hex without padding.
        // For example, 'A' (65) gives "41" and a byte of 9 gives "9".
        StringBuilder sbu = new StringBuilder();
        byte b[] = value.getBytes();
        for (int i = 0; i < b.length; i++) {
            sbu.append(toHex(b[i]));
        }
        return sbu.toString();
    }

    /**
     * Recursive base-16 conversion. Java division truncates toward zero, so a negative byte such
     * as -28 yields toHex(-1) + toHexUtil(-12) = "-1-12", which is how parseAscii output gains a
     * '-'.
     */
    public static String toHex(int n) {
        StringBuilder sbu = new StringBuilder();
        if ((n / 16) == 0) {
            return toHexUtil(n);
        } else {
            sbu.append(toHex(n / 16)).append(toHexUtil(n % 16));
        }
        return sbu.toString();
    }

    /**
     * Maps 10 to 15 to the letters A to F. Any other value, negatives included, is appended in
     * decimal.
     */
    private static String toHexUtil(int n) {
        String rt = "";
        switch (n) {
            case 10:
                rt += "A";
                break;
            case 11:
                rt += "B";
                break;
            case 12:
                rt += "C";
                break;
            case 13:
                rt += "D";
                break;
            case 14:
                rt += "E";
                break;
            case 15:
                rt += "F";
                break;
            default:
                rt += n;
        }
        return rt;

    }

    /**
     * 描述:int 转换为bytes[],大端序
     */
    public static byte[] int2BytesArray(int i)
    {
        // Fills from the most significant end with shifts of 24, 16, 8 and 0, so 258 gives {0, 0,
        // 1, 2}. The byte cast keeps the low 8 bits of each shifted value.
        byte[] b = new byte[4];
        for(int n=0;n<b.length;n++)
        {
            b[n] = (byte)(i>>(24-n*8));
        }
        return b;
    }





    /**
     * 获取未接来电数量
     *
     * @return
     */
    private int readMissCall() {
        // type 3 is CallLog.Calls.MISSED_TYPE, and new = 1 selects entries not yet acknowledged.
        // Only the row count is used.
        final String where = "type = 3 and new = 1";
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                where, null, null);
        // When the query returns no cursor, the count stays at 1, not 0, so the missed-call push
        // still reports one call.
        int count = 1;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts SMS provider rows with type 1 (inbox) and read = 0. It returns 0 when the query
     * yields no cursor.
     */
    private int getNewSmsCount()
    {
        int count = 0;

        Uri uri = Uri.parse( "content://sms");
        int type = 1; // 1表示收件箱,通过该常量获取收件箱内容
        int read = 0; // 已读未读的标志，0代表未读，1代表已读

        String selection = "type = " + type + " and read = " + read;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor csr = getContentResolver().query(uri, null, selection, selectionArgs, orderBy);
        if ( csr != null )
        {
            count = csr.getCount();
            csr.close();
        }

        return count;
    }

    /**
     * The receiver reports counts through the handleNotification instance that init set on it
     * before this call.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.selnorex.new_notification_LF02A" );
        filter.addAction( "com.selnorex.del_notification_LF02A" );
        registerReceiver( notificationBroadcastReceiver, filter );
        Log.d( TAG, "registerBroadcast finish" );
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this relies on registerBroadcast having run in init.
     */
    private void unregisterBroadcast() {

        unregisterReceiver( notificationBroadcastReceiver );
    }

    /**
     * Unregisters in the reverse of init's order and clears the two listener fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
        smsContentObserver.unregisterObserver();
        smsContentObserver = null;
        phoneCallListener.unregisterFromTelephonyManager();
        phoneCallListener = null;
    }
}
