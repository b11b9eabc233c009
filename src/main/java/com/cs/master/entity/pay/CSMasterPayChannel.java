/*
 * Gathers everything a pay-order request needs into one flat parameter map. The constructor only
 * stores its inputs. build reads the pay info and its role, looks up game, channel and version
 * settings through ConfigUtil, reads device details through DevicesUtil, stamps the current time
 * and overlays the caller's params last. Each call makes a new map with a fresh timestamp, so two
 * calls can return maps that differ in timestamp and device fields.
 */
package com.cs.master.entity.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a pay-order request to the CS server: the order, the paying role, the device,
 * then the caller's extra params (which win on a clash).
 */
public class CSMasterPayChannel {
    private final Context mContext;
    private final String channel;
    private final CSMasterCpPayInfo payInfo;
    private final Map<String, Object> params;
    private final String channelRealName;
    private final String userId;

    public CSMasterPayChannel(Context context, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params) {
        // In this shorter form, channel_app_id becomes an empty string and user_id becomes the
        // last stored user id from CSMasterUtil.
        this(context, channel, payInfo, params, "", CSMasterUtil.getLastUserId(context));
    }

    public CSMasterPayChannel(Context context, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, String channelRealName, String userId) {
        this.mContext = context;
        this.channel = channel;
        this.payInfo = payInfo;
        this.params = params;
        this.channelRealName = channelRealName;
        this.userId = userId;
    }

    /**
     * A HashMap, as CSMasterHttpTask and CSMasterLoginAsyTask expect.
     */
    public Map<String, Object> build() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // payInfo and its CpUserInfo must be non-null here; otherwise the getter calls below throw
        // NullPointerException.
        CSMasterCpUserInfo user = payInfo.getCpUserInfo();
        map.put("cp", channel);
        map.put("channel_app_id", channelRealName);
        map.put("game_id", ConfigUtil.getAppgameAppId(mContext));
        map.put("username", user.getUserName());
        map.put("user_id", userId);
        map.put("amount", payInfo.getAmount());
        map.put("product_id", payInfo.getProductId());
        map.put("product_name", payInfo.getProductName());
        map.put("_server", payInfo.getZoneId());
        map.put("_server_name", payInfo.getZoneName());
        map.put("extra_info", payInfo.getExtraData());
        map.put("role_id", user.getRoleId());
        map.put("role_name", user.getRoleName());
        map.put("role_level", user.getGameLevel());
        String imei;
        // Any exception from the IMEI lookup is treated as having no IMEI, so building the map
        // never fails at this step.
        try {
            imei = DevicesUtil.getIMEI(mContext);
        } catch (Exception e) {
            imei = null;
        }
        // When the IMEI is null or empty, device_imei takes CSUniqueIDUtil.getUniqueId instead of
        // an empty value.
        map.put("device_imei", TextUtils.isEmpty(imei) ? CSUniqueIDUtil.getUniqueId(mContext) : imei);
        map.put("device_oaid", DevicesUtil.getOaid());
        map.put("device_os", DevicesUtil.getSysVersion());
        map.put("device_model", DevicesUtil.getPhoneModel());
        map.put("device_network", DevicesUtil.buildNetworkState(mContext));
        map.put("referer", ConfigUtil.getChannelId(mContext));
        map.put("package_name", mContext.getPackageName());
        map.put("app_version_name", ConfigUtil.getVersionName(mContext));
        map.put("timestamp", CSMasterUtil.getCurrentTimeStamp());
        map.put("sdk_version", "3.0.0");
        map.put("platform", "3");
        // Applied after all the fixed keys, so a caller key overwrites the computed one. For
        // example, params {amount=6} sends amount 6 whatever payInfo held.
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }
}
