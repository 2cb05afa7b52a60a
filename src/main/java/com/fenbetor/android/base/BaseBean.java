/*
 * Serializable result holder for a numeric return code and a message, exposed through plain
 * getters and setters.
 */
package com.fenbetor.android.base;

import java.io.Serializable;

/**
 * 接口返回结果的基础实体：返回码与返回信息
 */
public class BaseBean implements Serializable {
    /**
     * A fixed serial version keeps stored instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int returnCode;
    private String returnMsg;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }
}
