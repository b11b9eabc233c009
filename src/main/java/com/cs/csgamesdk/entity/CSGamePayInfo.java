/*
 * Mutable holder for one pay order that the caller fills before handing it to the pay page. All
 * fields are plain strings with no validation. The one exception is extra_info, which never holds
 * null.
 */
package com.cs.csgamesdk.entity;

/**
 * A pay order for the pay page: the user, the amount (yuan), the game, the server, the role and
 * extra_info (handed to the page as is; "" when none).
 */
public class CSGamePayInfo {
    private String userId;
    private String userName;
    /**
     * Kept as text and never parsed here, so "6" and "6.00" both pass through exactly as given.
     */
    private String total_fee;
    private String gameID;
    private String server;
    private String server_name;
    /**
     * Starts as "" so an order that never sets it still hands the page an empty string.
     */
    private String extra_info = "";
    private String roleName;
    private String roleId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        // Null becomes "", so getExtra_info never returns null; every other setter stores null as
        // given.
        this.extra_info = extra_info == null ? "" : extra_info;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
