/*
 * Doubles as a map: the inherited HashMap entries hold the key/value settings, while the three
 * extra fields carry status and metadata that are never map entries.
 */
package com.cs.master.entity;

import java.util.HashMap;

/**
 * assets/sdk.properties as loaded by ConfigUtil.loadConfig: the channel keys (decrypted) as map
 * entries, plus the game name and debug flag. errorCode 1 means the file is missing.
 */
public class CSMasterSDKConfigInfo extends HashMap<String, String> {
    /**
     * Starts at 0, which is the value left when setErrorCode is never called.
     */
    private int errorCode;
    private String gameName;
    private boolean proDebug;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isProDebug() {
        return proDebug;
    }

    public void setProDebug(boolean proDebug) {
        this.proDebug = proDebug;
    }
}
