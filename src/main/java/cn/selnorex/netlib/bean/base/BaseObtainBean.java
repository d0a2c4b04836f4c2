/*
 * Base type for response objects, holding the server's result code and message read back through
 * getters.
 */
package cn.selnorex.netlib.bean.base;

/**
 * 所有返回的基类，code 为服务器的结果码，msg 为说明
 */
public class BaseObtainBean {
    public int code;
    public String msg;

    public BaseObtainBean() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
