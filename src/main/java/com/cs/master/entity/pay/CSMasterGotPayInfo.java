/*
 * Mutable holder for a pay order. Values are kept as Strings and mix camelCase names (orderId)
 * with snake_case ones (sdk_order_id, notify_url, order_token). Unset fields read null.
 */
package com.cs.master.entity.pay;

/**
 * A pay order created by the CS server (CSMasterGotPayOrderTask / CSMasterGotPayOrderNewTask).
 */
public class CSMasterGotPayInfo {
    /**
     * orderId and sdk_order_id are separate fields, and setting one never fills the other.
     */
    private String orderId;
    /**
     * amount and coin are text, so convert them before comparing or summing them, and expect null
     * when they were never set.
     */
    private String amount;
    private String ext;
    private String extra;
    private String sdk_order_id;
    private String coin;
    private String notify_url;
    private String order_token;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSdk_order_id() {
        return sdk_order_id;
    }

    public void setSdk_order_id(String sdk_order_id) {
        this.sdk_order_id = sdk_order_id;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOrder_token() {
        return order_token;
    }

    public void setOrder_token(String order_token) {
        this.order_token = order_token;
    }

    @Override
    public String toString() {
        // Includes order_token and notify_url in full, so logging this object exposes both.
        return "CSMasterGotPayInfo{orderId=" + orderId + ", amount=" + amount + ", ext=" + ext + ", extra=" + extra + ", sdk_order_id=" + sdk_order_id + ", coin=" + coin + ", notify_url=" + notify_url + ", order_token=" + order_token + "}";
    }
}
