/*
 * Immutable pair of an integer code and a message that is handed to failure callbacks, as
 * CSMasterGotUserNewTask does with onFailed; both values are fixed in the constructor.
 */
package com.cs.master.entity;

/**
 * A failed SDK call: -100000 network or parse error, -100204 refused by the server (its msg),
 * -100101 login cancelled, -100103 login failed, -1000103 session ended (account switched/logged out).
 */
public class CSMasterErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    /**
     * Nothing is checked here, so errorMsg may be any text the caller passes, null included.
     */
    public CSMasterErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "CSMasterErrorInfo{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
