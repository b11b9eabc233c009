/*
 * Collects device, carrier, network and app details and turns them into request parameters for a
 * device activation report. The constructor gathers every field through ConfigUtil, DevicesUtil
 * and CSUniqueIDUtil. It then stamps a seconds-level time and computes the MD5 signature last,
 * because the signature reads values set earlier. buildParams copies those fields into a new map
 * and adds version, OAID and app-name values looked up at call time. The channel id is sent under
 * both referer keys.
 */
package com.cs.master.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.MD5;

import java.util.HashMap;
import java.util.Map;

public class CSMasterActivationInfo {
  // 游戏ID
  private String gameId;
  // 渠道ID
  private String channelId;
  //签名
  private String sign;
  // 设备型号
  private String device;
  // 设备品牌
  private String device_brand;
  // 分辨率
  private String deviceDisplay;
  // 运营商名称
  private String carrierType;
  // 设备ID
  private String deviceId;
  // 网络状态名称
  private String netWorkState;
  // 系统版本
  private String osVersion;
  // 签名时间
  private String signTime;
  //平台
  private String platform = "3";
  
  // 密钥
  private final String key = "YOUR_SIGN_KEY";

  private Context context;

  public CSMasterActivationInfo(Context context, String channelName) {
    this.gameId = ConfigUtil.getAppgameAppId(context);
    this.context = context;
    this.channelId = ConfigUtil.getChannelId(context);
    this.device = DevicesUtil.getPhoneModel();
    this.device_brand = DevicesUtil.getBrand();
    this.deviceDisplay = DevicesUtil.getDisplay(context);
    // Turns the numeric carrier code into a name label: codes 1 to 3 each get a name, and any
    // other value gets the "unrecognized" label.
    switch (DevicesUtil.getCarrierType(context)) {
    case 1:
      this.carrierType = "移动";
      break;
    case 2:
      this.carrierType = "联通";
      break;
    case 3:
      this.carrierType = "电信";
      break;
    default:
      this.carrierType = "不能识别";
    }
    this.netWorkState = DevicesUtil.buildNetworkState(context);
    // If the IMEI lookup throws or returns empty, CSUniqueIDUtil supplies the id instead, so a
    // value is set before the signature is built.
    try {
      this.deviceId = DevicesUtil.getIMEI(context);
      if(TextUtils.isEmpty(this.deviceId)){
        this.deviceId = CSUniqueIDUtil.getUniqueId(context);
      }
    } catch (Exception e) {
      this.deviceId = CSUniqueIDUtil.getUniqueId(context);
    }
    this.osVersion = DevicesUtil.getSysVersion();
    // 秒级时间戳
    this.signTime = (System.currentTimeMillis() + "").substring(0, 10);
    // Must stay after every assignment above, because buildSign reads gameId, deviceId, channelId
    // and signTime.
    this.sign = buildSign();
  }

  /**
   * 上报设备激活信息参数
   */
  public Map<String, Object> buildParams(boolean isLogin) {
    // A fresh map is built on each call. isLogin only adds "islogin"="1"; when it is false, the
    // key is absent rather than "0".
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("game", gameId);
    params.put("device_model", this.device);
    params.put("sign", this.sign);
    params.put("do", "device_data");
    params.put("device_carrier", this.carrierType);
    params.put("device_os", osVersion);
    params.put("platform", platform);
    params.put("device_imei", this.deviceId);
    params.put("device_brand", this.device_brand);
    params.put("device_resolution", this.deviceDisplay);
    params.put("time", this.signTime);
    params.put("device_network", this.netWorkState);
    params.put("union", "1");
    params.put("referer", this.channelId);
    params.put("platform_type", "2");
    params.put("game_genre", "1");//游戏类型
    params.put("app_version", ConfigUtil.getVersionName(context));
    params.put("app_version_code", String.valueOf(ConfigUtil.getVersionCode(context)));
    params.put("current_referer", this.channelId);
    params.put("ad_param", "");
    params.put("device_oaid", DevicesUtil.getOaid());
    // getAppName is an instance method, so a throwaway DevicesUtil is created just for this
    // lookup.
    DevicesUtil utils = new DevicesUtil();
    params.put("channel_app_name", utils.getAppName(context, context.getPackageName()));
    if(isLogin){
      params.put("islogin", "1");
    }
    return params;
  }

  /**
   * 生成签名
   */
  private String buildSign() {
    Log.e("tag","签名：gameId="+this.gameId+",deviceId="+this.deviceId+",channelId="+this.channelId+",signTime="+this.signTime);
    // The signature is the MD5 of key, gameId, deviceId, channelId and signTime joined with no
    // separators, so changing their order changes the result.
    return MD5.getMD5(this.key + this.gameId + this.deviceId + this.channelId + this.signTime);
  }
}
