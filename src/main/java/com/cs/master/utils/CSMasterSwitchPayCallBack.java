package com.cs.master.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTriggerCallBack;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterPayWay;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.http.CSMasterLoginAsyTask;
import com.cs.master.widget.CSMasterWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CSMasterSwitchPayCallBack implements CSMasterHttpCallBack {
    final Context context;
    final CSMasterTriggerCallBack callBack;
    final Long registerTime;
    final String channelName;
    final CSMasterCpPayInfo masterCpPayInfo;
    final String userName;

    CSMasterSwitchPayCallBack(Context context, CSMasterTriggerCallBack callBack, Long registerTime, String channelName, CSMasterCpPayInfo masterCpPayInfo, String userName) {
        this.context = context;
        this.callBack = callBack;
        this.registerTime = registerTime;
        this.channelName = channelName;
        this.masterCpPayInfo = masterCpPayInfo;
        this.userName = userName;
    }

    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    @Override
    public void onResponse(String response) {
        Log.e("tag", "swp返回：" + response);
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.getInt("code") != 1) {
                return;
            }
            JSONArray array = new JSONArray(jo.getString("data"));
            JSONObject obj = null;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.getString("title").equals(ConfigUtil.getAppgameAppId(context))) {
                    obj = item;
                    break;
                }
            }

            if (obj == null) {
                callBack.onFinish(CSMasterUtil.FAIL_CODE);
                return;
            }
            String isSwitch = obj.getString("url");
            int maxAmount = 0;
            if (!TextUtils.isEmpty(obj.getString("thumb"))) {
                maxAmount = Integer.valueOf(obj.getString("thumb"));
            }
            obj.getString("title");
            Long curTime = Long.valueOf(obj.getString("timestamp"));
            String version = obj.getString("ext2");
            int set_times = 0;
            if (!TextUtils.isEmpty(obj.getString("ext3"))) {
                set_times = Integer.valueOf(obj.getString("ext3"));
            }
            Long contrastTime;
            if (TextUtils.isEmpty(obj.getString("ext1"))) {
                CSMasterUtil.isContrastTimeReturn = true;
            } else {
                contrastTime = Long.valueOf(obj.getString("ext1"));
                if (curTime - registerTime > contrastTime) {
                    CSMasterUtil.isContrastTimeReturn = true;
                } else {
                    CSMasterUtil.isContrastTimeReturn = false;
                }
            }

            if (isSwitch.equals("click")) {
                final CSMasterPayWay payChannel = new CSMasterPayWay(context, channelName, masterCpPayInfo, null);
                final int amount = maxAmount;
                final int times = set_times;
                String payPath = channelName.equals("ysdk") ? "/api/combine_sdk/ysdk/pay.php" : "/api/combine_sdk/pay.php";
                CSMasterLoginAsyTask.newInstance().doPost(CSMasterHttp.URL_SWITCH, payChannel.build(), payPath, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag", "请求===swp返回：" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String data = object.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getString("status").equals("0")) {
                                    Float checksum = Float.valueOf(jsonObject.getString("checksum"));
                                    Log.e("tag", checksum + ";" + amount + ";" + CSMasterUtil.isContrastTimeReturn);
                                    int paytimes = 0;
                                    if (jsonObject.has("times")) {
                                        if (!(jsonObject.getString("times") == null || jsonObject.getInt("times") == 0)) {
                                            paytimes = jsonObject.getInt("times");
                                        }
                                    }
                                    if ((checksum > amount || checksum.floatValue() == amount) && CSMasterUtil.isContrastTimeReturn) {
                                        if ((!TextUtils.isEmpty(version) && DevicesUtil.getVersionCode(context) > Integer.valueOf(version)) || paytimes < times) {
                                            callBack.onFinish(CSMasterUtil.FAIL_CODE);
                                        } else {
                                            String web_url = CSMasterHttp.TRANSFER_DOMAIN_NAME + "/assets/pay.html?"
                                                    + "username=" + encodeParam(userName)
                                                    + "&amount=" + encodeParam(masterCpPayInfo.getAmount())
                                                    + "&gid=" + encodeParam(ConfigUtil.getAppgameAppId(context))
                                                    + "&_sid=" + encodeParam(masterCpPayInfo.getZoneId())
                                                    + "&union=1"
                                                    + "&extra_info=" + encodeParam(masterCpPayInfo.getExtraData())
                                                    + "&cp=" + encodeParam(channelName)
                                                    + "&time=" + System.currentTimeMillis();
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
                                            callBack.onFinish(CSMasterUtil.SUCCESS_CODE);
                                        }
                                    } else {
                                        callBack.onFinish(CSMasterUtil.FAIL_CODE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            callBack.onFinish(CSMasterUtil.FAIL_CODE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        callBack.onFinish(CSMasterUtil.FAIL_CODE);
                    }
                });

            } else {
                callBack.onFinish(CSMasterUtil.FAIL_CODE);
            }
        } catch (JSONException e) {
            Log.e("tag", "解析错误");
            callBack.onFinish(CSMasterUtil.FAIL_CODE);
        }
    }

    @Override
    public void onCancel() {
        callBack.onFinish(CSMasterUtil.FAIL_CODE);
    }
}
