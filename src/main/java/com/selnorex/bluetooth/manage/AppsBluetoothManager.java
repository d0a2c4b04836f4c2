/*
 * Keeps one manager per process that binds the Bluetooth service, listens to its local broadcasts
 * and sends commands to the connected device one at a time. Callers pass commands to sendCommand
 * or sendCommands, which post an ExecCmdRunable to BackgroundThread; its sendOrWait polls until
 * the service can take commands and the deque is empty, then appends the command and sends the
 * deque head. Replies arrive as ACTION_DATA_AVAILABLE broadcasts, are joined by packRecevieHelper,
 * matched to nowSendCommand by command sign, parsed, and finished by commandCallBack, which pops
 * the head. Connection broadcasts update deviceConnectState, notify listeners and drive
 * doReconnectDevice, whose retries are limited by gttConnectCount. The deque, nowSendCommand,
 * stopFlag and isNowReceving are shared between the background sender and the broadcast receiver.
 */
package com.selnorex.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerBoundReceiverListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.protocol.CommandSendHelper;
import com.selnorex.bluetooth.protocol.PackRecevieHelper;
import com.selnorex.bluetooth.protocol.PackageConstant;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseResp;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BackgroundThread;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.CommonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 蓝牙管理
 *
 */
public class AppsBluetoothManager {
    /**
     * log 日志 标签
     */
    private static final String TAG = AppsBluetoothManager.class.getSimpleName();
    /**
     * 重试连接的最大限制次数
     */
    private static final int TOTAL_CONNECT_TIMES = 2;
    /**
     * 间隔判断时间
     */
    private static final int CHECK_TIME = 600;
    /**
     * AppsBluetoothManager 单例模式
     */
    private static volatile AppsBluetoothManager bluetoothManager;
    /**
     * 蓝牙管理服务对象
     */
    private BluetoothService mService = null;
    /**
     * 是否已绑定服务
     */
    private boolean mIsBindService;
    /**
     * 蓝牙设备的MAC地址
     */
    private String mMacAddress;
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * (扩展命令使用)停止发送命令
     */
    private volatile boolean stopFlag = false;
    /**
     * 计算连接的次数
     */
    private int gttConnectCount = 0;
    /**
     * 蓝牙指令队列
     */
    private volatile BlockingDeque<BaseCommand> commandBlockingDeque;
    /**
     * 蓝牙指令分包接收处理类
     */
    private PackRecevieHelper packRecevieHelper;
    /**
     * 最近正在发送的一条指令
     */
    private volatile BaseCommand nowSendCommand;
    /**
     * 记录当前蓝牙连接设备的状态
     */
    private volatile int deviceConnectState = 2;
    /**
     * 扫描设备的监听器
     */
    private List<BluetoothManagerScanListener> bluetoothManagerScanListeners;
    /**
     * 连接设备的监听器
     */
    private List<BluetoothManagerDeviceConnectListener> bluetoothManagerDeviceConnectListeners;
    /**
     * 可以绑定设备的监听
     */
    private BluetoothManagerBoundReceiverListener bluetoothManagerBoundReceiverListener;
    /**
     * 多包发送指令的线程
     */
    private ExecCmdRunable execCmdRunable;
    /**
     * 是否正在接收设备发送的数据
     */
    private volatile boolean isNowReceving = false;
    /**
     * 蓝牙连接的回调
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs once the bind from registerService completes. It initialises the service and then
        // tries one connection: first with the stored default MAC, otherwise with the address kept
        // by connectDevice, otherwise none. Any failed or skipped attempt is reported to listeners
        // as state 2. A failed init is only logged and reports nothing to listeners.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BluetoothService.LocalBinder) rawBinder).getService();

            if (mService.init()) {
                BluetoothLogger.d(TAG, "Service init success...");

                boolean isSuccess;
                // A stored default MAC takes priority over mMacAddress, so connectDevice's address
                // is only used when no default MAC is saved.
                String mac = BluetoothConfig.getDefaultMac(mContext);

                if (!TextUtils.isEmpty(mac)) {
                    BluetoothLogger.d(TAG, "Try to use the cached local address reconnect");
                    isSuccess = connectAddress(mac);
                    if (!isSuccess)
                        BluetoothLogger.d(TAG, "the cached local address can't create a connection");
                } else if (mMacAddress != null && !mMacAddress.equals("")) {
                    BluetoothLogger.d(TAG, "Try to use the local default address reconnect");
                    isSuccess = connectAddress(mMacAddress);
                    // The pending address is used once; a later rebind will not retry it unless
                    // connectDevice sets it again.
                    mMacAddress = null;
                    if (!isSuccess)
                        BluetoothLogger.d(TAG, "the local default address can't create a connection");
                } else {
                    isSuccess = false;
                    BluetoothLogger.d(TAG, "the local default address and cached address is null,can't create a connection");
                }

                if (!isSuccess) {
                    // State 2 makes each listener's loop pass stop the sender thread and call
                    // onConnectFailed.
                    onConnectCallback(2, null);
                }
            } else {
                BluetoothLogger.d(TAG, "Service init Fail...");
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            // With mService null, isEnableCmd returns false, so sendOrWait keeps waiting and may
            // eventually rebind.
            mService = null;
        }
    };

    /**
     * AppsBluetoothManager 构造函数
     *
     * @param context 上下文对象
     */
    private AppsBluetoothManager(Context context) {
        // The application context is kept because this instance outlives any single caller.
        mContext = context.getApplicationContext();
        // Binding is skipped when isBluetoothEnable is false; then mService stays null until
        // redoRegiresterService manages to bind.
        registerService();
        init();
    }

    /**
     * 获取 AppsBluetoothManager 实例对象
     *
     * @param context 上下文对象
     * @return AppsBluetoothManager 实例对象
     */
    public static AppsBluetoothManager getInstance(Context context) {
        // Double-checked locking on the volatile field. Only the first caller's context is used;
        // later contexts are ignored until onDestroy sets the field back to null, after which the
        // next call builds and binds a new instance.
        if (bluetoothManager == null) {
            synchronized (AppsBluetoothManager.class) {
                if (bluetoothManager == null) {
                    bluetoothManager = new AppsBluetoothManager(context);
                }
            }
        }

        return bluetoothManager;
    }

