/*
 * Reassembles framed responses that arrive as BLE notification packets, and tracks a 30-second
 * no-response timeout. A frame begins with FLAG_START, ends with FLAG_END and carries its content
 * length little-endian in bytes 3 and 4, so a complete frame is that length plus 6 bytes.
 * handlePack appends each packet to a 1024-byte buffer and uses the first byte, the last byte and
 * isBigPackage to decide whether a frame is starting, continuing or finished. It returns a
 * BaseResp holding the step and, on completion, the whole frame. startTimer posts the timeout on
 * the main handler, recevieInit clears the buffer and cancels it, and onTimeOut fires only if the
 * step at expiry is not RECEVIE_END.
 */
package com.selnorex.bluetooth.protocol;

import android.os.Looper;
import android.util.Log;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.protocol.command.base.BaseResp;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * 接收分包处理类
 */
public class PackRecevieHelper {
    private static final String TAG = PackRecevieHelper.class.getSimpleName();
    private static final int TIMEOUT = 30 * 1000;//指令无响应超时 30 s

    private static volatile PackRecevieHelper packRecevieHelper;
    /**
     * Bytes buffered so far, and also the offset the next packet is copied to; it returns to 0
     * only in recevieInit.
     */
    private int nowIndex = 0;//当前收到的内容数据长度
    private byte[] recevieBuffer;//暂存收到的buffer
    private int nowStep;//当前接收步骤
    /**
     * True once a partial frame is buffered; it selects the continuation branches in handlePack,
     * which ignore the first byte.
     */
    private boolean isBigPackage = false;
    private PackRecevieListener packRecevieListener;//接收线程接口

    /**
     * True while no timeout is posted; finishTimer uses it to skip removing callbacks.
     */
    private boolean stopTimerFlag = true;//定时器关闭标志

    /**
     * Field initializers, including timeoutRunnable and stopTimerFlag, run first, so the
     * finishTimer call inside recevieInit finds no timer and only logs.
     */
    public PackRecevieHelper() {
        recevieInit();
    }


    /**
     * 单例
     *
     * @return
     */
    public static PackRecevieHelper getInstance() {
        if (packRecevieHelper == null) {
            synchronized (PackRecevieHelper.class) {
                if (packRecevieHelper == null) {
                    packRecevieHelper = new PackRecevieHelper();
                }
            }
        }
        return packRecevieHelper;
    }


    /**
     * 处理数据分包
     *
     * @param sendContent 数据包
     */
    public synchronized BaseResp handlePack(byte[] sendContent) {

        // Starts as an error. A packet that neither begins a frame nor continues a buffered one
        // keeps this value and is not stored.
        int step = PackageConstant.RECEVIE_ERROT;
        BaseResp baseResp = new BaseResp();
        // fitsInBuffer checks the room left: with 1010 bytes buffered, a 20-byte packet exceeds
        // the 14 remaining, so the whole assembly is dropped in the overflow branch below.
        if (sendContent != null && sendContent.length > 0 && fitsInBuffer(sendContent)) {
            BluetoothLogger.d(TAG, "--->handlePack(): content=" + BaseUtil.bytesToHexString(sendContent));
            // RECEVIE_INIT is always replaced by a branch below: a start byte matches the first
            // two branches when idle and the last two while a frame is in progress.
            if (sendContent[0] == CommandConstant.FLAG_START) {
                step = PackageConstant.RECEVIE_INIT;
            }
            if (sendContent[0] == CommandConstant.FLAG_START && sendContent[sendContent.length - 1] == CommandConstant.FLAG_END && isBigPackage == false) {//一次性收完的数据

                int len = 0;//包内容长度 = 总包长-头部（2） - 标志位（2） - 效验位（1） - 尾部（1）

                // A packet shorter than 5 bytes keeps len at 0, which can never equal length minus
                // 6, so it is buffered and waits.
                if (sendContent.length >= 5) {
                    //处理为无符号类型
                    int len_L = sendContent[3] & 0xff;
                    int len_H = sendContent[4] & 0xff;
                    // For example, bytes 3 and 4 of 0x0E, 0x00 give len 14, so the packet counts
                    // as a whole frame only if it is 20 bytes long.
                    len = len_L + (len_H << 8);//当前分包的实际内容长度=总包内容-头部-尾部-标志位-校验位
                }

                // Start and end bytes alone don't prove a frame is complete. A packet whose size
                // disagrees with its declared length is buffered as the start of a larger frame.
                if (sendContent.length - 6 != len) {//蓝牙收到的数据中可能含有检验码或者被拆分
                    cpContent(sendContent, true);

                    step = PackageConstant.RECEVIE_ING;

                    BluetoothLogger.d(TAG, "--->handlePack(): continue wait");
                } else {
                    //一次性收完,直接回调
                    BluetoothLogger.d(TAG, "--->handlePack(): one package");

                    cpContent(sendContent, false);

                    step = PackageConstant.RECEVIE_END;

                }

            } else if (sendContent[0] == CommandConstant.FLAG_START && sendContent[sendContent.length - 1] != CommandConstant.FLAG_END && isBigPackage == false) {//接收开始分包
                //初始化,拷贝包头
                cpContent(sendContent, true);

                step = PackageConstant.RECEVIE_START;
                BluetoothLogger.d(TAG, "--->handlePack(): recevie begin");
            } else if (sendContent[sendContent.length - 1] != CommandConstant.FLAG_END && isBigPackage == true) {//接收中间分包
                //中间分包直接拷贝内容
                cpContent(sendContent, true);

                step = PackageConstant.RECEVIE_ING;
                BluetoothLogger.d(TAG, "--->handlePack(): continue wait");
            } else if (sendContent[sendContent.length - 1] == CommandConstant.FLAG_END && isBigPackage == true) {//接收结束分包

                //接收结束直接拷贝
                cpContent(sendContent, true);

                // As for a whole packet, a trailing FLAG_END ends the frame only once the declared
                // length has arrived.
                if (nowIndex - 6 != (recevieBuffer[3] & 0xff) + ((recevieBuffer[4] & 0xff) << 8)) {
                    step = PackageConstant.RECEVIE_ING;
                    BluetoothLogger.d(TAG, "--->handlePack(): continue wait");
                } else {
                    step = PackageConstant.RECEVIE_END;
                    BluetoothLogger.d(TAG, "--->handlePack(): recevie end");
                }
            }
        } else if (sendContent != null && sendContent.length > 0) {
            step = PackageConstant.RECEVIE_ERROT;
            BluetoothLogger.d(TAG, "--->handlePack(): package exceeds receive buffer, length=" + sendContent.length);
            recevieInit();
        } else {
            step = PackageConstant.RECEVIE_ERROT;
            BluetoothLogger.d(TAG, "--->handlePack(): null wait");
        }
        // Only the nowIndex bytes in use are copied out. The reset that follows also cancels the
        // pending timeout.
        if (step == PackageConstant.RECEVIE_END) {//接收正常结束
            byte[] recevieResult = new byte[nowIndex];
            System.arraycopy(recevieBuffer, 0, recevieResult, 0, nowIndex);

            baseResp.setResp(recevieResult);

            //init 初始化
            recevieInit();
        }
        // Set after the reset, so nowStep keeps this call's step (for example RECEVIE_END) rather
        // than the error value recevieInit leaves; the timeout check reads it.
        nowStep = step;

        baseResp.setStep(step);

        return baseResp;
    }

