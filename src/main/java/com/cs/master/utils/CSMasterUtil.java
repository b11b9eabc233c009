package com.cs.master.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTriggerCallBack;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterPayWay;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.widget.CSMasterWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterUtil {

    private static final String TAG = CSMasterUtil.class.getSimpleName();
    public static CSMasterGotUserInfo currentLoginUser;
    private static String cacheLoginUser;
    static boolean isContrastTimeReturn;
    public static String getLastUserId(Context context) {
        String lastUserId = "";
        if (currentLoginUser != null && !TextUtils.isEmpty(currentLoginUser.getUser_id())) {
            lastUserId = currentLoginUser.getUser_id();
        } else {
            try {
                Log.e(TAG, "currentLoginUser == null");
                if(TextUtils.isEmpty(cacheLoginUser)){
                    cacheLoginUser = SharedPreferenceUtil.getPreference(context, "cs_current_login_user", "").toString();
                }
                JSONObject jsonObject = new JSONObject(cacheLoginUser);
                lastUserId = jsonObject.optString("user_id");
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
            }
        }
        return lastUserId;
    }

    public static String getLastUserName(Context context) {
        String lastUserName = "";
        if (currentLoginUser != null && !TextUtils.isEmpty(currentLoginUser.getUserName())) {
            lastUserName = currentLoginUser.getUserName();
        } else {
            try {
                Log.e(TAG, "currentLoginUser == null");
                if(TextUtils.isEmpty(cacheLoginUser)){
                    cacheLoginUser = SharedPreferenceUtil.getPreference(context, "cs_current_login_user", "").toString();
                }
                JSONObject jsonObject = new JSONObject(cacheLoginUser);
                lastUserName = jsonObject.optString("username");
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
            }
        }
        return lastUserName;
    }

    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static String getCurrentTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getCurrentMilliSecondStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    static final int SUCCESS_CODE = 1, FAIL_CODE = 2, CREATE_FAIL_CODE = -1;

    public static void setUserName(Context context, String username) {
        AppPreference.getInstance(context).setUserName(username);
    }

    private static String orderid = "";

    public static void trigger(final Context context, final String channelName, final String userName, final Long registerTime, int pay_times, final CSMasterCpPayInfo masterCpPayInfo, final CSMasterTriggerCallBack callBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("do", "filter_data");
        map.put("name", "union_config");
        map.put("postfix", "union_config");
        map.put("map[title]", ConfigUtil.getAppgameAppId(context));
        map.put("cp", channelName);
        CSMasterAsyTask.newInstance().doPost(CSMasterHttp.URL_SWITCH_PAY, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    // pick the config entry whose title matches this game's app id
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        String gameId = jsonObject.optString("title");
                        if (gameId.equals(ConfigUtil.getAppgameAppId(context))) {
                            obj = jsonObject;
                            break;
                        }
                    }
                    if (obj == null) {
                        callBack.onFinish(FAIL_CODE);
                        return;
                    }
                    String isSwitch = obj.optString("url");
                    int maxAmount = 0;
                    if (!TextUtils.isEmpty(obj.optString("thumb"))) {
                        maxAmount = Integer.valueOf(obj.optString("thumb"));
                    }
                    obj.optString("title");
                    Long curTime = Long.valueOf(obj.optString("timestamp"));
                    String version = obj.optString("ext2");
                    int set_times = 0;
                    if (!TextUtils.isEmpty(obj.optString("ext3"))) {
                        set_times = Integer.valueOf(obj.optString("ext3"));
                    }
                    if (TextUtils.isEmpty(obj.optString("ext1"))) {
                        isContrastTimeReturn = true;
                    } else {
                        Long contrastTime = Long.valueOf(obj.optString("ext1"));
                        if (curTime - registerTime > contrastTime) {
                            isContrastTimeReturn = true;
                        } else {
                            isContrastTimeReturn = false;
                        }
                    }
                    if (isSwitch.equals("click")) {
                        final CSMasterPayWay payChannel = new CSMasterPayWay(context, channelName, masterCpPayInfo, null);
                        final int amount = maxAmount;
                        final int times = set_times;
                        CSMasterAsyTask.newInstance().doPost(CSMasterHttp.getUrlPay(), payChannel.build(), new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.optString("status").equals("0")) {
                                        Float checksum = Float.valueOf(object.optString("checksum"));
                                        Log.e("tag", checksum + ";" + amount + ";" + isContrastTimeReturn);
                                        int paytimes = 0;
                                        if (object.has("times")) {
                                            if (!(object.optString("times") == null || object.getInt("times") == 0)) {
                                                paytimes = object.getInt("times");
                                            }
                                        }
                                        if ((checksum > amount || checksum.floatValue() == amount) && isContrastTimeReturn) {
                                            if ((!TextUtils.isEmpty(version) && DevicesUtil.getVersionCode(context) > Integer.valueOf(version))
                                                    || paytimes < times) {
                                                callBack.onFinish(FAIL_CODE);
                                            } else {
                                                String web_url = CSMasterHttp.URL_OFFICIAL + "username=" + encodeParam(userName) + "&amount=" + encodeParam(masterCpPayInfo.getAmount()) + "&gid=" + encodeParam(ConfigUtil.getAppgameAppId(context)) + "&_server=" + encodeParam(masterCpPayInfo.getZoneId()) + "&union=1" + "&extra_info=" + encodeParam(masterCpPayInfo.getExtraData()) + "&cp=" + encodeParam(channelName);
                                                Intent intent = new Intent(context, CSMasterWebviewActivity.class);
                                                JSONObject param = new JSONObject();
                                                param.put("userName", userName);
                                                param.put("amount", masterCpPayInfo.getAmount());
                                                param.put("zoneId", masterCpPayInfo.getZoneId());
                                                param.put("_server_name", masterCpPayInfo.getZoneName());
                                                param.put("extra_info", masterCpPayInfo.getExtraData());
                                                intent.putExtra("url", web_url);
                                                intent.putExtra("param", param.toString());
                                                intent.putExtra("channel", channelName);
                                                context.startActivity(intent);
                                                callBack.onFinish(SUCCESS_CODE);
                                            }
                                        } else {
                                            callBack.onFinish(FAIL_CODE);
                                        }
                                    } else {
                                        callBack.onFinish(FAIL_CODE);
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    callBack.onFinish(FAIL_CODE);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                callBack.onFinish(FAIL_CODE);
                            }
                        });

                    } else {
                        callBack.onFinish(FAIL_CODE);
                    }
                } catch (JSONException | NumberFormatException e) {
                    Log.e("tag", "解析错误");
                    callBack.onFinish(FAIL_CODE);

                }
            }

            @Override
            public void onCancel() {
                callBack.onFinish(FAIL_CODE);
            }
        });

    }
}
