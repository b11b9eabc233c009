/*
 * Generic wrapper for the platform's {code, msg, data} answer; the caller picks T to match what
 * data holds.
 */
package com.cs.csgamesdk.http.bean;

/**
 * The platform's answer: {code, msg, data} with data of type T.
 */
public class ResponseRootBeanT<T> {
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, so the output is only as readable as T's.
        return "ResponseRootBeanT{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
