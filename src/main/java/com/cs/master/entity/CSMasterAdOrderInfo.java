/*
 * A plain mutable holder of thirteen String fields, all null until set, each with a getter and a
 * setter, and a toString that prints every field. The field and accessor names keep their
 * snake_case spellings, underscores included. money is held as text rather than as a number.
 */
package com.cs.master.entity;

/**
 * A rewarded-ad order as the game describes it, for onGotOrderInfoOfAdPay / onGot9377AdPayOrder.
 */
public class CSMasterAdOrderInfo {
    private String username;
    private String user_id;
    private String game_id;
    private String extra_info;
    private String channel_code;
    /**
     * These two fields start with an underscore, and so do their accessors, such as get_server_id
     * and set_server_name.
     */
    private String _server_id;
    private String _server_name;
    private String role_id;
    private String role_name;
    private String ad_channel;
    /**
     * Kept as a String, so no number format is checked here.
     */
    private String money;
    /**
     * productId is the only camelCase field.
     */
    private String productId;
    private String access_token;

    /**
     * Each getter returns the field as stored, and each setter replaces it without checks, so
     * empty or null values pass straight through.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String get_server_id() {
        return _server_id;
    }

    public void set_server_id(String _server_id) {
        this._server_id = _server_id;
    }

    public String get_server_name() {
        return _server_name;
    }

    public void set_server_name(String _server_name) {
        this._server_name = _server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getAd_channel() {
        return ad_channel;
    }

    public void setAd_channel(String ad_channel) {
        this.ad_channel = ad_channel;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a field that is null prints as the word null.
        return "CSMasterAdOrderInfo{username=" + username + ", user_id=" + user_id + ", game_id=" + game_id + ", extra_info=" + extra_info + ", channel_code=" + channel_code + ", _server_id=" + _server_id + ", _server_name=" + _server_name + ", role_id=" + role_id + ", role_name=" + role_name + ", ad_channel=" + ad_channel + ", money=" + money + ", productId=" + productId + ", access_token=" + access_token + "}";
    }
}
