/*
 * Contract for commands that the device starts: build the outgoing frame, give the success and
 * failure replies, and match received content.
 */
package com.selnorex.bluetooth.protocol.command.base;

/**
 * 设备主动发起的指令
 */
public interface DeviceSendCommand {
    byte[] buildSendCommand();

    byte[] respSuccessed();

    byte[] respFailed();

    boolean compareContent(byte[] content);
}
