/*
 * Builds one flat form map for a role event and posts it to the report URL the caller passes in.
 * The map draws on the game's role info, the stored last user id, device data and fixed platform
 * fields. CSMasterAsyTask.doPost sends it with an anonymous callback, and both outcomes are only
 * logged, so the caller never gets a result back.
 */
package com.cs.master.http.reportRole;

import android.content.Context;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one role event (create, login, level up, logout...) with the role's data. Sent through
 * CSMasterAsyTask, which adds the session cookie and CSRF header for the role-report URL. The
 * answer is only logged.
 */
public class CSMasterReportRoleDataTask {

    public static CSMasterReportRoleDataTask newInstance() {
        return new CSMasterReportRoleDataTask();
    }

    /**
     * info must not be null, because every role field is read from it; a null action fails at
     * action.name() before anything is sent.
     */
    public void doReportRoleDataRequest(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo info, String jwtToken, String reportUrl) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The enum constant's declared name is sent, not its ordinal.
        map.put("action", action.name());
        map.put("game_id", ConfigUtil.getAppgameAppId(context));
        // user_id comes from the stored last login, not from info, so it reflects whoever logged
        // in last on this device.
        map.put("user_id", CSMasterUtil.getLastUserId(context));
        map.put("username", info.getUserName());
        map.put("role_id", info.getRoleId());
        map.put("role_name", info.getRoleName());
        map.put("role_level", info.getGameLevel());
        map.put("server_id", info.getZoneId());
        map.put("server_name", info.getZoneName());
        map.put("vip_level", info.getVipLevel());
        map.put("balance", info.getBalance());
        map.put("power", info.getPower());
        map.put("role_ctime", info.getRoleCTime());
        map.put("first_recharge_amount", info.getFirstRechargeAmount());
        map.put("total_recharge_amount", info.getTotalRechargeAmount());
        map.put("profession_id", info.getProfessionId());
        map.put("profession", info.getProfession());
        map.put("gender", info.getGender());
        map.put("guild_id", info.getGuildId());
        map.put("guild_name", info.getGuildName());
        map.put("guild_title_id", info.getGuildTitleId());
        map.put("guild_title_name", info.getGuildTitleName());
        map.put("cp_sign", info.getCpSign());
        map.put("cp_sign_mode", info.getCpSignMode());
        map.put("cp_timestamp", info.getCpTimestamp());
        map.put("access_token", jwtToken);
        // This is "" until ReflectionOaidUtil has stored an OAID, so early reports go out with an
        // empty device_oaid.
        map.put("device_oaid", DevicesUtil.getOaid());
        map.put("referer", ConfigUtil.getChannelId(context));
        map.put("time", CSMasterUtil.getCurrentTimeStamp());
        // platform and sdk_version are fixed values and are sent as strings.
        map.put("platform", "3");
        map.put("sdk_version", "3.0.0");
        CSMasterAsyTask.newInstance().doPost(reportUrl, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Both callbacks use the captured action parameter to tag the log line; the
                // response is printed only when debug logging is on, while failures always print.
                LogUtil.i("role report " + action + ": " + response);
            }

            @Override
            public void onCancel() {
                LogUtil.e("role report " + action + " failed");
            }
        });
    }
}
