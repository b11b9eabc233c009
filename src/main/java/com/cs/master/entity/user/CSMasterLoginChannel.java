/*
 * Holds the parameters for a channel login request. A constructor takes the caller's channel name
 * and login parameters, pulls out "pkgmd5" and "cat", turns the remaining entries into a JSON
 * string and records device details. build() then produces the request map. For the "vivo"
 * channel, build() may take the referer from the "ad_channel" value inside that JSON.
 */
package com.cs.master.entity.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterLoginChannel implements Serializable {

    private static final long serialVersionUID = 1L;
    private Context mContext;
    private String gameId;
    private String imei;    // 移动设备唯一标识

    private String network; // 网络类型
    private String os;      // 操作系统版本
    private String model;   // 设备型号
    private String referer; // 渠道ID

    private String channel_data;
    private String data;    // 渠道登录参数
    private String cat;
    private String pkgmd5;
    private String session;
    private String ad_param;
    private String uuid;
    private String channel_app_id = "";
    private String referer_param;
    private String referer_ex;
    /**
     * Sent unchanged as the "platform" value.
     */
    private final String platform = "3";


    /**
     * Takes "pkgmd5" and "cat" out of the caller's map, so the caller sees them removed; a missing
     * key becomes "".
     */
    public CSMasterLoginChannel(Context context, String cp,
                                Map<String, String> data,String channel_app_id) {
        mContext = context;
        referer = cp;
        this.channel_app_id = channel_app_id;
        if(data.containsKey("pkgmd5")){
            pkgmd5 = data.get("pkgmd5");
            data.remove("pkgmd5");
        }else{
            pkgmd5 = "";
        }

        if(data.containsKey("cat")){
            cat = data.get("cat");
            data.remove("cat");
        }else{
            cat = "";
        }


        // The JSON is built after those removals, so it never contains pkgmd5 or cat.
        this.data = getJsonToken(data);
        try {
            // Set only by this constructor; build() fills its "channel_data" key from data
            // instead.
            channel_data = URLEncoder.encode(getJsonToken(data),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("login tag", "URLEncoder.encode Exception");
            channel_data = getJsonToken(data);
        }
        gameId = ConfigUtil.getAppgameAppId(context);
        // Resolved again on every construction; empty IMEI or any exception falls back to the
        // unique ID.
        try {
            imei = DevicesUtil.getIMEI(mContext);
            if(TextUtils.isEmpty(imei)){
                imei=CSUniqueIDUtil.getUniqueId(mContext);
            }
        }catch (Exception e){
            imei=CSUniqueIDUtil.getUniqueId(mContext);
        }

        // 获取操作系统版本
        os = DevicesUtil.getSysVersion();

        network = DevicesUtil.buildNetworkState(context);

        // 获取设备型号
        model = DevicesUtil.getPhoneModel();

        LogUtil.e("cp:"+ cp);
        LogUtil.e("gameId:"+ gameId);

    }

    /**
     * Same as the other constructor, except that channel_app_id keeps its "" initial value and
     * channel_data stays null.
     */
    public CSMasterLoginChannel(Context context, String cp,
                                Map<String, String> data) {
        mContext = context;
        referer = cp;
        if(data.containsKey("pkgmd5")){
            pkgmd5 = data.get("pkgmd5");
            data.remove("pkgmd5");
        }else{
            pkgmd5 = "";
        }

        if(data.containsKey("cat")){
            cat = data.get("cat");
            data.remove("cat");
        }else{
            cat = "";
        }

        this.data = getJsonToken(data);
        gameId = ConfigUtil.getAppgameAppId(context);
        try {
            imei = DevicesUtil.getIMEI(mContext);
            if(TextUtils.isEmpty(imei)){
                imei=CSUniqueIDUtil.getUniqueId(mContext);
            }
        }catch (Exception e){
            imei=CSUniqueIDUtil.getUniqueId(mContext);
        }

        // 获取操作系统版本
        os = DevicesUtil.getSysVersion();

        network = DevicesUtil.buildNetworkState(context);

        // 获取设备型号
        model = DevicesUtil.getPhoneModel();
        LogUtil.e("cp:"+ cp);
        LogUtil.e("gameId:"+ gameId);
    }

    public Map<String, Object> build() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cp", referer);
        try {
            // Both keys carry the same URL-encoded JSON; if encoding threw, neither key would be
            // present.
            map.put("data",  URLEncoder.encode(data,"utf-8"));
            map.put("channel_data",  URLEncoder.encode(data,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("channel_app_id", channel_app_id);
        map.put("game_id", gameId);
        map.put("referer_param","");
        map.put("uuid","");
        map.put("ad_param","");
        map.put("device_imei",imei);
        map.put("device_oaid", DevicesUtil.getOaid());
        map.put("device_os",os);
        map.put("device_network",network);
        map.put("device_model",model);
        // "cp" holds the constructor's channel name, while "referer" defaults to the configured
        // channel ID.
        map.put("referer", ConfigUtil.getChannelId(mContext));
        map.put("timestamp", CSMasterUtil.getCurrentTimeStamp());
        map.put("sdk_version","3.0.0");
        map.put("app_version_name", ConfigUtil.getVersionName(mContext));
        map.put("app_version_code",ConfigUtil.getVersionCode(mContext));
        map.put("package_name",mContext.getPackageName());
        map.put("androidid", DevicesUtil.getAndroidId(mContext));

        // Example: cp "vivo" with data {"ad_channel":"abc"} sends referer and current_referer
        // "abc". An empty ad_channel leaves the configured ID and adds no current_referer.
        if (!TextUtils.isEmpty(referer) && referer.equals("vivo")) {
            try {
                JSONObject channelData = new JSONObject(data);
                String ad_channel = channelData.getString("ad_channel");//渠道

                if (!TextUtils.isEmpty(ad_channel)) {
                    map.put("referer", ad_channel);
                    map.put("current_referer", ad_channel);
                }
            }catch(Exception e){
                map.put("referer", ConfigUtil.getChannelId(mContext));
                map.put("current_referer", ConfigUtil.getChannelId(mContext));
            }
        }
        map.put("platform", platform);
        map.put("session","1");
        map.put("platform_type", "2");
        map.put("game_genre", "1");
        map.put("app_version", ConfigUtil.getVersionName(mContext));

        // pkgmd5 and cat are sent only when non-empty.
        if(!TextUtils.isEmpty(pkgmd5)){
            map.put("pkgmd5",pkgmd5);
        }
        if(!TextUtils.isEmpty(cat)){
            map.put("cat",cat);
        }
        return map;
    }

    /**
     * Copies each map entry into one flat JSON object and returns its text; key order follows the
     * map's iteration.
     */
    private String getJsonToken(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        String key;
        for (Iterator<String> its = map.keySet().iterator(); its.hasNext(); ) {
            key = its.next();
            try {
                // Android's JSONObject.put drops a name whose value is null, so null-valued
                // entries are left out; a JSONException skips that entry silently.
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {
            }
        }
        return jsonObject.toString();
    }
}
