/*
 * Connects a MainActivity to the masterSDK platform SDK and reports each outcome through the
 * matching CallJS callback. The constructor registers SDK init, the update check, the
 * account-switch listener and a screen capturer. The public methods start login, payment,
 * role-data submission, exit and queries, and the callbacks write shared state that later calls
 * read. initCall and initType hold back the init report until both init() and the SDK init result
 * have happened, in either order. isLogin and uInfo are set by the login and switch callbacks and
 * cleared on failure or logout. The class also reads and writes string preferences, copies text to
 * the clipboard, and shows an in-app WebView overlay on the window's decor view, which
 * closeWebView removes.
 */
package com.lanvarex.sdk;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.CallJS;
import com.lanvarex.ducall.JSBdg;
import com.lanvarex.multicdn.CdnMgr;
import com.lanvarex.splash.SplashDialogMgr;
import com.lanvarex.utils.DeviceUtils;
import com.lanvarex.utils.MetaUtils;
import com.cs.master.api.CSScreenCapturer;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterUpdateCallback;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;

import layaair.game.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per MainActivity; most public methods take a JSON string or nothing, and reply by
 * calling the matching CallJS method rather than returning a value.
 */
public class SDKMgr {

    /**
     * Only init() sets this to true; initCallBack sends nothing until it is set.
     */
    private Boolean initCall = false;
    /**
     * Stays -1 until the SDK init callback fires, then becomes 0 on success or 1 on failure, and
     * is sent on as "initType".
     */
    private Integer initType = -1;
    /**
     * Set only after the init report has been sent; until then sendMessageToPlatform ignores every
     * request.
     */
    public  Boolean isInitOK = false;     
    public  Boolean isLogin = false;
    /**
     * Returned unchanged for the "hasSwitchUser" query in sendMessageToPlatform.
     */
    public  Boolean hasSwitchUser = false; 
    /**
     * The lifecycle hooks below only ever set these two flags to true.
     */
    public Boolean activityStarted = false;
    public Boolean activityStopped = false;

    /**
     * Hold the in-app browser overlay between openExternalUrlWindow and closeWebView; closeWebView
     * sets both back to null.
     */
    public WebView webView;   
    public LinearLayout container;
    public ViewGroup  defaultContentView; 

    public CSMasterSDK masterSDK;       
    /**
     * The SDK's account for the current login; the callbacks set it together with isLogin = true
     * and clear it with isLogin = false.
     */
    public CSMasterGotUserInfo uInfo;
    /**
     * Static, so a write through any instance (see onBatteryChange) is seen class-wide.
     */
    public static Boolean isBatteryChange = false;

    /**
     * Once onSDKLogout has run, switch results send onSDKLogoutCB("3") instead of reloading the
     * page.
     */
    private Boolean  sdkLogoutCallback = false;

    public MainActivity mActivity;

    /**
     * Starts SDK setup at once, so the SDK init callback may arrive before init() is called.
     */
    public SDKMgr(MainActivity activity){
        mActivity =  activity;
        this.initSDK();
    }

    public void initSDK() {
        this.masterSDK = CSMasterSDK.getInstance();
        // Both outcomes store the result and try to report it; if init() has not run yet,
        // initCallBack does nothing and the report is sent later from init().
        this.masterSDK.initGameActivity(this.mActivity, new CSMasterInitCallBack() {
            public void onInitSucces(int i, String s) {
                Log.e("tag", "初始化成功回调");
                initType = 0;
                initCallBack();
            }

            public void onInitFail(int i, String s) {
                initType = 1;
                initCallBack();
            }
        });
        // The update result is only logged; nothing else depends on it.
        this.masterSDK.onCheckUpdate(this.mActivity, new CSMasterUpdateCallback() {
            public void checkFinish(boolean isHasUpdate) {
                if(isHasUpdate) {
                    Log.e("tag", "有更新");
                }else{
                    Log.e("tag", "没更新");
                }
            }
        });
        this.masterSDK.onCreate(this.mActivity);
        // switchCallback is a field initializer, and those run before the constructor body, so it
        // is already non-null when registered here.
        this.masterSDK.setFloatViewSwitchAccountListener(this.mActivity, this.switchCallback);
        // The capturer turns on the decor view's drawing cache, takes a bitmap of its measured
        // width and height from that cache, then turns the cache off and frees it before returning
        // the bitmap.
        this.masterSDK.setScreenCapturer(new CSScreenCapturer() {
            public Bitmap caputureImage() {
                View rootView = mActivity.getWindow().getDecorView();
                rootView.setDrawingCacheEnabled(true);
                rootView.buildDrawingCache();
                Bitmap cachedBitmap = rootView.getDrawingCache();
                Bitmap newBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                rootView.setDrawingCacheEnabled(false);
                rootView.destroyDrawingCache();
                return newBitmap;
            }
        });
    }

