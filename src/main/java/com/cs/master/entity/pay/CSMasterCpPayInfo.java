/*
 * Mutable bean that the game fills with one purchase request. CSMasterPayChannel.build reads the
 * amount, productId, productName, zoneId, zoneName, extraData and the nested cpUserInfo to form
 * the order parameters; that build reads none of the other fields. Any field whose setter was
 * never called passes into the request map as null.
 */
package com.cs.master.entity.pay;

import com.cs.master.entity.user.CSMasterCpUserInfo;

/**
 * What the game wants to buy: product, amount, server and the buying role (cpUserInfo).
 */
public class CSMasterCpPayInfo {
    /**
     * Must be set before CSMasterPayChannel.build runs, because build calls getUserName and the
     * role getters on it without a null check, so a missing user throws NullPointerException.
     */
    private CSMasterCpUserInfo cpUserInfo;
    private String developerUrl;
    /**
     * Kept as a String and sent as it stands under the "amount" key; no numeric parsing or
     * validation happens in this class.
     */
    private String amount;
    /**
     * ratio and count are primitives, so they read 0 when never set, while the String fields read
     * null.
     */
    private int ratio;
    private String productName;
    private String productId;
    private String appName;
    /**
     * zoneId goes out as "_server" and zoneName as "_server_name" in the order request built by
     * CSMasterPayChannel.
     */
    private String zoneId;
    private String zoneName;
    private String terminalId;
    private String extraData;
    private String productNameNoCount;
    private int count;

    public CSMasterCpUserInfo getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpUserInfo(CSMasterCpUserInfo cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public String getDeveloperUrl() {
        return developerUrl;
    }

    public void setDeveloperUrl(String developerUrl) {
        this.developerUrl = developerUrl;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getProductNameNoCount() {
        return productNameNoCount;
    }

    public void setProductNameNoCount(String productNameNoCount) {
        this.productNameNoCount = productNameNoCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "CSMasterCpPayInfo{cpUserInfo=" + cpUserInfo + ", developerUrl=" + developerUrl + ", amount=" + amount + ", ratio=" + ratio + ", productName=" + productName + ", productId=" + productId + ", appName=" + appName + ", zoneId=" + zoneId + ", zoneName=" + zoneName + ", terminalId=" + terminalId + ", extraData=" + extraData + ", productNameNoCount=" + productNameNoCount + ", count=" + count + "}";
    }
}
