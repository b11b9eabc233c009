/*
 * Wraps one JSONObject that is either filled from a role's info by the public constructor or taken
 * already parsed by the package-private one, as SharedPreferencesUtil does when reading a record
 * back. toJson gives the text that SharedPreferencesUtil stores. Every getter reads that text back
 * with optString, so a fresh record and its stored copy answer alike.
 */
package com.lib.csmaster.utils;

import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded role submission (submitUserInfo) as the integration report shows it. Every value is
 * kept as text; an absent one reads as "".
 */
public class CSMasterSaveData {
    /**
     * Both constructors share this object and only the constructor writes to it, so once built the
     * record does not change.
     */
    private final JSONObject data;

    CSMasterSaveData(JSONObject data) {
        this.data = data;
    }

    /**
     * Copies each field of info under a fixed key, and the getters read those same keys, so
     * renaming a key here without its getter loses that value. info must not be null, since every
     * line dereferences it.
     */
    public CSMasterSaveData(String method, String action, CSMasterPlatformSubUserInfo info) {
        this(new JSONObject());
        put("method", method);
        put("action", action);
        put("userName", info.getUserName());
        put("zoneId", info.getZoneId());
        put("zoneName", info.getZoneName());
        put("roleId", info.getRoleId());
        put("roleName", info.getRoleName());
        put("gameLevel", info.getGameLevel());
        put("vipLevel", info.getVipLevel());
        put("power", info.getPower());
        put("roleCTime", info.getRoleCTime());
        put("profession", info.getProfession());
        put("professionId", info.getProfessionId());
        put("gender", info.getGender());
        put("guildId", info.getGuildId());
        put("guildName", info.getGuildName());
        put("guildTitleId", info.getGuildTitleId());
        put("guildTitleName", info.getGuildTitleName());
        put("friend", info.getFriendsList());
    }

    private void put(String key, Object value) {
        try {
            // String.valueOf turns a null field into the text "null" rather than dropping the key,
            // so an unset field reads back as "null", not "". Numbers and the friends list are
            // kept as their toString text.
            data.put(key, String.valueOf(value));
        } catch (JSONException ignored) {
        }
    }

    String toJson() {
        return data.toString();
    }

    public String getMethod() {
        return data.optString("method");
    }

    public String getAction() {
        return data.optString("action");
    }

    public String getUserName() {
        return data.optString("userName");
    }

    public String getZoneId() {
        return data.optString("zoneId");
    }

    public String getZoneName() {
        return data.optString("zoneName");
    }

    public String getRoleId() {
        return data.optString("roleId");
    }

    public String getRoleName() {
        return data.optString("roleName");
    }

    public String getGameLevel() {
        return data.optString("gameLevel");
    }

    public String getVipLevel() {
        return data.optString("vipLevel");
    }

    public String getPower() {
        return data.optString("power");
    }

    public String getRoleCTime() {
        return data.optString("roleCTime");
    }

    public String getProfession() {
        return data.optString("profession");
    }

    public String getProfessionId() {
        return data.optString("professionId");
    }

    public String getGender() {
        return data.optString("gender");
    }

    public String getGuildId() {
        return data.optString("guildId");
    }

    public String getGuildName() {
        return data.optString("guildName");
    }

    public String getGuildTitleId() {
        return data.optString("guildTitleId");
    }

    public String getGuildTitleName() {
        return data.optString("guildTitleName");
    }

    public String getFriend() {
        return data.optString("friend");
    }
}