    /**
     * Marks that the caller is ready for the init report. For example, if the SDK already reported
     * success (initType 0), the report goes out now; otherwise it goes out when the SDK callback
     * fires.
     */
    public void init(){
        Log.e("SDKMgr", "Const.CP_PLATFORM: " + 9377);
        this.initCall = true;
        this.initCallBack();
    }
    /**
     * Both conditions are needed: initCall from init() and initType >= 0 from the SDK. Whichever
     * of the two arrives last sends the report.
     */
    private void initCallBack() {
        if (this.initCall && this.initType > -1) {
            JSONObject jsParams = new JSONObject();
            try {
                Integer.valueOf(MetaUtils.getMetaDataValue(this.mActivity));
                String deviceId = DeviceUtils.getIdentifier(this.mActivity); 
                String deviceModel = DeviceUtils.getDeviceModel();
                String deviceName = DeviceUtils.getDeviceName();
                
                jsParams.put("deviceId", deviceId);
                jsParams.put("deviceModel", deviceModel);
                jsParams.put("deviceName", deviceName);
                // The current CDN address and whether it changed come from CdnMgr at the moment of
                // reporting.
                jsParams.put("cdnUrl", CdnMgr.ins().getCurrentCdn());
                jsParams.put("isChangeCdn", CdnMgr.ins().isChangeCdn());
                jsParams.put("initType", this.initType);
                // Notch information is fixed: no notch, height 0.
                jsParams.put("hasNotch", false);
                jsParams.put("notchHeight", 0);
                jsParams.put("gameId", MetaUtils.getMetaDataValue(this.mActivity));
                jsParams.put("gameName", this.mActivity.getString(R.string.app_name));
                // Platform name, version name and key are fixed literals, not read from the SDK.
                jsParams.put("platName", "9377");
                jsParams.put("versionName", "36");
                jsParams.put("key", "YOUR_APP_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallJS.ins().initCB(jsParams);
            this.isInitOK = true;
        }
    }

    /**
     * If already logged in, replays the stored account through callBackLogin without calling the
     * SDK; otherwise starts SDK login, whose result comes back through loginCallBack.
     */
    public void login(){
        if(this.isLogin){
            Log.w("SDKMgr", "###_重新登录成功 env:" + uInfo.getEnv());
            this.callBackLogin();
            Log.w("SDKMgr", "进入SDKMgr.java的login()方法，isLogin为true");
            return;
        }
        this.masterSDK.login(this.mActivity, this.loginCallBack);
        Log.w("SDKMgr", "进入SDKMgr.java的login()方法，isLogin为false");
    }
    /**
     * Builds the login reply from uInfo, so the caller must make sure uInfo is set; sdkTag is
     * always empty and the JSON is passed on as a string.
     */
    private void callBackLogin() {
        JSONObject result = new JSONObject();
        try {
            result.put("channel", this.uInfo.getChannel());
            result.put("userId", this.uInfo.getUser_id());
            result.put("token", this.uInfo.getUser_id_token());
            result.put("gameId", this.uInfo.getGameId());
            result.put("sdkTag", "");
            result.put("timestamp", this.uInfo.getTimestamp());
            result.put("env", this.uInfo.getEnv());
            result.put("companyId", this.uInfo.getCompany_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallJS.ins().loginCB(result.toString());
    }


    /**
     * Parses a payment order and starts SDK payment. Keys read with getString/getInt are required:
     * if any is missing, a JSONException skips the payment and no serviceCB is sent. Keys read
     * with opt* fall back to defaults; for example, an order without vipLevel and rotio uses
     * vipLevel "0" and ratio 1.
     */
    public void service(String serviceOrder) {
        try {
            JSONObject payInfo = new JSONObject(serviceOrder); 
            final String productId = payInfo.getString("productId");
            String roleName = payInfo.getString("roleName");
            String roleId = payInfo.getString("roleId");
            String userName = payInfo.getString("userName");
            String gameLevel = payInfo.getString("gameLevel");
            String zoneId = payInfo.getString("zoneId"); 
            String zoneName = payInfo.getString("zoneName"); 
            String amount = payInfo.getString("amount");
            String productName = payInfo.getString("productName");
            String productNameNoCount = payInfo.getString("productNameNoCount"); 
            Integer count = payInfo.getInt("count");
            String vipLevel = payInfo.optString("vipLevel", "0"); 
            String balance = payInfo.optString("balance", "0"); 
            String terminalId = payInfo.optString("terminalId", "0");
            String developerUrl = payInfo.optString("developerUrl", ""); 
            // The ratio is read from the key "rotio", exactly as spelled.
            Integer ratio = payInfo.optInt("rotio", 1);
            String extraData = payInfo.optString("extraData", "");     

            // An empty productId returns without paying and without any serviceCB.
            if (TextUtils.isEmpty(productId)) {
                return;
            }

            // Success replies {"status":0,"msg":{"tradeId":...}} with the order id from the bundle
            // key "key_order_id". Failure replies status 1 with the SDK error code, message and
            // productId, which the callback reads from the final local.
            CSMasterCallBack<Bundle> payCallback = new CSMasterCallBack<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    String orderId = bundle.getString("key_order_id");
                    try {
                        JSONObject info = new JSONObject();
                        JSONObject msg = new JSONObject();
                        info.put("status", 0);
                        msg.put("tradeId", orderId);
                        info.put("msg", msg);
                        Log.w("SDKMgr", "支付成功:"+orderId);
                        CallJS.ins().serviceCB(info.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(CSMasterErrorInfo errorInfo) {
                    try {
                        JSONObject info = new JSONObject();
                        JSONObject msg = new JSONObject();
                        info.put("status", 1);
                        msg.put("errorCode", errorInfo.getErrorCode());
                        msg.put("errorMsg", errorInfo.getErrorMsg());
                        msg.put("productionId", productId);
                        info.put("msg", msg);
                        Log.w("SDKMgr", "支付失败回调");
                        CallJS.ins().serviceCB(info.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The role data is nested as a CpUserInfo, and the zone id and name are also set
            // directly on the pay info.
            CSMasterCpPayInfo masterPayInfo = new CSMasterCpPayInfo();
            CSMasterCpUserInfo.Builder builder = new CSMasterCpUserInfo.Builder();
            builder.setRoleName(roleName)
                    .setRoleId(roleId)
                    .setUserName(userName)
                    .setGameLevel(gameLevel)
                    .setVipLevel(vipLevel)
                    .setZoneId(zoneId)
                    .setZoneName(zoneName)
                    .setBalance(balance);
            masterPayInfo.setCpUserInfo(builder.build());
            masterPayInfo.setDeveloperUrl(developerUrl);
            masterPayInfo.setAmount(amount);
            masterPayInfo.setRatio(ratio);
            masterPayInfo.setProductName(productName);
            masterPayInfo.setProductId(productId);
            // The app name comes from string resources, not from the order.
            masterPayInfo.setAppName(this.mActivity.getString(R.string.app_name));
            masterPayInfo.setZoneId(zoneId);
            masterPayInfo.setZoneName(zoneName);
            masterPayInfo.setTerminalId(terminalId);
            masterPayInfo.setExtraData(extraData);
            masterPayInfo.setProductNameNoCount(productNameNoCount);
            masterPayInfo.setCount(count);
            this.masterSDK.doPayBySDK(this.mActivity, masterPayInfo, payCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for account switches from the SDK float view. On success it stores the new account
     * and marks login. Then it either notifies logout (if onSDKLogout was called earlier) or asks
     * for a page reload.
     */
    private CSMasterCallBack<CSMasterGotUserInfo> switchCallback = new CSMasterCallBack<CSMasterGotUserInfo>() {
        @Override
        public void onSuccess(CSMasterGotUserInfo userInfo) {
            Log.e("tag","------------switchCallback------onSuccess"+userInfo.toString());
            uInfo = userInfo;
            isLogin = true;
            if(sdkLogoutCallback){
                CallJS.ins().onSDKLogoutCB("3");
            }else {
                CallJS.ins().onJsReload(true);
            }
        }
        @Override
        public void onFailed(CSMasterErrorInfo error) {
            // Any failure clears the login. Only error code -1000103 also triggers the same
            // notify-or-reload choice; other codes are just logged.
            isLogin = false;
            uInfo = null;
            Log.e("tag","------------switchCallback------onFailed");
            switch (error.getErrorCode()) {
                case -1000103:
                    if(sdkLogoutCallback){
                        CallJS.ins().onSDKLogoutCB("3");
                    }else{
                        CallJS.ins().onJsReload(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both outcomes are posted to JSBdg.m_Handler, so the state changes and the reply run on that
     * handler's thread, not the SDK's callback thread.
     */
    private CSMasterCallBack<CSMasterGotUserInfo> loginCallBack = new CSMasterCallBack<CSMasterGotUserInfo>() {
        public void onSuccess(final CSMasterGotUserInfo userInfo) {
            JSBdg.m_Handler.post(new Runnable() { 
                public void run() {
                    Log.w(">>>>>>sdk>>>>>>", "###_登录成功 env:" + userInfo.getEnv());
                    // isLogin and uInfo must be set before callBackLogin, because it reads uInfo.
                    isLogin = true;
                    uInfo = userInfo;
                    callBackLogin();
                }
            });
        }

        public void onFailed(final CSMasterErrorInfo masterErrorInfo) {
            JSBdg.m_Handler.post(new Runnable() { 
                public void run() {
                    isLogin = false;
                    uInfo = null;
                    Log.w(">>>>>>sdk>>>>>>", "###_登录失败回调\n" + masterErrorInfo.getErrorMsg());
                    // Only error code -1000103 shows the splash and reloads; for any other failure
                    // no login reply is sent.
                    switch (masterErrorInfo.getErrorCode()) {
                        case -1000103:
                            SplashDialogMgr.ins().showSplash();
                            CallJS.ins().onJsReload(true);
                            break;
                    }
                }
            });
        }
    };


    /**
     * If the SDK has its own quit UI, that UI decides, and only its quit path runs the shutdown.
     * Otherwise a local confirm dialog does the same shutdown on the positive button. Both paths
     * destroy the SDK, finish the activity and then send exitGameCB; cancel does nothing.
     */
    public void exitGame() {
        if (this.masterSDK.hadPlatformQuitUI()) {
            this.masterSDK.quit(this.mActivity, new CSMasterQuitCallBack() {
                public void quit() {
                    SDKMgr.this.masterSDK.destroySDK(SDKMgr.this.mActivity);
                    SDKMgr.this.mActivity.finish();
                    CallJS.ins().exitGameCB();
                }

                public void cancel() {
                }
            });
            return;
        }
        new AlertDialog.Builder(this.mActivity).setTitle("是否确认退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SDKMgr.this.masterSDK.destroySDK(SDKMgr.this.mActivity);
                SDKMgr.this.mActivity.finish();
                CallJS.ins().exitGameCB();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

 /**
  * Shuts down without confirmation and without sending exitGameCB to CallJS.
  */
 public void exit(){
        //退出app
        if (this.mActivity != null) {           
            this.masterSDK.destroySDK(this.mActivity);
            this.mActivity.finish();
        }
    }    
    /**
     * The flag is never reset here, so it holds for the rest of this SDKMgr's life.
     */
    public void onSDKLogout(){ //SDK注销
        this.sdkLogoutCallback = true;
    }
    /**
     * Writes the static field through the instance.
     */
    public void onBatteryChange(){
        this.isBatteryChange = true;
    }


    /**
     * Local state is cleared and logoutCB is sent at once, without waiting for the SDK. SDK
     * success clears the state again; failure is only logged, so the local state stays logged out
     * either way.
     */
    public void logout(){
        this.masterSDK.logout(this.mActivity, new CSMasterCallBack<String>() {
            public void onFailed(CSMasterErrorInfo info) {
                Log.w("SDKMgr", "注销失败");
            }
            public void onSuccess(String s) {
                Log.w("SDKMgr", "注销成功");
                uInfo = null;
                isLogin = false;
            }
        });
        this.uInfo = null;
        this.isLogin = false;
        CallJS.ins().logoutCB(); 
    }

    public void switchUser() {

    }


    /**
     * Sends role data to the SDK. "action" is required, and a missing action skips the whole call
     * without a reply. Every other key has a default, and cpTimestamp becomes 0 when missing.
     */
    public void submitUserInfo(String roleInfo) {
        Log.e("SDKMgr", "提交用户信息：" + roleInfo);
        JSONObject info = null;
        try {
            info = new JSONObject(roleInfo);
            Integer action = info.getInt("action");
            int power = info.optInt("power", 0);
            String roleName = info.optString("roleName", ""); 
            String roleId = info.optString("roleId", "");              
            String userName = info.optString("userName", ""); 
            String gameLevel = info.optString("gameLevel", ""); 
            String serverId = info.optString("zoneId", "0");        
            String serverName = info.optString("zoneName", ""); 
            String cpSign = info.optString("cpSign", "");              
            Integer cptimestamp = info.optInt("cpTimestamp");     
            Integer roleCTime = info.optInt("roleCTime", 0);

            int professionId = info.optInt("professionId", 0);            
            String profession = info.optString("profession", "无");             
            String vipLevel = info.optString("vipLevel", "0"); 
            String guildName = info.optString("guildName", "无");            
            int guildId = info.optInt("guildId", 0);                 
            String guildTitleName = info.optString("guildTitleName", "无"); 
            int guildTitleId = info.optInt("guildTitleId", 0);
            String gender = info.optString("gender", "无");                    
            String balance = info.optString("balance", "0");                
            String firstRechargeAmount = info.optString("firstRechargeAmount", "0");
            String totalRecharge = info.optString("totalRechargeAmount", "0");
            CSMasterPlatformSubUserInfo.Builder userInfoBuilder = new CSMasterPlatformSubUserInfo.Builder();

            // When logged in, the SDK user id replaces any userName from the caller; this relies
            // on uInfo being set whenever isLogin is true.
            if(this.isLogin){
                userName = this.uInfo.getUser_id();
            }
            userInfoBuilder
                    .setPower(power)
                    .setProfessionId(professionId)
                    .setProfession(profession)
                    .setGuildName(guildName)
                    .setGuildId(guildId)
                    .setGuildTitleId(guildTitleId)
                    .setGuildTitleName(guildTitleName)
                    .setGender(gender)
                    .setUserName(userName) 
                    .setRoleName(roleName)        
                    .setRoleId(roleId)                
                    .setGameLevel(gameLevel)
                    .setZoneId(serverId) 
                    .setZoneName(serverName)    
                    .setBalance(balance)
                    .setRoleCTime(roleCTime)
                    .setVipLevel(vipLevel)
                    .setFirstRechargeAmount(firstRechargeAmount)
                    .setTotalRechargeAmount(totalRecharge)
                    .setCpSign(cpSign)
                    .setCpTimestamp(cptimestamp)
                    .setCpSignMode("2")                 
                    .setFriendsList(null); 

            // Maps action 0-4 to enter server, level up, create role, login and role logout; any
            // other value, for example 7, falls back to ENTER_SERVER.
            CSMasterGameAction gameAction = CSMasterGameAction.ENTER_SERVER;
            switch (action) {
                case 0: gameAction = CSMasterGameAction.ENTER_SERVER; break;
                case 1: gameAction = CSMasterGameAction.LEVEL_UP; break;
                case 2: gameAction = CSMasterGameAction.CREATE_ROLE; break;
                case 3: gameAction = CSMasterGameAction.LOGIN; break;
                case 4: gameAction = CSMasterGameAction.ROLE_LOGOUT; break;
                default: gameAction = CSMasterGameAction.ENTER_SERVER; 
            }
            this.masterSDK.submitUserInfo(this.mActivity, gameAction, userInfoBuilder.build());
            // Sent right after the submit call, whatever the SDK then does with the data.
            CallJS.ins().submitUserInfoCB();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Both "onlineTime" and "totalOnlineTime" must be integers; if either is missing, there is no
     * SDK call and no reply.
     */
    public void submitUserOnlineTime(String data) {
        try {
            JSONObject info = new JSONObject(data);
            int onLineTime = info.getInt("onlineTime"); 
            int totalGameTime = info.getInt("totalOnlineTime"); 
            this.masterSDK.submitUserOnlineTime(this.mActivity, onLineTime, totalGameTime);
            CallJS.ins().submitUserOnlineTimeCB();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code is passed on unchanged, and the reply is sent at once without any SDK result.
     */
    public void submitGiftCode(String code) {
        this.masterSDK.submitGiftCode(this.mActivity, code);
        CallJS.ins().submitGiftCodeCB();
    }

    public void getChannelName() {
        CallJS.ins().getChannelNameCB(this.masterSDK.getChannelName());
    }


    /**
     * Does nothing when the SDK has no user center; the result is only logged, and no CallJS reply
     * is sent.
     */
    public void userCenter() {
        if (this.masterSDK.hadUserCenter()) {
            this.masterSDK.onUserCenter(new CSMasterCallBack<String>() {
                public void onFailed(CSMasterErrorInfo info) {
                    Log.e("tag", "onFailure:" + info.getErrorMsg() + "   code:" + info.getErrorCode());
                }
                public void onSuccess(String s) {
                    Log.e("tag", "onSuccess:" + s);
                }
            });
        }
    }

    /**
     * Answers a status query with {"type":...,"result":bool}. For example,
     * {"type":"hasLogin","args":""} after login replies result true. "args" must be present or the
     * JSONException drops the reply, though its value is unused. An unknown type replies false.
     */
    public void sendMessageToPlatform(String str) {
        if(!this.isInitOK){
            return;
        }
        System.out.println("as sendMessageToPlatform>>>" + str);
        try {
            JSONObject params = new JSONObject(str);
            String type = params.getString("type");
            params.getString("args");
            Boolean result = false;
            JSONObject jsParams = new JSONObject();
            switch (type) {
                case "hasInitSdk":
                    result = this.isInitOK;
                    break;
                case "hasLogin":
                    result = this.isLogin;
                    break;
                case "hasSwitchUser":
                    result = this.hasSwitchUser;
                    break;
                // Besides answering, this query starts exitGame when the SDK has its own quit UI.
                case "checkIsExit":
                    result = this.masterSDK.hadPlatformQuitUI();
                    if (result) {
                        exitGame();
                    }
                    break;
                case "hasUserCenter":
                    result = this.masterSDK.hadUserCenter();
                    break;
            }
            jsParams.put("type", type);
            jsParams.put("result", result);
            CallJS.ins().sendMessageToPlatformCB(jsParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as callBackLogin but as a JSONObject. When no one is logged in it
     * sends {"error":"Not logged in"} instead.
     */
    public void getAccountInfo() {
        if (this.uInfo != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("channel", this.uInfo.getChannel());
                result.put("userId", this.uInfo.getUser_id());
                result.put("token", this.uInfo.getUser_id_token());
                result.put("gameId", this.uInfo.getGameId());
                result.put("sdkTag", "");
                result.put("timestamp", this.uInfo.getTimestamp());
                result.put("env", this.uInfo.getEnv());
                result.put("companyId", this.uInfo.getCompany_id());
            } catch (JSONException e) {
                Log.e("SDKBdg", "Error creating account info JSON", e);
                e.printStackTrace();
            }
            CallJS.ins().getAccountInfoCB(result);
        } else {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("error", "Not logged in");
            } catch (JSONException e) {
                Log.e("SDKBdg", "Error creating error JSON", e);
            }
            CallJS.ins().getAccountInfoCB(errorJson);
        }
    }



    public void getIsLogin(){
        CallJS.ins().getIsLoginCB(this.isLogin);
    }
    /**
     * Reads one string from the private "AppData" preferences, with params as the key; a missing
     * key replies "". A null activity or key sends no reply.
     */
    public void getValue(String params) {
        if (this.mActivity == null || params == null) {
            return;
        }
        try {
            SharedPreferences sharedPref = this.mActivity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
            String value = sharedPref.getString(params, "");
            CallJS.ins().getValueCB(value);
        } catch (Exception e) {
            Log.e("SDKBdg", "Error getting value", e);
        }
    }
    /**
     * params must be a JSON object, and each member is stored as a string under its own name. For
     * example, {"a":1} stores "1" under "a", since getString converts the number. An empty object
     * writes nothing but still replies. Bad JSON is logged and sends no reply.
     */
    public void setValue(String params) {
        if (this.mActivity == null || params == null) {
            return;
        }
        try {
            SharedPreferences sharedPref = this.mActivity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            JSONObject jsonObject = new JSONObject(params);
            JSONArray keys = jsonObject.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    String value = jsonObject.getString(key);
                    editor.putString(key, value);
                    Log.d("JSON", "Key: " + key + ", Value: " + value);

                }
                // apply() saves to disk in the background, so the reply below may come before the
                // write finishes.
                editor.apply();
            }
            CallJS.ins().setValueCB();
        } catch (JSONException e) {
            Log.e("SDKBdg", "Error setting value", e);
            e.printStackTrace();
        }
     }

    public void onActivityStarted(){   
        this.activityStarted = true;
    }
    public void onActivityStopped(){
        this.activityStopped = true;
    }

    /**
     * Copies the text as plain clip data labelled "Label"; copyContentCB is sent only when the
     * clipboard service exists and no exception occurs.
     */
    public void copyContent(String text) {
        if (this.mActivity == null || text == null) {
            return;
        }
        System.out.println("copyToClip text = " + text);

        try {
            ClipboardManager clipboard = (ClipboardManager) this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Label", text);
                System.out.println("ClipData data = " + clip.toString());
                clipboard.setPrimaryClip(clip);
                CallJS.ins().copyContentCB();
            }
        } catch (Exception e) {
            Log.e("SDKBdg", "Error copying content", e);
        }
    }

    /**
     * The parsing and view work run on the UI thread. openExternalUrlWindowCB is sent from the
     * calling thread once runOnUiThread returns, so it is sent even when the JSON is invalid. From
     * a background thread it may also be sent before the page appears.
     */
    public void openExternalUrlWindow(String param) {
        System.out.println("openExternalUrl --param: " + param);
        mActivity.runOnUiThread(() -> {
            try {
                JSONObject params = new JSONObject(param);
                String url = params.getString("url");
                Boolean isInside = params.getBoolean("isInside");

                // true builds the in-app overlay; false hands the URL to another app through
                // ACTION_VIEW.
                if (isInside) {
                    // A page still open is closed first, so each open leaves one container.
                    closeWebView();
                    defaultContentView = mActivity.findViewById(android.R.id.content);
                    
                    // The vertical stack is a 100 px title bar, an 8 px progress bar and the
                    // WebView filling the rest; the sizes are raw pixels, not dp.
                    container = new LinearLayout(mActivity);
                    container.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setBackgroundColor(Color.WHITE);

                    
                    LinearLayout titleBar = new LinearLayout(mActivity);
                    titleBar.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            100));
                    titleBar.setOrientation(LinearLayout.HORIZONTAL);
                    titleBar.setGravity(Gravity.CENTER_VERTICAL);
                    titleBar.setPadding(20, 0, 20, 0);
                    titleBar.setBackgroundColor(Color.parseColor("#f5f5f5"));

                    
                    ImageButton closeButton = new ImageButton(mActivity);
                    closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    closeButton.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
                    closeButton.setBackground(null);
                    // Closing from this button does not send closeExternalUrlWindowCB.
                    closeButton.setOnClickListener(v -> closeWebView());

                    
                    TextView titleText = new TextView(mActivity);
                    titleText.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setTextSize(18);
                    // Placeholder text until onPageFinished puts the page title in its place.
                    titleText.setText("网页浏览中...");

                    
                    titleBar.addView(closeButton);
                    titleBar.addView(titleText);

                    
                    ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            8));
                    // A max of 100 matches the 0-100 range that onProgressChanged delivers.
                    progressBar.setMax(100);

                    
                    webView = new WebView(mActivity);
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

                    // JavaScript and DOM storage are on, while file and content access are off.
                    // Mixed content uses compatibility mode, and the user agent is a fixed desktop
                    // browser string.
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webSettings.setAllowFileAccess(false);
                    webSettings.setAllowContentAccess(false);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36");
                    // Remote debugging of the page is on only when the app is built with the
                    // debuggable flag.
                    WebView.setWebContentsDebuggingEnabled((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                    
                    // The bar shows when a page starts. When it finishes, the bar hides and the
                    // title bar shows the page's title.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                            titleText.setText(view.getTitle());
                        }
                    });

                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            progressBar.setProgress(newProgress);
                            // Also hides the bar at 100%, in case this progress call comes before
                            // onPageFinished.
                            if (newProgress == 100) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                    container.addView(titleBar);
                    container.addView(progressBar);
                    container.addView(webView);

                    // Attached to the decor view rather than the content view, so the overlay
                    // covers the whole window above the activity's content.
                    ViewGroup rootView = (ViewGroup)mActivity.getWindow().getDecorView();
                    rootView.addView(container);

                    // Loading starts only after the views are attached.
                    webView.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            });
        CallJS.ins().openExternalUrlWindowCB();
    }

    /**
     * The reply is sent as soon as the close is requested, not after the views are removed.
     */
    public void closeExternalUrlWindow() {
        this.closeWebView();
        CallJS.ins().closeExternalUrlWindowCB();
    }

    /**
     * Tears down the overlay on the UI thread: the page is stopped, cleared and blanked, then the
     * WebView is paused and destroyed, and last the container is detached from the decor view.
     * Both fields are set to null afterwards, so a second call does nothing. An error while
     * detaching is logged and does not stop the cleanup.
     */
    private void closeWebView() {
        if (this.mActivity == null) return;

        mActivity.runOnUiThread(() -> {
            if (this.webView != null) {
                this.webView.stopLoading();
                this.webView.clearHistory();
                this.webView.clearCache(true);
                this.webView.loadUrl("about:blank");
                this.webView.onPause();
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }

            if (this.container != null) {
                try {
                    ViewGroup rootView = (ViewGroup)this.mActivity.getWindow().getDecorView();
                    rootView.removeView(this.container);
                } catch (Exception e) {
                    Log.e("SDKBdg", "Error removing container view", e);
                }
                this.container = null;
            }
        });
    }

    

}
