/*
 * Wraps the TapTap SDK for analytics. init checks its inputs and the channel name, starts the SDK
 * and sets the OPEN flag, and every other method sends an event only while OPEN is true. init must
 * therefore succeed before login, user, OAID, purchase or custom events are sent, or those events
 * are dropped.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import java.util.Map;

import org.json.JSONObject;

public class TapTapSDKUtil {
    private static final String TAG = "cs_media_taptap";
    public static boolean OPEN = false;
    public static void init(Context context,String channel,String clientId, String clientToken,String oaidcer,String oaid) {
        // Cleared first, so a call that fails any check below leaves reporting off, even after an
        // earlier successful init.
        OPEN=false;
        if (context == null) {
            Log.e(TAG, "TapTap init skip: context is null");
            return;
        }
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientToken) || TextUtils.isEmpty(channel)){
            Log.e(TAG, "TapTap init skip: clientId/clientToken/channel empty"
                    + " clientId=" + clientId
                    + " clientToken=" + (TextUtils.isEmpty(clientToken) ? clientToken : "***")
                    + " channel=" + channel);
            return;
        }
        // A channel passes if it starts with "tap", contains "_tap" or ends with "_api": "tap_cn"
        // and "abc_api" pass, while "huawei" is rejected.
        boolean validChannel = channel.startsWith("tap")
                || channel.contains("_tap")
                || channel.endsWith("_api");
        if (!validChannel) {
            Log.e(TAG, "TapTap init skip: channel invalid, need startWith tap / contain _tap / endWith _api, channel=" + channel);
            return;
        }
        Log.e(TAG, "TapTap init ok channel:"+channel+" appid:"+clientId+" key:***"+" oaid:"+oaid);
        OPEN=true;
        TapTapEventOptions eventOptions = TapTapEventOptions.builder()
                // 渠道商
                .channel(channel)
                //是否开启事件上报，默认值：true
                .autoIAPEventEnabled(false)
                //是否覆盖内置事件属性，默认值：false
                .overrideBuiltInParameters(false)
                //后续所有事件的默认属性，默认值：null
                .properties(new JSONObject())
                //是否禁止上报设备 id，AppLogin 事件 deviceRegistered 属性，默认值：false
                .disableAutoLogDeviceLogin(true)
                //禁用反射获取 OAID，默认值：false
                .disableReflectionOAID(true)
                .setOaidCert(oaidcer)
                .build();
        TapTapSdkOptions tapSdkOptions = new TapTapSdkOptions(clientId,clientToken, 0);
        TapTapSdk.init(context, tapSdkOptions, eventOptions);
        // Runs after OPEN is set, so a non-empty oaid is registered and also triggers a device
        // login event.
        setOaid(oaid);
    }

    public static void login(Context context, String login_name, String login_type, Object properties_obj) {
       // The name, type and properties arguments are not sent; only a device login event is
       // logged.
       if(OPEN) {
           TapTapEvent.logDeviceLoginEvent();
       }
    }


    public static void setUserUniqueID(String userUniqueID) {
        // An empty id is logged and skipped, as is any call made before a successful init.
        if(OPEN && !TextUtils.isEmpty(userUniqueID)) {
            Log.e(TAG, "userUniqueId:" + userUniqueID);
            JSONObject properites = new JSONObject();
            TapTapEvent.setUserId(userUniqueID,properites);
        }else{
            Log.e(TAG, "TapTapSDK未开启或者用户ID为空:" + userUniqueID);
        }
    }


    public static void clearUser(){
       if(OPEN){
           TapTapEvent.clearUser();
       }
    }

    public static void setOaid(String oaid){
        if(OPEN && !TextUtils.isEmpty(oaid)) {
            TapTapEvent.setOAID(oaid);
            TapTapEvent.logDeviceLoginEvent();
        }
    }


    public static void pay(String amount, String productName, String merch_order_no, String payChannel) {
        if(OPEN) {
            Log.e(TAG, "pay");
            JSONObject actionParam = new JSONObject();
            // amount is read as yuan and rounded to whole fen, e.g. "6.00" gives 600 and "0.1"
            // gives 10. A null or non-numeric amount makes parseDouble throw out of this method,
            // and the currency is always CNY.
            TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(merch_order_no, // 订单ID
                    productName, // 商品名称
                    (int) Math.round(Double.parseDouble(amount)*100), // 商品价格，单位为分
                    "CNY", // 货币类型，枚举值见 ISO 4217
                    payChannel, // 支付渠道
                    actionParam // 额外参数（可选）
            ));
        }
    }
    public static void customReport(String eventName,Map<String, Object> map) {
        Log.e(TAG, "----customReport-----" + eventName);

        if(OPEN && !TextUtils.isEmpty(eventName)) {
            // A null map reaches the SDK as a null JSONObject through map2JsonObj, not as an empty
            // one.
            TapTapEvent.logEvent(eventName,map2JsonObj(map));
        }else{
            Log.e(TAG, "TapTapSDK未开启或者事件名称为空:");
        }
    }

    private static JSONObject map2JsonObj(Map<String, Object> map) {
        if (map == null) {
            return null;
        } else {
            return new JSONObject(map);
        }
    }

}
