/*
 * Details of the paying role, exposed through getters only; values are written through the nested
 * Builder, which sets fields directly on one instance. CSMasterPayChannel.build reads userName,
 * roleId, roleName and gameLevel from it, and does not read vipLevel, zoneId, zoneName or balance
 * there.
 */
package com.cs.master.entity.user;

/**
 * The role that pays, as the game gives it with CSMasterCpPayInfo.
 */
public class CSMasterCpUserInfo {
    private String roleName;
    private String roleId;
    private String userName;
    private String gameLevel;
    private String vipLevel;
    /**
     * This zoneId is separate from CSMasterCpPayInfo.zoneId; the order request takes its zone from
     * the pay info, not from this field.
     */
    private String zoneId;
    private String zoneName;
    private String balance;

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "CSMasterCpUserInfo{roleName=" + roleName + ", roleId=" + roleId + ", userName=" + userName + ", gameLevel=" + gameLevel + ", vipLevel=" + vipLevel + ", zoneId=" + zoneId + ", zoneName=" + zoneName + ", balance=" + balance + "}";
    }

    /**
     * Fills one instance created along with the builder. build returns that same object rather
     * than a copy, so setters called after build still change the returned info, and calling build
     * twice gives the same instance.
     */
    public static class Builder {
        private final CSMasterCpUserInfo info = new CSMasterCpUserInfo();

        public Builder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setUserName(String userName) {
            info.userName = userName;
            return this;
        }

        public Builder setGameLevel(String gameLevel) {
            info.gameLevel = gameLevel;
            return this;
        }

        public Builder setVipLevel(String vipLevel) {
            info.vipLevel = vipLevel;
            return this;
        }

        public Builder setZoneId(String zoneId) {
            info.zoneId = zoneId;
            return this;
        }

        public Builder setZoneName(String zoneName) {
            info.zoneName = zoneName;
            return this;
        }

        public Builder setBalance(String balance) {
            info.balance = balance;
            return this;
        }

        /**
         * No field is required, and anything never set reads null in the result.
         */
        public CSMasterCpUserInfo build() {
            return info;
        }
    }
}
