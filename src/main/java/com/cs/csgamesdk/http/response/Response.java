/*
 * Minimal answer shape with only a result code and its message.
 */
package com.cs.csgamesdk.http.response;

/**
 * A plain platform answer: code (1 = done) and its message.
 */
public class Response {
    private int code;
    private String msg;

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
}
