/*
 * Result of multi-frame reception: the reassembled bytes and the step reached. A new instance has
 * resp null and step 0, which equals PackageConstant.RECEVIE_INIT.
 */
package com.selnorex.bluetooth.protocol.command.base;

/**
 * 分包接收结果: 接收步骤及完整的包
 */
public class BaseResp {
    private byte[] resp;
    private int step;

    public BaseResp() {
    }

    public byte[] getResp() {
        return resp;
    }

    public void setResp(byte[] resp) {
        this.resp = resp;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
