/*
 * Mutable holder for a rewarded-ad order. The field names keep snake_case keys, and every value,
 * money included, is held as a String. Nothing here parses or validates, and unset fields read
 * null.
 */
package com.cs.master.entity.pay;

/**
 * A rewarded-ad order created by the CS server (CSMasterAdOrderTask / CSMasterGotAdOrderNewTask).
 */
public class CSMasterGotAdPayInfo {
    private String order_id;
    private String order_token;
    private String username;
    /**
     * money is text, not a number, so any arithmetic on it needs parsing first and must handle a
     * null or malformed value.
     */
    private String money;
    private String jump_ad;
    private String ad_id;
    private String qr_code;
    private String scene_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_token() {
        return order_token;
    }

    public void setOrder_token(String order_token) {
        this.order_token = order_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getJump_ad() {
        return jump_ad;
    }

    public void setJump_ad(String jump_ad) {
        this.jump_ad = jump_ad;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    @Override
    public String toString() {
        // Prints every field in full, order_token included, so logging this object writes the
        // token out.
        return "CSMasterGotAdPayInfo{order_id=" + order_id + ", order_token=" + order_token + ", username=" + username + ", money=" + money + ", jump_ad=" + jump_ad + ", ad_id=" + ad_id + ", qr_code=" + qr_code + ", scene_id=" + scene_id + "}";
    }
}
