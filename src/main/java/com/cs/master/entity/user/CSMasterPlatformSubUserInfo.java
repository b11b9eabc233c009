/*
 * Outside code reads this role report through getters only, and values go in through the nested
 * Builder, which writes straight into one instance. String fields sit beside primitive ints
 * (power, professionId, guildId, guildTitleId) that default to 0 and boxed Integers (roleCTime,
 * cpTimestamp) that default to null. So only for the boxed ones can an unset number be told apart
 * from zero. friendsList is stored by reference, not copied.
 */
package com.cs.master.entity.user;

import java.util.List;

/**
 * A role report the game sends with CSMasterBaseSDK.submitUserInfo.
 */
public class CSMasterPlatformSubUserInfo {
    /** Read by the base log only; the builder has no setter for it, so it stays null. */
    private String user_id;
    private String userName;
    private String roleId;
    private String roleName;
    private String gameLevel;
    private String zoneId;
    private String zoneName;
    private String balance;
    private String vipLevel;
    /**
     * power is an int, so a report that never sets it reads 0, which cannot be told apart from a
     * real power of 0.
     */
    private int power;
    /**
     * roleCTime is boxed, so null means it was never set. Code that unboxes it to int must check
     * for null first or get a NullPointerException.
     */
    private Integer roleCTime;
    /**
     * firstRechargeAmount and totalRechargeAmount are free text, and nothing here compares them or
     * requires the first to be no larger than the total.
     */
    private String firstRechargeAmount;
    private String totalRechargeAmount;
    /**
     * cpSign and cpSignMode are stored as given; no signature is computed or verified in this
     * class.
     */
    private String cpSign;
    private String cpSignMode;
    /**
     * cpTimestamp is an Integer, so it holds at most 2147483647. As with roleCTime, an unset value
     * is null and unboxing it throws.
     */
    private Integer cpTimestamp;
    /**
     * professionId and profession are separate, so setting one does not fill the other.
     */
    private int professionId;
    private String profession;
    private String gender;
    private String guildName;
    /**
     * guildId and guildTitleId default to 0, like the other int fields.
     */
    private int guildId;
    private int guildTitleId;
    private String guildTitleName;
    /**
     * Kept by reference, so later changes the caller makes to the list show up here and in
     * toString.
     */
    private List<String> friendsList;

    public String getUser_id() {
        return user_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getGameLevel() {
        return gameLevel;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public int getPower() {
        return power;
    }

    public Integer getRoleCTime() {
        return roleCTime;
    }

    public String getFirstRechargeAmount() {
        return firstRechargeAmount;
    }

    public String getTotalRechargeAmount() {
        return totalRechargeAmount;
    }

    public String getCpSign() {
        return cpSign;
    }

    public String getCpSignMode() {
        return cpSignMode;
    }

    public Integer getCpTimestamp() {
        return cpTimestamp;
    }

    public int getProfessionId() {
        return professionId;
    }

    public String getProfession() {
        return profession;
    }

    public String getGender() {
        return gender;
    }

    public String getGuildName() {
        return guildName;
    }

    public int getGuildId() {
        return guildId;
    }

    public int getGuildTitleId() {
        return guildTitleId;
    }

    public String getGuildTitleName() {
        return guildTitleName;
    }

    public List<String> getFriendsList() {
        return friendsList;
    }

    @Override
    public String toString() {
        // Prints every field, including cpSign and the whole friendsList, so the text grows with
        // the size of the friend list.
        return "CSMasterPlatformSubUserInfo{user_id=" + user_id + ", userName=" + userName + ", roleId=" + roleId + ", roleName=" + roleName + ", gameLevel=" + gameLevel + ", zoneId=" + zoneId + ", zoneName=" + zoneName + ", balance=" + balance + ", vipLevel=" + vipLevel + ", power=" + power + ", roleCTime=" + roleCTime + ", firstRechargeAmount=" + firstRechargeAmount + ", totalRechargeAmount=" + totalRechargeAmount + ", cpSign=" + cpSign + ", cpSignMode=" + cpSignMode + ", cpTimestamp=" + cpTimestamp + ", professionId=" + professionId + ", profession=" + profession + ", gender=" + gender + ", guildName=" + guildName + ", guildId=" + guildId + ", guildTitleId=" + guildTitleId + ", guildTitleName=" + guildTitleName + ", friendsList=" + friendsList + "}";
    }

    /**
     * Each Builder owns one instance. build returns it directly rather than a copy, so a builder
     * reused after build keeps changing the object already handed out.
     */
    public static class Builder {
        /**
         * Created with the builder, so every field starts at its Java default: null for Strings,
         * Integers and the list, and 0 for ints.
         */
        private final CSMasterPlatformSubUserInfo info = new CSMasterPlatformSubUserInfo();

        public Builder setUserName(String userName) {
            info.userName = userName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public Builder setGameLevel(String gameLevel) {
            info.gameLevel = gameLevel;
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

        public Builder setVipLevel(String vipLevel) {
            info.vipLevel = vipLevel;
            return this;
        }

        public Builder setPower(int power) {
            info.power = power;
            return this;
        }

        public Builder setRoleCTime(Integer roleCTime) {
            info.roleCTime = roleCTime;
            return this;
        }

        public Builder setFirstRechargeAmount(String firstRechargeAmount) {
            info.firstRechargeAmount = firstRechargeAmount;
            return this;
        }

        public Builder setTotalRechargeAmount(String totalRechargeAmount) {
            info.totalRechargeAmount = totalRechargeAmount;
            return this;
        }

        public Builder setCpSign(String cpSign) {
            info.cpSign = cpSign;
            return this;
        }

        public Builder setCpSignMode(String cpSignMode) {
            info.cpSignMode = cpSignMode;
            return this;
        }

        public Builder setCpTimestamp(Integer cpTimestamp) {
            info.cpTimestamp = cpTimestamp;
            return this;
        }

        public Builder setProfessionId(int professionId) {
            info.professionId = professionId;
            return this;
        }

        public Builder setProfession(String profession) {
            info.profession = profession;
            return this;
        }

        public Builder setGender(String gender) {
            info.gender = gender;
            return this;
        }

        public Builder setGuildName(String guildName) {
            info.guildName = guildName;
            return this;
        }

        public Builder setGuildId(int guildId) {
            info.guildId = guildId;
            return this;
        }

        public Builder setGuildTitleId(int guildTitleId) {
            info.guildTitleId = guildTitleId;
            return this;
        }

        public Builder setGuildTitleName(String guildTitleName) {
            info.guildTitleName = guildTitleName;
            return this;
        }

        /**
         * Stores the list as given, without copying it; passing null leaves friendsList null.
         */
        public Builder setFriendsList(List<String> friendsList) {
            info.friendsList = friendsList;
            return this;
        }

        /**
         * No field is checked, so an untouched builder yields a report with all defaults.
         */
        public CSMasterPlatformSubUserInfo build() {
            return info;
        }
    }
}
