/*
 * A generic holder filled through setters. isOk checks only that code is zero, so data may still
 * be null.
 */
package com.cs.verificationcode2.model;

/**
 * Status, message and payload of one reply. Code 0 means success.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * True only for code 0; every other code, including negative ones, is a failure.
     */
    public boolean isOk() {
        return code == 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
