/*
 * Mutable holder for the verified user. Most values are text in snake_case or camelCase key style.
 * monney is a double and pay_times an int, which default to 0.0 and 0 when unset, while the String
 * fields default to null.
 */
package com.cs.master.entity.user;

/**
 * The logged-in user as verified by the CS server (filled by JsonParseUtil.parseLoginResponse).
 */
public class CSMasterGotUserInfo {
    /**
     * user_id and userName are independent, so setting one does not derive the other.
     */
    private String user_id;
    private String userName;
    private String register_time;
    /**
     * The field keeps the spelling monney, and its accessors are getMonney and setMonney to match.
     */
    private double monney;
    private int pay_times;
    private String channel;
    private String user_id_token;
    private String gameId;
    /**
     * timestamp is a String, so ordering it or checking its age needs parsing first.
     */
    private String timestamp;
    /**
     * env and company_id are stored as given, with no validation.
     */
    private String env;
    private String company_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public double getMonney() {
        return monney;
    }

    public void setMonney(double monney) {
        this.monney = monney;
    }

    public int getPay_times() {
        return pay_times;
    }

    public void setPay_times(int pay_times) {
        this.pay_times = pay_times;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUser_id_token() {
        return user_id_token;
    }

    public void setUser_id_token(String user_id_token) {
        this.user_id_token = user_id_token;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    @Override
    public String toString() {
        // Writes user_id_token and every other field in full, so logging this object exposes the
        // token.
        return "CSMasterGotUserInfo{user_id=" + user_id + ", userName=" + userName + ", register_time=" + register_time + ", monney=" + monney + ", pay_times=" + pay_times + ", channel=" + channel + ", user_id_token=" + user_id_token + ", gameId=" + gameId + ", timestamp=" + timestamp + ", env=" + env + ", company_id=" + company_id + "}";
    }
}
