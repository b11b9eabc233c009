/*
 * Serializable value object for one remembered login, with no checks on any field. The
 * two-argument constructor sets only the name and password. The game, token, time and type stay
 * null until their setters run.
 */
package com.cs.csgamesdk.entity;

import java.io.Serializable;

/**
 * A saved login: name, password (may be empty), the game it was used in, the login token of a
 * phone login (phoneToekn), when and how (type: the login_type preference) it logged in.
 */
public class Account implements Serializable {
    private String userName;
    private String password;
    private String gameid;
    /**
     * Holds the token of a phone login; an account that logged in another way may leave it null.
     */
    private String phoneToekn;
    private String loginTime;
    private String type;

    public Account() {
    }

    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPhoneToekn() {
        return phoneToekn;
    }

    public void setPhoneToekn(String phoneToekn) {
        this.phoneToekn = phoneToekn;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Omits password and phoneToekn, so the printed text carries neither secret, e.g.
        // Account{userName=a, gameid=1, loginTime=null, type=mobile}.
        return "Account{userName=" + userName + ", gameid=" + gameid + ", loginTime=" + loginTime + ", type=" + type + "}";
    }
}
