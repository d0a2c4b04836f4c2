/*
 * Global event holding a type, a message and a data payload on top of the inherited code; only the
 * four-argument constructor sets them, since this class has no setters of its own.
 */
package cn.selnorex.l11.eventbus;

import cn.selnorex.l11.eventbus.base.EventBusMessage;

/**
 * 全局事件: 1000 同步, 1001 同步失败, 1002/1004/1005 刷新首页, 1003 同步成功, 1006 断开, 1007 用户ID不符
 */
public class GlobalEvent extends EventBusMessage {
    private int type;
    private String msg;
    private Object data;

    public GlobalEvent() {
    }

    /**
     * code is written to the inherited field from EventBusMessage.
     */
    public GlobalEvent(int type, int code, String msg, Object data) {
        this.type = type;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
