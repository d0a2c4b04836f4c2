/*
 * Base of EventBus messages, carrying one mutable int code that is 0 until set.
 */
package cn.selnorex.l11.eventbus.base;

/**
 * EventBus 消息基类，code 区分消息类型
 */
public class EventBusMessage {
    protected int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
