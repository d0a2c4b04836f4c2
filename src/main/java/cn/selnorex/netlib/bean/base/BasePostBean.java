/*
 * Base type for request objects; subclasses add their own fields and inherit one optional map of
 * extra string parameters.
 */
package cn.selnorex.netlib.bean.base;

import java.util.Map;

/**
 * 所有请求的基类，extendParams 为可选的附加参数
 */
public class BasePostBean {
    Map<String, String> extendParams;

    protected BasePostBean() {
    }

    /**
     * Keeps the caller's map reference rather than a copy; leaving it unset keeps the field null.
     */
    public void setExtendParams(Map<String, String> extendParams) {
        this.extendParams = extendParams;
    }
}