    /**
     * Creates the buffer if it is missing before measuring the room left.
     */
    private boolean fitsInBuffer(byte[] sendContent) {
        if (recevieBuffer == null) {
            recevieInit();
        }
        return sendContent.length <= recevieBuffer.length - nowIndex;
    }

    /**
     * 拷贝内容
     *
     * @param sendContent
     * @param isBigPackage 是否为分包数据
     */
    private void cpContent(byte[] sendContent, boolean isBigPackage) {
        if (recevieBuffer == null) {
            recevieInit();
        }
        // Relies on handlePack having checked fitsInBuffer first, since arraycopy throws if the
        // packet would run past the buffer's 1024 bytes.
        System.arraycopy(sendContent, 0, recevieBuffer, nowIndex, sendContent.length);

        nowIndex += sendContent.length;

        // A complete single packet passes false, so the helper is idle for the next frame once the
        // END step resets the buffer.
        this.isBigPackage = isBigPackage;
    }

    /**
     * 设置PackRecevieListener
     *
     * @param packRecevieListener
     */
    public void setPackRecevieListener(PackRecevieListener packRecevieListener) {
        this.packRecevieListener = packRecevieListener;
    }

    /**
     * 得到当前的状态
     *
     * @return
     */
    public int getNowStep() {
        return nowStep;
    }

    /**
     * 关闭定时器
     */
    public void finishTimer() {
        // Removes the callback only when a timeout is posted and the main handler exists; with no
        // handler the flag stays false.
        if (stopTimerFlag) {
            BluetoothLogger.d(TAG, "定时器已经关闭...");
        } else {
            if (BluetoothApplicationContext.getInstance().getMainHandler() != null) {
                BluetoothLogger.d(TAG, "关闭定时器...");
                BluetoothApplicationContext.getInstance().getMainHandler().removeCallbacks(timeoutRunnable);
                stopTimerFlag = true;
            }
        }

    }


    /**
     * 启动定时器
     */
    public void startTimer() {
        // Does nothing without a main handler. Any pending timeout is cancelled first, so each
        // call restarts the full 30 seconds.
        if (BluetoothApplicationContext.getInstance().getMainHandler() != null) {
            finishTimer();

            if (BluetoothApplicationContext.getInstance().getMainHandler().getLooper() == null) {
                BluetoothLogger.d(TAG, "getLooper==null");
                BluetoothApplicationContext.getInstance().getMainHandler().getLooper();

                Looper.prepare();
            }
            BluetoothLogger.d(TAG, "启动定时器...");
            BluetoothApplicationContext.getInstance().getMainHandler().postDelayed(timeoutRunnable, TIMEOUT);
            stopTimerFlag = false;
        }
    }


    /**
     * 接收完成或者准备开始接收时  初始化
     */
    public void recevieInit() {
        // Runs on completion, on overflow and from the constructor; it drops any partial frame and
        // also cancels any pending timeout.
        recevieBuffer = null;
        nowIndex = 0;
        nowStep = PackageConstant.RECEVIE_ERROT;
        isBigPackage = false;
        recevieBuffer = new byte[1024];
        finishTimer();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main handler 30 seconds after startTimer. With no listener it does
            // nothing; if the last step was RECEVIE_END it only logs.
            if (packRecevieListener != null) {
                if (nowStep != PackageConstant.RECEVIE_END) {
                    Log.d(TAG, "接收定时器到期，接收超时");
                    packRecevieListener.onTimeOut();
                } else {
                    Log.d(TAG, "接收定时器到期,接收正常...");
                }
            }

        }
    };


    /**
     * With the listener cleared, a timeout that still fires calls nothing.
     */
    public void onDestory() {
        packRecevieListener = null;
    }

    /**
     * 接收数据监听接口
     */
    public interface PackRecevieListener {
        /**
         * 接收超时
         */
        public void onTimeOut();
    }

}
