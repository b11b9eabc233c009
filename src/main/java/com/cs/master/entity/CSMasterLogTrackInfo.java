/*
 * Builds a log report of device, app and session details plus a message, and posts it to a log
 * endpoint. getInstance builds a new object on every call, so each report captures current state.
 * The constructor reads the saved token, the config values and the device details, then joins the
 * message with any extra parameters. buildLogParams assembles the request map and logs a copy
 * without the token. commit posts to NEW_URL_COMMIT_LOG and ends the process on either callback.
 * commitmsg posts to URL_COMMIT_LOG under a different name and leaves the process running.
 */
package com.cs.master.entity;

import android.content.Context;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CSMasterLogTrackInfo {

  public static final String KEY_METHOD_INIT = "init";
  public static final String KEY_METHOD_SUBMIT = "submit";
  public static final String KEY_METHOD_LOGIN = "login";
  public static final String KEY_METHOD_PAY = "pay";
  public static final String KEY_METHOD_EXIT = "exit";
  public static final String KEY_METHOD_UNKNOWN_CRASH = "unknownCrash";

  private static CSMasterLogTrackInfo logTrackInfo;

  private static Object[] objects = new Object[0];


  private String gid;
  private String referer;
  private String platform = "3";
  private String device_imei;
  private String device_model;
  private String device_resolution;
  private String device_os;
  private String device_carrier;
  private String device_network;
  private String access_token = "";
  private String content;
  private String gameId;
  private Context context;
  private String packname = "";
  private int versioncode;

  /**
   * baseSDK is dereferenced at once, so it must not be null. The null check on context guards only
   * the token lookup; the other utilities receive context as it is.
   */
  private CSMasterLogTrackInfo(Context context,CSMasterBaseSDK baseSDK,String methodName,String msg, ArrayList<Object> parmas) {
    this.context = context;
    this.referer = baseSDK.getChannelName();
    if (context != null) {
      this.access_token = SharedPreferenceUtil.getPreference(context, "cs9_jwt_token", "").toString();
    }
    this.gameId = ConfigUtil.getAppgameAppId(context);
    this.packname = ConfigUtil.getPackageName(context);
    this.versioncode = ConfigUtil.getVersionCode(context);
    this.device_model = DevicesUtil.getPhoneModel();
    this.device_resolution = DevicesUtil.getDisplay(context);
    // There is no default branch here, so a carrier code outside 1 to 3 leaves device_carrier
    // null, and that null goes into the request map.
    switch (DevicesUtil.getCarrierType(context)) {
    case 1:
      this.device_carrier = "移动";
      break;
    case 2:
      this.device_carrier = "联通";
      break;
    case 3:
      this.device_carrier = "电信";
      break;
    }
    this.device_network = DevicesUtil.buildNetworkState(context);
    // If the IMEI lookup throws, the fixed marker "XXXX" is used instead of a generated unique id.
    try {
      this.device_imei = DevicesUtil.getIMEI(context);
    } catch (Exception e) {
      this.device_imei = "XXXX";
    }
    this.device_os = DevicesUtil.getSysVersion();
    this.content = buildErrMsg(msg,parmas);
  }

  /**
   * @param baseSDK 平台sdk
   * @param methodName
   * @param msg
   * @param parmas
   * @return
   */
  public static CSMasterLogTrackInfo getInstance(Context context,CSMasterBaseSDK baseSDK,String methodName, String msg, ArrayList<Object> parmas) {
    // Each call replaces the static reference with a new object; no earlier instance is reused.
    logTrackInfo = new CSMasterLogTrackInfo(context,baseSDK,methodName,msg, parmas);
    return logTrackInfo;

  }

  /**
   * Appends each parameter's toString after a tab: "err" with [1, "a"] gives "err\t1\ta". A null
   * or empty list returns errMsg unchanged.
   */
  private String buildErrMsg(String errMsg, ArrayList<Object> parmas) {
    if (parmas != null && parmas.size() != 0) {
      StringBuilder msg = new StringBuilder();
      msg.append(errMsg);
      for (Object parma : parmas) {
        msg.append("\t").append(parma.toString());
      }
      return msg.toString();
    } else {
      return errMsg;
    }
  }


  public Map<String, Object> buildLogParams() {
    Map<String, Object> params = new HashMap<>();
    params.put("gid", this.gameId);
    params.put("name", "sdk_log");
    params.put("referer", referer);
    params.put("device_imei", device_imei);
    params.put("device_model", device_model);
    params.put("device_resolution", device_resolution);
    params.put("device_os", device_os);
    params.put("device_carrier", device_carrier);
    params.put("device_network", device_network);
    params.put("platform", platform);
    params.put("content", content);
    params.put("return_json", "1");
    params.put("access_token", access_token);
    params.put("game_id", this.gameId);
    // version_code goes in as an Integer, while the other values are strings.
    params.put("version_code", versioncode);
    // 日志中不输出令牌
    Map<String, Object> logged = new HashMap<>(params);
    logged.remove("access_token");
    Log.e("tag","上传日志信息："+logged.toString());
    return params;
  }

  public void commit() {
    try {
      // Exceptions thrown while building or starting the request are caught and logged here; the
      // callbacks run later, when the request completes.
      CSMasterAsyTask.newInstance().doPost(CSMasterHttp.NEW_URL_COMMIT_LOG, buildLogParams(), new CSMasterHttpCallBack() {
        @Override
        public void onResponse(String values) {
          // Whether the post is answered or cancelled, the process exits, so calling commit ends
          // the app once the report finishes.
          System.exit(0);
          Log.e("tag","提交日志成功:" +values);
        }

        @Override
        public void onCancel() {
          System.exit(0);
          Log.e("tag","提交日志失败");
        }
      });
    } catch (Exception e) {
      Log.e("tag","请求日志提交接口报错" +e.toString());
    }
  }
  
  public void commitmsg() {
    Map<String, Object> params;
      try {
        // Reuses the same parameters but overrides "name" to "yyb_log". The callbacks only log, so
        // the app keeps running.
        params = buildLogParams();
        params.put("name", "yyb_log");
        CSMasterAsyTask.newInstance().doPost(CSMasterHttp.URL_COMMIT_LOG, params, new CSMasterHttpCallBack() {
          @Override
          public void onResponse(String values) {
            Log.e("tag","提交日志成功:" +values);
          }
          @Override
          public void onCancel() {
            Log.e("tag","提交日志失败");
          }
        });
      } catch (Exception e) {
        Log.e("tag","请求日志提交接口报错" +e.toString());
      }
    }
  }
