/*
 * Builds the "enter_data" activity report for the current user, zone and device, as a parameter
 * map with a signature. The constructor gathers user, game, device and channel values once, and
 * build() turns them into the map. The sign is an MD5 over values fixed at construction, so it
 * matches the "time" sent with it. Several device fields are static, so every instance shares them
 * and the most recent construction overwrites them.
 */
package com.cs.master.entity.collect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.EmulatorDetector;
import com.cs.master.utils.MD5;
import com.cs.master.utils.SharedPreferenceUtil;
import com.cs.master.widget.agreementView.CommonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CSMasterEnterDataChannel implements Serializable {

    private static final long serialVersionUID = 1L;
    private Context mContext;
    private String gameId;
    private String zoneId;
    private String userName;    // 通道用户
    private String user_id;
    private String time;     // 时间戳
    /**
     * First part of the signed string; changing it changes every signature buildSign produces.
     */
    private final String key = "SIGN_KEY_PLACEHOLDER"; // 签名密钥

    private String network; // 网络类型
    /**
     * Static, so one value per process: each new instance overwrites os, model and referer, while
     * imei and deviceDisplay stay cached once non-empty.
     */
    private static String os;      // 操作系统版本
    private static String imei;    // 移动设备唯一标识
    private static String model;   // 设备型号
    private static String deviceDisplay;
    private static String carrierType;
    private static String referer; // 渠道ID

    public CSMasterEnterDataChannel(Context context, CSMasterPlatformSubUserInfo subUserInfo) {
        mContext = context;
        zoneId = subUserInfo.getZoneId();
        userName = CSMasterUtil.getLastUserName(mContext);
        user_id = CSMasterUtil.getLastUserId(mContext);

         gameId = ConfigUtil.getAppgameAppId(mContext);

        // 获取IMEI串号
        if (TextUtils.isEmpty(imei)) {
            // Looked up only while the shared imei is empty. The unique ID is used both when the
            // IMEI comes back empty and when the lookup throws, so imei is normally non-empty
            // before the sign is built.
            try {
                imei = DevicesUtil.getIMEI(mContext);
                if (TextUtils.isEmpty(imei)) {
                    imei = CSUniqueIDUtil.getUniqueId(context);
                }
            } catch (Exception e) {
                imei = CSUniqueIDUtil.getUniqueId(context);
            }
        }

        // 获取操作系统版本
        os = DevicesUtil.getSysVersion();

        network = DevicesUtil.buildNetworkState(context);

        // 获取设备型号
        model = DevicesUtil.getPhoneModel();
        // Fetched only once per process, like imei.
        if (TextUtils.isEmpty(deviceDisplay)) {
            deviceDisplay = DevicesUtil.getDisplay(context);
        }
        // 获取运营商
        switch (DevicesUtil.getCarrierType(context)) {
            // Only codes 1, 2 and 3 set a label; any other code leaves carrierType as an earlier
            // instance set it, or null if none did.
            case 1:
                carrierType = "移动";
                break;
            case 2:
                carrierType = "联通";
                break;
            case 3:
                carrierType = "电信";
                break;
        }

        // Keeps the first ten digits of the millisecond clock, i.e. seconds: 1234567890123 becomes
        // "1234567890". This holds while the clock value has 13 digits.
        time = ("" + System.currentTimeMillis()).substring(0, 10);
        // Static and read by buildSign, so it must be set before build() is called.
        referer = ConfigUtil.getChannelId(context);
    }

    public Map<String, Object> build() {
        // HashMap keeps only the last put per key: ad_param, app_version_code, device_carrier and
        // device_imei are put again below, so the later values are returned.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("do", "enter_data");
        map.put("username", userName);
        map.put("user_id", user_id);
        map.put("time", time);

        // The sign and "time" both come from the constructor, so calling build() later still sends
        // a matching pair.
        map.put("sign", buildSign());
        Log.e("tag", "活跃数据签名：" + buildSign());
        map.put("game_id", gameId);
        map.put("server_id", zoneId);// 服务器ID
        map.put("platform", "3");
        map.put("ad_param", "");
        map.put("device_resolution", deviceDisplay);
        map.put("device_carrier", carrierType);
        map.put("device_imei", imei);
        map.put("device_os", os);
        map.put("device_model", model);
        // Re-reads the channel ID instead of the static referer used in the sign; both come from
        // ConfigUtil.getChannelId.
        map.put("referer", ConfigUtil.getChannelId(mContext));
        map.put("platform_type", "2");
        map.put("game_genre", "1");
        map.put("app_version", ConfigUtil.getVersionName(mContext));
        map.put("app_version_code", String.valueOf(ConfigUtil.getVersionCode(mContext)));

        map.put("current_referer",ConfigUtil.getChannelId(mContext));
        map.put("device_oaid",DevicesUtil.getOaid());
        map.put("package_name",mContext.getPackageName());
        map.put("source", "fusion");
        map.put("channel_app_name", new DevicesUtil().getAppName(mContext,mContext.getPackageName()));
        map.put("uuid", "");
        map.put("sdkver", "3.0.0");
        map.put("is_emulator",EmulatorDetector.isEmulator(mContext));
        map.put("ad_param", "");

        /****************设备参数******************/
        map.put("dmodel", model);    // 设备型号
        map.put("device_network", network); // 网络类型
        map.put("sdk_version","3.0.0");
        map.put("targetSDKVersion", DevicesUtil.getTargetSdkVersion(mContext));
        map.put("app_name", CommonUtil.getAppName(mContext));
        map.put("android_id",DevicesUtil.getAndroidId(mContext));
        map.put("ver",DevicesUtil.getVersionCode(mContext));
        map.put("app_version_code",DevicesUtil.getVersionCode(mContext));
        map.put("build",DevicesUtil.getVersionCode(mContext));
        map.put("bundle_id",CommonUtil.getAppName(mContext));
        map.put("device_brand",DevicesUtil.getBrand());
        map.put("device_id",DevicesUtil.getOaid());
        // The same imei (with the unique-id fallback) that the sign covers.
        map.put("device_imei",imei);

        map.put("device_lang",DevicesUtil.language(mContext));
        map.put("device_carrier",DevicesUtil.getCarrierType(mContext));
        map.put("app_version_name",DevicesUtil.getVersionName(mContext));
        // Uses the JWT token stored under "cs9_jwt_token", with an empty-string default when none
        // is saved.
        map.put("access_token", SharedPreferenceUtil.getPreference(mContext,"cs9_jwt_token","").toString());
        return map;
    }

    /**
     * @return
     * @Description: sign_key + gameId + imei + referer + time
     */
    private String buildSign() {

        // Joined with no separators in the order key, gameId, imei, referer, time; a null part is
        // appended as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(key).append(gameId).append(imei).
                append(referer).append(time);
        return MD5.getMD5(sb.toString());
    }

}
