/*
 * Step codes for receiving a reply that spans several frames, from error (-1) through init, start
 * and in progress to end; BaseResp.step holds one of them.
 */
package com.selnorex.bluetooth.protocol;

/**
 * 分包接收步骤
 */
public class PackageConstant {
    public static final int RECEVIE_ERROT = -1;
    public static final int RECEVIE_INIT = 0;
    public static final int RECEVIE_START = 1;
    public static final int RECEVIE_ING = 2;
    public static final int RECEVIE_END = 3;
}