    /**
     * 注册BluetoothService服务
     */
    private void registerService() {
        // mIsBindService prevents a second bind and a second receiver registration;
        // unregisterService clears it.
        if (!mIsBindService && isBluetoothEnable()) {
            Intent bindIntent = new Intent(mContext, BluetoothService.class);
            mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

            // 注册蓝牙服务状态广播
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattReceiver,
                    BluetoothService.makeGattIntentFilter());
            // This flag tells unregisterService that the receiver must be unregistered and the
            // service unbound.
            mIsBindService = true;
        }
    }

    /**
     * 初始化对象
     */
    private void init() {
        // These objects must exist before any send or receive: most methods read the deque without
        // a null check.
        bluetoothManagerScanListeners = new ArrayList<>();
        bluetoothManagerDeviceConnectListeners = new ArrayList<>();
        commandBlockingDeque = new LinkedBlockingDeque<>();
        packRecevieHelper = new PackRecevieHelper();

        // A reply timeout fails the head command with code -2; because -2 is a failure code,
        // commandCallBack also clears the rest of the deque.
        packRecevieHelper.setPackRecevieListener(new PackRecevieHelper.PackRecevieListener() {
            @Override
            public void onTimeOut() {
                // 通知指令为响应超时
                commandCallBack(-2, null);
            }
        });
    }

    /**
     * 设备连接回调函数
     *
     * @param resultCode 连接回调 code
     * @param object     回调携带参数 object
     */
    private void onConnectCallback(int resultCode, BluetoothDevice object) {
        // Codes used here: 1 connected, 2 failed, 3 ready to send, 4 connect timeout. The state is
        // stored even when no listener is registered; getDeviceConnectState returns it.
        deviceConnectState = resultCode;

        if (bluetoothManagerDeviceConnectListeners != null) {
            // Every listener receives the same code; for 2 and 4 the sender is stopped before that
            // listener is told.
            for (BluetoothManagerDeviceConnectListener bluetoothManagerDeviceConnectListener : bluetoothManagerDeviceConnectListeners) {
                switch (resultCode) {
                    case 1:
                        // 连接成功
                        bluetoothManagerDeviceConnectListener.onConnected(object);
                        break;

                    case 2:
                        // 连接失败
                        killCommandRunnable();
                        bluetoothManagerDeviceConnectListener.onConnectFailed();
                        break;

                    case 4:
                        // 连接超时
                        killCommandRunnable();
                        bluetoothManagerDeviceConnectListener.onConnectDeviceTimeOut();
                        break;

                    case 3:
                        // 可以进行发送数据
                        bluetoothManagerDeviceConnectListener.onEnableToSendComand(object);
                        break;
                }
            }
        }
    }

    /**
     * 连接设备重连次数计数器
     */
    public void doReconnectDevice(boolean isResetConnectCount) {
        // Called on GATT timeout and disconnect broadcasts. With TOTAL_CONNECT_TIMES 2: at count 0
        // a successful connect request makes it 1, the next makes it 2, and the third call finds 2
        // >= 2, resets to 0, fails the head command and reports state 2 instead of reconnecting.
        if (isResetConnectCount) {
            BluetoothLogger.d(TAG, "Bluetooth reconnect isResetConnectCount" + isResetConnectCount);
            gttConnectCount = 0;
        }
        BluetoothLogger.d(TAG, "Bluetooth reconnect " + gttConnectCount + " tims");
        // disConnectDevice(false) sets the count to TOTAL_CONNECT_TIMES so that the following
        // disconnect broadcast lands here rather than reconnecting.
        if (gttConnectCount >= TOTAL_CONNECT_TIMES) {
            gttConnectCount = 0;
            // 需要作掉所有的指令回调
            if (commandBlockingDeque.size() > 0) {
                // Code 1 removes the head, clears the rest of the deque and calls onFail only on
                // the head.
                commandCallBack(1, null);
            } else {
                BluetoothLogger.d(TAG, "No command，connect times over，do not operate");
            }
            onConnectCallback(2, null);
        } else {
            // Without a bound service nothing is attempted and no listener is notified.
            if (mService != null) {
                // Reconnection always uses the stored default MAC, not the address passed to
                // connectDevice.
                boolean mConnectResultFlag = connectAddress(BluetoothConfig.getDefaultMac(mContext));
                if (mConnectResultFlag) {
                    BluetoothLogger.d(TAG, "disconnected,auto reconnect");
                    // The counter only grows when the connect request is accepted; a rejected
                    // request reports state 4 and leaves the counter unchanged.
                    gttConnectCount++;
                } else {//连接调用失败，回调到连接监听器
                    onConnectCallback(4, null);
                }
            }
        }
    }

    /**
     * 蓝牙绑定回调函数
     *
     * @param device 蓝牙设备对象
     */
    private void handleBound(BluetoothDevice device) {
        // Both bond-state and pairing-request broadcasts come here; the device's current bond
        // state picks the callback, and other states are ignored.
        if (bluetoothManagerBoundReceiverListener != null) {
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    BluetoothLogger.d(TAG, "pairing......");
                    bluetoothManagerBoundReceiverListener.onDevicePairing(device);
                    break;

                case BluetoothDevice.BOND_BONDED:
                    BluetoothLogger.d(TAG, "pair complete");
                    bluetoothManagerBoundReceiverListener.onDevicePaired(device);
                    break;

                case BluetoothDevice.BOND_NONE:
                    BluetoothLogger.d(TAG, "cancle pair");
                    bluetoothManagerBoundReceiverListener.onDevicePairCancle(device);
                    break;
            }
        }
    }

    /**
     * 发送控制指令到手环单包指令的指令
     *
     * @param commandBase 控制指令（注意是单包指令）
     */
    public synchronized void sendCommand(BaseCommand commandBase) {
        // A null command is ignored. Without a stored default MAC the command fails at once
        // through the overload that does not touch the deque, and then the deque is cleared.
        if (commandBase != null) {
            if (BluetoothConfig.getDefaultMac(mContext) != null && BluetoothConfig.getDefaultMac(mContext).length() > 0) {
                stopFlag = false;
                // execCmdRunable holds only the latest runnable, while stopFlag is shared by every
                // sendOrWait loop; resetting it also lets any loop still running continue.
                execCmdRunable = new ExecCmdRunable(commandBase);
                BackgroundThread.post(execCmdRunable);
            } else {
                commandCallBack(commandBase, 1);
                clearCommandBlockingDeque();
            }
        }
    }


    /**
     * 发送控制指令到手环多包指令的指令
     *
     * @param commandList 控制指令集合
     */
    public synchronized void sendCommands(List<BaseCommand> commandList) {
        if (commandList != null && commandList.size() > 0) {
            if (BluetoothConfig.getDefaultMac(mContext) != null && BluetoothConfig.getDefaultMac(mContext).length() > 0) {
                stopFlag = false;
                execCmdRunable = new ExecCmdRunable(commandList);
                BackgroundThread.post(execCmdRunable);
            } else {
                // Only the first command in the list receives onFail; the others get no callback.
                commandCallBack(commandList.get(0), 1);
                clearCommandBlockingDeque();
            }
        }
    }

    /**
     * 停止所有发送到手环的线程
     */
    public void killCommandRunnable() {
        // Does nothing if no runnable has ever been created. Setting stopFlag makes each
        // sendOrWait loop leave within one 600 ms sleep and fail its command with code 1.
        if (execCmdRunable != null) {
            stopFlag = true;
            nowSendCommand = null;
            // Commands still in the deque are dropped without any callback.
            clearCommandBlockingDeque();
            BackgroundThread.removeTask(execCmdRunable);
        }
    }

    /**
     * (扩展接口)不检查是否已绑定设备，直接发送指令
     *
     * @param commandBase
     */
    public synchronized void sendCommandNoBind(BaseCommand commandBase) {
        // Same as sendCommand but without the stored-MAC check, so the command waits for a usable
        // service even if no device is stored.
        stopFlag = false;
        execCmdRunable = new ExecCmdRunable(commandBase);
        BackgroundThread.post(execCmdRunable);
    }

    /**
     * (扩展接口)不检查是否已绑定设备，直接发送指令
     *
     * @param commandList
     */
    public synchronized void sendCommandsNoBind(List<BaseCommand> commandList) {
        stopFlag = false;
        execCmdRunable = new ExecCmdRunable(commandList);
        BackgroundThread.post(execCmdRunable);
    }

    /**
     * 队列不为空时，当前要放进去的指令是否与正在发送的指令相等
     *
     * @param commandBase 控制指令
     * @return true:代表相等 false:代表不相等
     */
    private boolean isInfrontBlockingDeque(BaseCommand commandBase) {
        // True only when the deque is not empty and nowSendCommand has the same sign as the new
        // command; the head is read only to check it is non-null and is not itself compared.
        if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
            if (commandBase != null) {
                BaseCommand nowCommand = commandBlockingDeque.getFirst();
                if (nowCommand != null) {

                    if (compareCommandSign(nowSendCommand, commandBase)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 对指令进行各种检查,主要是防止指令重复发送的检查
     *
     * @param commandBase 控制指令
     * @return true:检查通过,false:检查不通过
     */
    private boolean sendCheck(BaseCommand commandBase) {
        // Both checks compare against nowSendCommand, and either one makes the result false. A
        // command with a null or empty sign always passes.
        boolean isPassed = true;
        if (isInfrontBlockingDeque(commandBase)) {
            BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand()) + ") is already in the current head of the queue,return");
            isPassed = false;
        }
        if (nowSendCommand != null && compareCommandSign(nowSendCommand, commandBase)) {
            BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand()) + ") has been processed,return");
            isPassed = false;
        }
        return isPassed;
    }

    /**
     * 发送指令或阻塞,直到发送指令或超时
     *
     * @param commandBase 控制指令
     */
    private void sendOrWait(BaseCommand commandBase) {
        // The two delays are counted in milliseconds from 600 ms sleeps. watingTimeDelay is the
        // patience counter, which can be reduced; runAwayTimeDelay only grows and caps how long
        // waiting behind an active reply can last; reconnectTimes allows one rebind.
        // watingTimeDelay is shared by both wait branches, so time spent in one counts toward the
        // other.
        long watingTimeDelay = 0;
        long runAwayTimeDelay = 0;
        long reconnectTimes = 0;
        // stopFlag is read on every pass, so killCommandRunnable ends a wait after at most one
        // sleep.
        while (!stopFlag) {
            // A failed check is only logged; the loop goes on and the command can still be queued.
            if (!sendCheck(commandBase)) {
                BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand()) + "),send check failed");
            }

            boolean isEnableConnect;
            if (isEnableCmd()) {
                // A command is appended only when the deque is empty, so the deque normally holds
                // just the in-flight command, plus any index sub-commands pushed by
                // sendIndexsCommand.
                if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
                    isEnableConnect = false;
                    BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand())
                            + ") is watting...");

                    CommonUtil.threadDelayTime(CHECK_TIME);
                    watingTimeDelay += CHECK_TIME;
                    runAwayTimeDelay += CHECK_TIME;

                    // 60 sleeps reach exactly 36000 and keep waiting; the 61st makes 36600, about
                    // 36.6 s, and moves on.
                    if (watingTimeDelay <= 36000) {
                        continue;
                    }
                    // 等待超时：若正在接收数据且总等待未超过三分钟，等待时间减半后继续等待
                    if (isNowReceving && runAwayTimeDelay < 1000 * 60 * 3) {
                        BluetoothLogger.d(TAG, "receving，to wait for half the time");
                        // While a multi-packet reply is still arriving, the counter is halved, for
                        // example 36600 to 18300, which buys about 30 more sleeps (around 18 s).
                        // This repeats until runAwayTimeDelay reaches 180000 ms.
                        watingTimeDelay = watingTimeDelay / 2;
                        continue;
                    }
                    // 否则放弃该指令，进行回调
                    commandCallBack(commandBase, 1);
                    // The command was never added to the deque, so the overload without deque
                    // access is used and execution falls through to the return below.
                    BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand())
                            + ") waiting impatiently, run away.");
                } else {
                    isEnableConnect = true;
                }
            } else {
                // The service is missing or not ready for commands.
                isEnableConnect = false;

                BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand())
                        + "),didn't initialize complete, waiting");

                CommonUtil.threadDelayTime(CHECK_TIME);
                watingTimeDelay += CHECK_TIME;

                // 20 sleeps reach 12000 and keep waiting; the 21st makes 12600, about 12.6 s.
                if (watingTimeDelay <= 1000 * 12) {
                    continue;
                }
                if (reconnectTimes < 1) {
                    BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand())
                            + ") try to reconnect device");
                    // Resetting to 6000 gives about 11 more sleeps (6000 + 11 x 600 = 12600) after
                    // the rebind before the command is given up.
                    watingTimeDelay = 6000;

                    // Unbinds and rebinds the service; onServiceConnected then tries the stored
                    // default MAC again.
                    redoRegiresterService();

                    reconnectTimes++;
                    continue;
                }
                BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand())
                        + ") waiting impatiently, run away.");
                commandCallBack(commandBase, 1);
            }
            BluetoothLogger.d(TAG, "Out of the command process cycle");
            // Reached after success or after a give-up callback; only the success path queues and
            // sends, and both paths return.
            if (isEnableConnect) {
                commandBlockingDeque.addLast(commandBase);
                // The deque was empty when checked, so the head that gets sent is normally this
                // command.
                sendCommandToBluetooth("sendOrWait");
            }

            return;
        }
        BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(commandBase.buildCommand()) + "),stop to send");
        // Reached only when stopFlag ended the loop, including when it was already set on entry.
        commandCallBack(commandBase, 1);
    }

    /**
     * 手环模块发送回来的处理
     *
     * @param receveData
     */
    private void handleBluetoothRecevieData(byte[] receveData) {
        // packRecevieHelper collects the packets; only a finished, non-empty reply is processed. A
        // finished reply with no matching in-flight command keeps processCode at -1.
        BaseResp mPackRecevieResp = packRecevieHelper.handlePack(receveData);
        if (mPackRecevieResp.getStep() == PackageConstant.RECEVIE_END) {
            if (mPackRecevieResp.getResp().length > 0) {
                byte[] resp = mPackRecevieResp.getResp();
                BluetoothLogger.d(TAG, "recevie a package=" + BaseUtil.bytesToHexString(resp));
                int processCode = -1;
                // When the deque is empty, code -1 removes nothing and only resets the receive
                // helper.
                if (commandBlockingDeque.size() > 0) {
                    BaseCommand headCommand = commandBlockingDeque.getFirst();
                    // The reply is credited only if the head and nowSendCommand share a sign;
                    // otherwise the head fails with -1, which also clears the deque.
                    if (headCommand != null
                            && compareCommandSign(nowSendCommand, headCommand)) {
                        if (resp.length >= 5) {
                            // Every reply of at least five bytes is passed in full to the command
                            // before it is dispatched by action byte resp[2].
                            nowSendCommand.praseResponseContent(resp);
                            if (resp[2] == CommandConstant.ACTION_CHECK_RESPONSE) {//检索
                                // Bytes 3 and 4 form a little-endian length, and masking with 0xFF
                                // makes each byte 0 to 255. Example: resp[3] = (byte) 0xC8 and
                                // resp[4] = 0x01 give 200 + 256 = 456.
                                int contentLen = ((resp[3]
                                        & 0x00000000000000FF))
                                        + ((resp[4]
                                        & 0x00000000000000FF) << 8);

                                // The payload starts at byte 5; with contentLen 10 the reply must
                                // be at least 15 bytes long, or parsing is skipped and the code
                                // stays -1.
                                if (contentLen <= resp.length - 5) {
                                    byte[] content = new byte[contentLen];
                                    System.arraycopy(resp,
                                            5,
                                            content,
                                            0,
                                            content.length);
                                    processCode = nowSendCommand.parse80BytesArray(content.length, content);
                                }
                            } else if (resp[2] == CommandConstant.ACTION_SET_RESPONSE) {//设置
                                // A set reply must have exactly ACTION_SET_RESPONSE_LEN bytes, and
                                // its result byte is read from index 6.
                                if (resp.length == CommandConstant.ACTION_SET_RESPONSE_LEN) {
                                    processCode = nowSendCommand.parse81BytesArray(resp[6]);
                                }
                            }

                        }
                    }
                }

                // Code 3 means more packets are expected: the timer is left running and sendOrWait
                // extends its patience while isNowReceving is true.
                if (processCode == 3) {//成功中间状态，等待下一个包
                    isNowReceving = true;
                } else {
                    isNowReceving = false;
                    // 停止计时器
                    if (processCode == 6) {
                        // Code 6 stops the timer, replaces the head with index sub-commands, and
                        // sends the new head, which restarts the timer.
                        packRecevieHelper.finishTimer();

                        sendIndexsCommand();
                        sendCommandToBluetooth("RESULTCODE_INDEXS_COMMAND");
                    } else if (processCode == 4) {
                        packRecevieHelper.finishTimer();
                        // Code 4 keeps the same head and resends it under a new timer.
                        sendCommandToBluetooth("RESULTCODE_RE_SEND");
                    } else {
                        // 0 reports success with the reply bytes; -2, -1, 1 and 2 fail and clear
                        // the deque; any other code pops the head without calling it back.
                        commandCallBack(processCode, resp);
                    }
                }
            }
        }
    }

    /**
     * 接收指令回调
     *
     * @param errorCode 错误码
     * @param contents  回调内容
     */
    private void commandCallBack(int errorCode, byte[] contents) {
        // Removes the head command on every call, whatever the code. A failure code clears all
        // remaining commands, and only the removed head is called back.
        if (commandBlockingDeque.size() > 0) {
            BaseCommand baseCommand = commandBlockingDeque.removeFirst();
            if (baseCommand != null) {
                switch (errorCode) {
                    case 0:
                        BluetoothLogger.d(TAG, "success,callback!!!");
                        baseCommand.setRespContent(contents);
                        baseCommand.onSuccess();
                        break;

                    case -2:
                    case -1:
                    case 1:
                    case 2:
                        BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + errorCode);
                        commandBlockingDeque.clear();
                        baseCommand.onFail();
                        break;
                }
            }
        }

        // When nothing remains queued, the receive helper is reset for the next exchange.
        if (commandBlockingDeque.size() == 0) {
            sendCommandInit();
        }
    }

    /**
     * 接收指令回调
     */
    private void commandCallBack(BaseCommand baseCommand, int errorCode) {
        // For commands that never entered the deque: neither the deque nor the receive helper is
        // changed. Codes outside the switch cases produce no callback.
        if (baseCommand != null) {
            switch (errorCode) {
                case 0:
                    BluetoothLogger.d(TAG, "success,callback!!!");
                    baseCommand.onSuccess();
                    break;

                case -2:
                case -1:
                case 1:
                case 2:
                    BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + errorCode);
                    baseCommand.onFail();
                    break;
            }
        }
    }

    /**
     * 发送指令初始化
     */
    private void sendCommandInit() {
        packRecevieHelper.recevieInit();
    }

    /**
     * 发送需要重发的子指令
     */
    private void sendIndexsCommand() {
        // Called only after a reply matched a non-empty deque, so getFirst has a head to return.
        BaseCommand nowCommand = commandBlockingDeque.getFirst();
        if (GlobalDataManager.getInstance().getIndexsResendCommand().size() > 0) {
            // Only an index-data head is expanded; any other head type is left as it is and is
            // simply resent by the caller.
            if (nowCommand.getType() == CommandConstant.COMMANDCODE_GET_INDEX_DATA_TYPE) {
                BaseCommand commandBase = commandBlockingDeque.removeFirst();

                // Each index becomes its own command with the parent's callback and command code.
                // addFirst reverses the order: indexes [3, 7, 9] end up at the front as 9, 7, 3.
                for (Integer index : GlobalDataManager.getInstance().getIndexsResendCommand()) {
                    BaseIndexCommand nowIndexCommand = new BaseIndexCommand(
                            commandBase.getResultCallback(),
                            commandBase.getCommandCode(),
                            2,
                            index,
                            0);
                    commandBlockingDeque.addFirst(nowIndexCommand);
                }
            }

        } else {
            // With no indexes to resend, the head fails with -1 and the deque is cleared, so the
            // send that follows finds it empty.
            commandCallBack(-1, null);
        }
    }

    /**
     * 是否可以发送指令
     *
     * @return true: 可以，false: 不可以
     */
    private boolean isEnableCmd() {
        boolean result = false;
        // This is false whenever the service is not bound.
        if (mService != null) {
            result = mService.isEnableCmd();
        }
        return result;
    }

    /**
     * 发送指令到手环
     *
     * @param tag 日志TAG
     */
    private void sendCommandToBluetooth(String tag) {
        // Sending happens only in STATE_CONNECTED. Any other state rebinds the service and
        // keeps the queue for the next ready broadcast.
        if (mService != null && mService.getConnectionState() == BluetoothService.STATE_CONNECTED) {
            if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
                BaseCommand nowCommand = commandBlockingDeque.getFirst();
                if (nowCommand != null && packRecevieHelper != null) {
                    try {
                        // The receive helper is reset before each send, including resends of the
                        // same head.
                        sendCommandInit();

                        //1,清理掉上次的 nowSendCommand
                        nowSendCommand = null;
                        // nowSendCommand must be set before sending, because incoming replies and
                        // sendCheck match against it by sign.
                        nowSendCommand = nowCommand;
                        // 启动计时器
                        packRecevieHelper.startTimer();
                        BluetoothLogger.d(TAG, tag + ",sending command=" + BaseUtil.bytesToHexString(nowSendCommand.buildCommand()));
                        // The timer is already running, so if no reply finishes in time, onTimeOut
                        // fails this head with -2.
                        CommandSendHelper.getInstance().sendCommand(nowCommand);
                    } catch (Exception e) {
                        // Stops the response timer and removes the failed head, so it is not failed again.
                        packRecevieHelper.finishTimer();
                        commandCallBack(1, null);
                    }
                } else {
                    // A null head or missing helper fails the head without removing it; a null
                    // command passes through the null check and nothing is called.
                    commandCallBack(nowCommand, 1);
                }
            } else {
                BluetoothLogger.d(TAG, "empty command queue");
            }
        } else {
            BluetoothLogger.d(TAG, "mService.getConnectionState() STATE_DISCONNECTED");
            reInit(false);
        }
    }

    /**
     * 发送指令到蓝牙通道
     *
     * @param content 控制指令
     */
    public void sendByteContentToDevice(byte[] content) {
        // Sends raw bytes outside the queue: no timer is started, no sign is matched and no
        // callback is made.
        CommandSendHelper.getInstance().sendByeContent(content);
    }

    /**
     * 重新初始化蓝牙服务
     * @param isInit 是否重新进行蓝牙数据队列的初始化
     */
    private void reInit(boolean isInit) {
        // Passing true also resets the receive helper after the rebind.
        BluetoothLogger.d(TAG, "mService  reInit");
        redoRegiresterService();
        if (isInit)
            sendCommandInit();
    }

    /**
     * 比较两条指令是否一样
     *
     * @param commandT 旧命令
     * @param commandN 新命令
     * @return true:一样，false:不一样
     */
    private boolean compareCommandSign(BaseCommand commandT, BaseCommand commandN) {
        boolean isSame = false;
        if (commandT != null && commandN != null) {
            String signT = commandT.getCommandSign();
            String signN = commandN.getCommandSign();
            // A null or empty sign never matches, so two unsigned commands are never treated as
            // duplicates.
            if (signT != null && !"".equals(signT) && signN != null && !"".equals(signN) && signT.equals(signN))
                isSame = true;
        }
        return isSame;
    }

    /**
     * 停止扫描蓝牙设备
     */
    public void cancelDiscovery() {
        if (mService != null) {
            mService.cancelDiscovery();
        }
    }

    /**
     * 开始扫描蓝牙设备
     */
    public void startDiscovery() {
        // Drops the current connection and resets the retry counter before starting a new scan;
        // without a bound service only an error log is written and scan listeners hear nothing.
        if (mService != null) {
            disConnectDevice(false);
            gttConnectCount = 0;
            mService.cancelDiscovery();
            mService.startDiscovery();
        } else {
            Log.e("H_TAG", "服务未注册，不进行搜索 ");
        }
    }

    /**
     * 解绑蓝牙设备
     *
     * @param macAddress 蓝牙的MAC地址
     */
    public void unPairDevice(String macAddress) {
        if (mService != null) {
            mService.unPairDevice(macAddress);
        }
    }

    /**
     * 断开蓝牙设备
     *
     * @param isReConnect 是否需要重新连接
     */
    public void disConnectDevice(boolean isReConnect) {
        // false pins the counter at the limit, so the resulting disconnect broadcast fails pending
        // commands and reports state 2 instead of reconnecting; true keeps the counter, so a
        // reconnect is attempted.
        if (mService != null) {
            if (!isReConnect)
                gttConnectCount = TOTAL_CONNECT_TIMES;
            mService.disconnect();
        }
    }

    /**
     * 连接蓝牙地址
     *
     * @param address 蓝牙MAC地址
     * @return true: 正在连接，false：未有效连接
     */
    private boolean connectAddress(String address) {
        // Returns false when the service is not bound; callers treat that as no connection
        // started.
        if (mService != null) {
            return mService.connect(address);
        }
        return false;
    }

    /**
     * 连接设备
     *
     * @param address MAC 地址
     * @return true: 正在连接，false：未有效连接
     */
    public boolean connectDevice(String address) {
        // The address is stored first, so that if the service is not bound yet onServiceConnected
        // can use it, as long as no default MAC is stored.
        mMacAddress = address;
        Log.w("H_TAG", "准备连接到以下地址: "+address);
        return connectAddress(mMacAddress);
    }

    /**
     * 创建绑定器
     *
     * @param device 蓝牙设备
     * @return
     */
    public boolean createBound(BluetoothDevice device) {
        // Passes false to the service's pairing call; without a bound service it returns false.
        if (mService != null) {
            return mService.makeBlePair(device, false);
        }
        return false;
    }

    /**
     * 设置绑定广播回调
     *
     * @param receiverListener
     */
    public void setBluetoothManagerBoundReceiverListener(BluetoothManagerBoundReceiverListener receiverListener) {
        this.bluetoothManagerBoundReceiverListener = receiverListener;
    }

    /**
     * 注销蓝牙服务
     */
    private void unregisterService() {
        // The service is disconnected and closed first, then the receiver and binding are
        // released, and finally the service is stopped and the reference dropped.
        if (mService != null) {
            mService.disconnect();
            mService.close();
        }
        // The receiver is unregistered and the service unbound whenever a binding was made, even
        // before the service has connected.
        if (mIsBindService) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattReceiver);
            mContext.unbindService(mServiceConnection);
        }
        mIsBindService = false;
        // A later rebind starts with the full number of reconnect attempts.
        gttConnectCount = 0;
        // mService is set to null here because unbindService does not trigger
        // onServiceDisconnected.
        if (mService != null) {
            mService.stopSelf();
            mService = null;
        }
    }

    /**
     * 清空当前队列中的无用指令
     */
    public void clearCommandBlockingDeque() {
        if (commandBlockingDeque != null) {
            commandBlockingDeque.clear();
        }
    }

    /**
     * 重新注册蓝牙服务
     */
    public void redoRegiresterService() {
        // The rebind only happens if isBluetoothEnable is true; otherwise the manager stays
        // unbound.
        unregisterService();
        registerService();
    }

    /**
     * 清理不用的 MAC 地址
     */
    public void clearMMacAddress() {
        // The empty string is treated the same as null in onServiceConnected, so no pending
        // address is used.
        mMacAddress = "";
    }

    public void clearBluetoothManagerDeviceConnectListeners() {
        if (bluetoothManagerDeviceConnectListeners != null) {
            bluetoothManagerDeviceConnectListeners.clear();
        }
    }

    /**
     * 删除一个蓝牙设备连接状态的监听器
     *
     * @param listener 监听器对象
     */
    public void removeBluetoothManagerDeviceConnectListeners(
            BluetoothManagerDeviceConnectListener listener) {
        // A null listener is ignored, and removing a listener that is not registered only logs the
        // size.
        if (bluetoothManagerDeviceConnectListeners != null && listener != null) {
            if (bluetoothManagerDeviceConnectListeners.contains(listener))
                bluetoothManagerDeviceConnectListeners.remove(listener);
            BluetoothLogger.d(TAG, "bluetoothManagerDeviceConnectListeners.size="
                    + bluetoothManagerDeviceConnectListeners.size());
        }
    }

    /**
     * 添加一个蓝牙设备连接状态的监听器
     *
     * @param listener 监听器对象
     */
    public void addBluetoothManagerDeviceConnectListener(
            BluetoothManagerDeviceConnectListener listener) {
        // Duplicates are rejected, so each listener is called at most once per event.
        if (bluetoothManagerDeviceConnectListeners != null && listener != null) {
            if (!bluetoothManagerDeviceConnectListeners.contains(listener))
                bluetoothManagerDeviceConnectListeners.add(listener);

            BluetoothLogger.d(TAG, "bluetoothManagerDeviceConnectListeners.size="
                    + bluetoothManagerDeviceConnectListeners.size());
        }
    }

    /**
     * 清理所有蓝牙设备扫描监听器
     */
    public void clearBluetoothManagerScanListeners() {
        if (bluetoothManagerScanListeners != null) {
            bluetoothManagerScanListeners.clear();
        }
    }

    /**
     * 删除一个蓝牙设备扫描监听器
     *
     * @param listener 监听器对象
     */
    public void removeBluetoothManagerScanListeners(
            BluetoothManagerScanListener listener) {
        if (bluetoothManagerScanListeners != null && listener != null) {
            if (bluetoothManagerScanListeners.contains(listener))
                bluetoothManagerScanListeners.remove(listener);
            BluetoothLogger.d(TAG, "bluetoothManagerScanListeners.size=" + bluetoothManagerScanListeners.size());
        }
    }

    /**
     * 添加一个蓝牙设备扫描监听器
     *
     * @param listener 监听器对象
     */
    public void addBluetoothManagerScanListeners(BluetoothManagerScanListener listener) {
        if (bluetoothManagerScanListeners != null && listener != null) {
            if (!bluetoothManagerScanListeners.contains(listener))
                bluetoothManagerScanListeners.add(listener);
            BluetoothLogger.d(TAG, "bluetoothManagerScanListeners.size=" + bluetoothManagerScanListeners.size());
        }
    }

    /**
     * 获取当前蓝牙手机设备是否已开启
     *
     * @return
     */
    public static boolean isBluetoothEnable() {
        // Returns true when the application context has been set and the system reports an
        // adapter; whether the adapter is switched on is not checked.
        boolean result = false;
        if (BluetoothApplicationContext.getInstance().getAppContext() == null) {
            BluetoothLogger.d("BluetoothConnectCheckService", "必须要在Application中创建BluetoothApplicationContext的init()方法");
        } else {
            BluetoothManager mBluetoothManager = (BluetoothManager) BluetoothApplicationContext.getInstance().getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null && mBluetoothManager.getAdapter() != null) {
                result = true;
            }
        }
        return result;

    }

    /**
     * 判断设备是否正在连接
     *
     * @return false:未连接，true:连接中
     */
    public boolean isDeviceConnected() {
        // True only when the service is bound, its class is found running, and the service reports
        // a connection; otherwise false.
        boolean isConnect = false;
        if (mService != null && BluetoothApplicationContext.getInstance().getAppContext() != null) {
            boolean isRunning = CommonUtil.isServiceRunning(BluetoothApplicationContext.getInstance().getAppContext(), BluetoothService.class.getName());
            if (isRunning) {
                isConnect = mService.isDeviceConnected();
                if (isConnect) {
                    BluetoothLogger.d(TAG, "检查设备连接状态，已连接");
                } else {
                    BluetoothLogger.d(TAG, "检查设备连接状态，已断开连接");
                }
            }
        }
        return isConnect;
    }

    /**
     * Picks the device address, or the stored default MAC when none is given, removes the bond of
     * the matching paired device, clears cached device values, disconnects without retry, and then
     * destroys this manager. After this getInstance creates a new instance.
     */
    public void doUnbindDevice(BluetoothDevice device) {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final Set<BluetoothDevice> pairedDevices = mBluetoothManager.getAdapter().getBondedDevices();
        BluetoothDevice deviceUnbind = null;
        // 本地存储有设备信息
        String macAddress = BluetoothConfig.getDefaultMac(mContext);
        // 如果需要移除的设备信息不为空，则取回待移除的设备信息
        if (device != null && !TextUtils.isEmpty(device.getAddress())) {
            macAddress = device.getAddress();
        }
        // Only a device in the adapter's bonded set is unpaired; the local reset and teardown run
        // even when none matches.
        for (BluetoothDevice _device : pairedDevices) {
            if (macAddress.equals(_device.getAddress())) {
                deviceUnbind = _device;
                break;
            }
        }
        if (deviceUnbind != null) {
            unpairDevice(deviceUnbind);
        }
        resetLocalDeviceInfo();
        disConnectDevice(false);
        // onDestroy clears listeners, the queue and the singleton field, so callers must fetch a
        // new instance.
        onDestroy();
    }

    /**
     * Same as the BluetoothDevice variant, but takes the target address as a string.
     */
    public void doUnbindDevice(String deviceAddress) {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final Set<BluetoothDevice> pairedDevices = mBluetoothManager.getAdapter().getBondedDevices();
        BluetoothDevice deviceUnbind = null;
        // 本地存储有设备信息
        String macAddress = BluetoothConfig.getDefaultMac(mContext);
        // 如果需要移除的设备信息不为空，则取回待移除的设备信息
        if (!TextUtils.isEmpty(deviceAddress)) {
            macAddress = deviceAddress;
        }
        for (BluetoothDevice _device : pairedDevices) {
            if (macAddress.equals(_device.getAddress())) {
                deviceUnbind = _device;
                break;
            }
        }
        if (deviceUnbind != null) {
            unpairDevice(deviceUnbind);
        }
        resetLocalDeviceInfo();
        disConnectDevice(false);
        onDestroy();
    }

    /**
     * 关闭系统蓝牙
     */
    public void closeSystemBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            // This switches the phone's Bluetooth adapter off for the whole system, not just for
            // this manager.
            bluetoothAdapter.disable();
        }
    }

    /**
     * 重置设备信息
     */
    private void resetLocalDeviceInfo() {
        // Zeroes the cached battery, mode and display values, then lets GlobalVarManager tear
        // itself down.
        GlobalVarManager.getInstance().setBatteryPower(0);
        GlobalVarManager.getInstance().setSportSleepMode(0);
        GlobalVarManager.getInstance().setDeviceDisplayStep(0);
        GlobalVarManager.getInstance().setDeviceDisplayCalorie(0);
        GlobalVarManager.getInstance().setDeviceDisplaySleep(0);
        GlobalVarManager.getInstance().setDeviceDisplayDistance(0);
        GlobalVarManager.getInstance().setDeviceDisplaySport(0);
        GlobalVarManager.getInstance().setDeviceDisplayHeartRate(0);
        GlobalVarManager.getInstance().setDeviceDisplayMood(0);
        GlobalVarManager.getInstance().setDeviceDisplayTired(0);
        GlobalVarManager.getInstance().onDestory();
    }

    /**
     * 解绑
     *
     * @param device
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by name and invoked with no arguments; any failure is only
            // logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取连接设备的状态
     *
     * @return deviceConnectState 连接状态
     */
    public int getDeviceConnectState() {
        // Holds the last code passed to onConnectCallback; it starts at 2 before any event.
        return deviceConnectState;
    }

    /**
     * The sender is stopped first, so waiting loops exit before the service goes away. All
     * exceptions are swallowed, so a failing step silently skips the steps after it.
     */
    public void onDestroy() {
        try {
            BluetoothLogger.d(TAG, "mIsBindService=" + mIsBindService);

            killCommandRunnable();
            unregisterService();
            clearCommandBlockingDeque();

            gttConnectCount = 0;

            clearBluetoothManagerDeviceConnectListeners();
            clearBluetoothManagerScanListeners();
            clearMMacAddress();
            nowSendCommand = null;

            packRecevieHelper.onDestory();
            GlobalDataManager.getInstance().onDestory();
            // Clearing the singleton makes the next getInstance build and bind a fresh manager;
            // references to this instance remain usable but unbound.
            bluetoothManager = null;

            BluetoothLogger.d(TAG, "onDestroy");
        } catch (Exception e) {
        }
    }

    /**
     * BroadcastReceiver for receiving the GATT communication status
     */
    private BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        // Registered through LocalBroadcastManager with BluetoothService's filter and dispatched
        // by action string. Reply handling therefore runs here, separately from the
        // BackgroundThread sender.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("cn.selnorex.bluetooth.manage.ACTION_DATA_AVAILABLE".equals(action)) {// 变化接收
                byte[] byteArrayExtra = intent.getByteArrayExtra("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                // Each raw notification is handed to the reassembly path; a full reply may need
                // several of these broadcasts.
                handleBluetoothRecevieData(byteArrayExtra);
            } else if ("cn.selnorex.bluetooth.manage.ACTION_BLUETOOTH_PRI_NOT_GRANT".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_BLUETOOTH_PRI_NOT_GRANT...");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_FIND_DEVICE".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_FIND_DEVICE...");

                Bundle mBundle = intent.getExtras();
                BluetoothScanDevice mDevice = (BluetoothScanDevice) mBundle.get("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                // 回调接口连接发现的蓝牙设备
                for (BluetoothManagerScanListener mBluetoothManagerScanListener : bluetoothManagerScanListeners) {
                    // Every registered scan listener receives each device that is found.
                    mBluetoothManagerScanListener.onDeviceFound(mDevice);
                }
            } else if (("cn.selnorex.bluetooth.manage.ACTION_NOT_FIND_DEVICE".equals(action))) {
                BluetoothLogger.d(TAG, "ACTION_FIND_END_DEVICE...");

                for (BluetoothManagerScanListener mBluetoothManagerScanListener : bluetoothManagerScanListeners) {
                    mBluetoothManagerScanListener.onDeviceScanEnd();
                }
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED...");

                Bundle mBundle = intent.getExtras();
                BluetoothDevice mDevice = (BluetoothDevice) mBundle.get("cn.selnorex.bluetooth.manage.EXTRA_DATA");

                // Services discovered is reported as connected (1), but sending waits for the
                // ready broadcast below.
                onConnectCallback(1, mDevice);
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_GET_READY_TO_SEND".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_GATT_GET_READY_TO_SEND...");

                Bundle mBundle = intent.getExtras();
                BluetoothDevice mDevice = (BluetoothDevice) mBundle.get("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                // Listeners hear state 3 first, then any command that was already queued is sent.
                onConnectCallback(3, mDevice);

                sendCommandToBluetooth("ACTION_GATT_GET_READY_TO_SEND");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_HEART_DATA_AVAILABLE".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_HEART_DATA_AVAILABLE...");

            } else if ("cn.selnorex.bluetooth.manage.ACTION_BLOOD_OXYGEN_DATA_AVAILABLE".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_BLOOD_OXYGEN_DATA_AVAILABLE...");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_CONNECTED".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_GATT_CONNECTED...");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_TIMEOUT".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_GATT_SERVICES_TIMEOUT...");
                // A GATT timeout is handled like a disconnect, and the current retry counter is
                // kept.
                doReconnectDevice(false);
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_DISCONNECTED".equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_GATT_DISCONNECTED...");

                doReconnectDevice(false);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_BOND_STATE_CHANGED...");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                handleBound(device);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothLogger.d(TAG, "ACTION_PAIRING_REQUEST...");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                handleBound(device);
            }
        }
    };

    /**
     * ExecCmdRunable发送指令的线程
     *
     */
    class ExecCmdRunable implements Runnable {

        /**
         * Commands are stored under keys 0 to n-1 in list order, so get(i) in run reads them by
         * position.
         */
        SparseArray<BaseCommand> sendCommands = new SparseArray<>();

        public ExecCmdRunable(BaseCommand commandBase) {
            if (sendCommands != null) {
                sendCommands.clear();
            } else {
                sendCommands = new SparseArray<BaseCommand>();
            }
            sendCommands.append(0, commandBase);
        }

        public ExecCmdRunable(List<BaseCommand> commandList) {

            if (sendCommands != null) {
                sendCommands.clear();
            } else {
                sendCommands = new SparseArray<BaseCommand>();
            }

            // The list is copied when the runnable is built, so later changes to the caller's list
            // do not affect what gets sent.
            for (int i = 0; i < commandList.size(); i++) {
                sendCommands.append(i, commandList.get(i));
            }
        }

        @Override
        public void run() {
            if (sendCommands != null && sendCommands.size() > 0) {
                for (int i = 0; i < sendCommands.size(); i++) {
                    // sendOrWait returns once a command is sent or given up, not when its reply
                    // comes in; the next command then waits for the deque to empty, so the
                    // commands go out one at a time in list order.
                    sendOrWait(sendCommands.get(i));
                }
            }
        }
    }

}
