/*
 * Generic holder for the server's response envelope, with plain getters and setters for the
 * success flag, return code, two message texts and two payloads of type T, data and entity.
 * Because it is Serializable, the T payloads must also be serializable for the object to
 * serialize.
 */
package com.fenbetor.android.model;

import java.io.Serializable;

/**
 * 接口返回的统一结构：{success, returnCode, returnMsg, message, data, entity}
 */
public class ResponseEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private int returnCode;
    private String returnMsg;
    private String message;
    private T data;
    private T entity;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
