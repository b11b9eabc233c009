/*
 * Supplies the default, channel-independent behaviour behind both platform API interfaces, and
 * keeps shared state in static fields: the application context, the current Activity and the
 * channel name. initApplication must run first. It loads the config, applies any host override,
 * installs the crash handler, runs one-time activation guarded by a stored "initing" flag, and
 * starts the debouncer. initGameActivity then records the Activity that later teardown relies on.
 * Login, order and ad-order calls check the network, add or rename fields, and hand the request to
 * HTTP task classes that answer through the caller's callback. Role reports either pass through
 * the debouncer (level-up) or go out at once, and the lifecycle hooks pause, resume and release
 * that debouncer and clear the stored identity.
 */
package com.cs.master.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterTypeCallBack;
import com.cs.master.callback.CSMasterUpdateCallback;
import com.cs.master.callback.OpenAppProtocolCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterAdOrderInfo;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.CSMasterSDKConfigInfo;
import com.cs.master.entity.collect.CSMasterEnterDataChannel;
import com.cs.master.entity.collect.CSMasterEnterDataTask;
import com.cs.master.entity.member.CSMasterMemberInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotAdPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.pay.CSMasterPayChannel;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterLoginChannel;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.http.CSHttpUtil;
import com.cs.master.http.CSMasterAdOrderTask;
import com.cs.master.http.CSMasterGotAdOrderNewTask;
import com.cs.master.http.CSMasterGotPayOrderNewTask;
import com.cs.master.http.CSMasterGotPayOrderTask;
import com.cs.master.http.CSMasterGotUserNewTask;
import com.cs.master.http.CSMasterGotUserTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.http.reportRole.CSMasterReportRoleDataTask;
import com.cs.master.utils.AppPreference;
import com.cs.master.utils.BroadCastUtils;
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.CrashHandler;
import com.cs.master.utils.DataAnalysis;
import com.cs.master.utils.DebounceExecutor;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.HostFreeze;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;
import com.cs.master.utils.ReflectionOaidUtil;
import com.cs.master.utils.SharedPreferenceUtil;
import com.cs.master.utils.UIUtil;
import com.cs.master.utils.UpdateUtil;
import com.cs.master.utils.decrypt.CSRsaTool;
import com.cs.master.widget.CSFloatViewManager;
import com.cs.master.widget.CSMasterUPdateDialog;
import com.cs.master.widget.agreementView.CSGuideAgreeDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登陆，充值，用户信息上传
 *
 */
public abstract class CSMasterBaseSDK implements CSMasterApi.CSMasterPlatformAPI, CSMasterApi.MasterCSAPI {

    /**
     * Version shown in the init logs; both ad-order methods put the literal "3.0.0" into their
     * request maps instead of reading this field, so changing it alone leaves those requests
     * unchanged.
     */
    public static String SDKVERSION = "3.0.0";
    /**
     * Set by initApplication and static so any instance can reach it; it stays null until that
     * call.
     */
    public static Context application;
    /**
     * Status codes and messages for the init result: 1 for success, 0 for failure, -1 while
     * initialization is still running.
     */
    public static int CSCODE_INIT_SUCCESS = 1;//sdk 初始化成功
    public static String CSMSG_INIT_SUCCESS = "初始化成功";//sdk 初始化成功
    public static int CSCODE_INIT_FAIL = 0;//sdk 初始化失败
    public static String CSMSG_INIT_FAIL = "初始化失败";//sdk 初始化失败
    public static int CSCODE_INITING_FAIL = -1;//sdk 正在初始化
    public static String CSMSG_INITING_FAIL = "正在初始化";//sdk 正在初始化


    /**
     * Holds the Activity from the latest initGameActivity call. getContent returns it, destroySDK
     * and onDestroy use it for broadcast teardown, and killAllProcess dereferences it without a
     * null check.
     */
    public static Activity mActivity;
    public static Object[] objects = new Object[0];
    /**
     * These callbacks are only stored by this class (by initGameActivity, login, doPayBySDK, quit
     * and setScreenCapturer). Apart from quit passing its callback to UIUtil, nothing here invokes
     * them.
     */
    public CSMasterInitCallBack initCallBack;
    public CSMasterCallBack<CSMasterGotUserInfo> loginCallBack;
    public CSMasterCallBack<Bundle> payCallBack;
    public CSMasterQuitCallBack quitCallBack;
    public CSScreenCapturer capturerCallback;

    /**
     * Assigned in initApplication; configInfo comes from ConfigUtil.loadConfig with the subclass's
     * keys, and a non-zero error code in it stops initialization early.
     */
    public CSMasterConfig masterConfig;
    public CSMasterSDKConfigInfo configInfo;

    /**
     * Refreshed from getChannelName by both initGameActivity overloads; it stays empty until one
     * of them runs.
     */
    public static String channelName = "";

    /**
     * Overwritten with the current time by each call to timeOut or setTtimeOut. A caller that
     * passes this.startTime back in therefore measures from the previous check.
     */
    public long startTime = 0;
    private OpenAppProtocolCallBack openAppProtocolCallBack;
    private CSGuideAgreeDialog agreeDialog;

    /**
     * Elapsed time is cut to whole seconds by integer division, and the result must exceed 1. So
     * 1,999 ms gives 1 (false) and 2,000 ms gives 2 (true). As a side effect, startTime is reset
     * to now.
     */
    public boolean timeOut(long startTime) {
        long endTime = System.currentTimeMillis();
        this.startTime = endTime;
        long allTime = ((endTime - startTime) / 1000);
        return allTime > 1;
    }

    /**
     * Same computation with a caller-chosen limit: with netWorkTimeOut 3, 3,500 ms truncates to 3
     * and returns false, while 4,000 ms returns true.
     */
    public boolean setTtimeOut(long startTime, int netWorkTimeOut) {
        long endTime = System.currentTimeMillis();
        this.startTime = endTime;
        long allTime = ((endTime - startTime) / 1000);
        return allTime > netWorkTimeOut;
    }

    /**
     * Returns the stored Activity, so it is null before initGameActivity.
     */
    public Context getContent() {
        return mActivity;
    }

    /**
     * Subclass hooks: the channel name feeds channelName, the permission setup and the report
     * gating in submitUserInfo; the config keys go to ConfigUtil.loadConfig; the quit-UI flag is
     * only logged by quit.
     */
    public abstract String getChannelName();

    public abstract String getPlatformVersion();

    public abstract boolean hadPlatformQuitUI();

    public abstract String[] getConfigKeys();

    @Override
    public void initApplication(Context application, CSMasterConfig masterConfig) {
        // masterConfig is dereferenced here before any other step, so a null config throws at
        // once.
        LogUtil.e("==========initApplication==========" + SDKVERSION + "  masterConfig:" + masterConfig.toString());
        CSMasterBaseSDK.application = application;
        CSPermissionUtil.isOpenAccredit = masterConfig.isOpenAccredit();
        // The flag is read before anything can reset it. If it is still true from an earlier run,
        // the activation block and the debouncer setup below are skipped. destroySDK and onDestroy
        // clear it.
        boolean initing = AppPreference.getInstance(application).getBoolean("initing", false);


        // A stored host that is non-empty and differs from BASE_URL is registered under the
        // NEW_URL key. An empty host, or one equal to BASE_URL, leaves urlMap untouched.
        HostFreeze.initHostConf(application);
        String host = HostFreeze.getHost(null);
        if (!TextUtils.isEmpty(host)) {
            if (!host.equals(CSMasterHttp.BASE_URL)) {
                CSMasterHttp.urlMap.put(CSMasterHttp.NEW_URL, host);
            }
        }



        AppPreference.initSharePreference(application);

        // Class-loading failure is only printed and does not stop initialization.
        try {
            //预先加载 AsyncTask 类
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.masterConfig = masterConfig;
        LogUtil.i("masterConfig:" + this.masterConfig.toString());
        //添加配制文件
        configInfo = ConfigUtil.loadConfig(application, getConfigKeys());

        // A config error returns before the crash handler, activation and DebounceExecutor.init.
        // Later debouncer calls then depend on submitUserInfo's own init call or on the try/catch
        // blocks in onResume and onPause.
        if (configInfo.getErrorCode() != 0) {
            LogUtil.i("缺少sdk.properties文件");
            return;
        }




        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(application, configInfo, this);

        // Skips activation and the debouncer setup while an earlier initialization is still marked
        // as running.
        if (initing) {
            return;
        }
        // Set before the asynchronous unique-id request starts, so a repeated initApplication call
        // made before either callback fires returns at the check above.
        AppPreference.getInstance(application).putBoolean("initing", true);

        //激活逻辑

        if (AppPreference.getInstance(application).isNeedActivation()) {
            // Both outcomes clear the flag, so a failed unique-id request does not block the next
            // initialization.
            CSUniqueIDUtil.getUniqueId(application, new CSMasterCallBack<String>() {
                @Override
                public void onSuccess(String message) {
                    LogUtil.i("libMaster", "获取UniqueId成功");
                    AppPreference.getInstance(application).putBoolean("initing", false);
                }

                @Override
                public void onFailed(CSMasterErrorInfo errorInfo) {
                    LogUtil.i("libMaster", "获取UniqueId失败");
                    AppPreference.getInstance(application).putBoolean("initing", false);
                }
            });
        } else {
            LogUtil.e("无需激活");
            AppPreference.getInstance(application).putBoolean("initing", false);
        }


        // Debounce window of 5 × 1000 = 5,000 ms; submitUserInfo calls init again with the same
        // window on every report.
        DebounceExecutor.init(application, 5 * 1000L);

    }

    /**
     * The dialog is created once with the first Context passed and then reused. Later calls only
     * replace the callback and show it again, even if they pass a different Context.
     */
    public void showGuideProtocolDialog(Context activity, OpenAppProtocolCallBack openAppProtocolCallBack) {
        this.openAppProtocolCallBack = openAppProtocolCallBack;
        if (agreeDialog == null) {
            agreeDialog = new CSGuideAgreeDialog(activity);
        }
        agreeDialog.setCallBack(this.openAppProtocolCallBack);
        agreeDialog.show();
    }

    /**
     * Hides the reused dialog without discarding it; it does nothing if showGuideProtocolDialog
     * was never called.
     */
    public void hideAppProtoclDialog() {
        if (agreeDialog != null) {
            agreeDialog.hide();
        }
    }


    @Override
    @Deprecated
    public void initGameActivity(Activity activity) {
        LogUtil.e("==========initGameActivity==========1.1.2 切勿再使用该初始化接口 请使用带有初始化回调的接口");
        mActivity = activity;
        channelName = getChannelName();

        // Permission setup runs when the manifest meta-data "CS_Permissions_CallBack" is true or
        // missing, since the default passed is true.
        if (CSPermissionUtil.getMetaValue(activity, "CS_Permissions_CallBack", true)) {
            CSPermissionUtil.initPermission(mActivity, getChannelName());
        }

        initOaid(activity.getApplication());
    }

    @Override
    public void initGameActivity(Activity activity, CSMasterInitCallBack initCallBack) {
        LogUtil.i("==========initGameActivity new ==========" + SDKVERSION);
        mActivity = activity;
        channelName = getChannelName();
        this.initCallBack = initCallBack;
        if (CSPermissionUtil.getMetaValue(activity, "CS_Permissions_CallBack", true)) {
            CSPermissionUtil.initPermission(mActivity, getChannelName());
        }

        initOaid(activity.getApplication());
    }

    /**
     * Loads the OAID helper class by reflection and calls its static initApplication. If the class
     * or method is missing, the exception is logged and ReflectionOaidUtil is skipped as well. The
     * final log line runs whether or not these steps succeeded.
     */
    void initOaid(Application application) {
        try {
            Class<?> oaidClass = Class.forName("com.cs.csgamesdk.util.OaIdUtils");
            Method initApplicationMethod = oaidClass.getMethod("initApplication", Application.class);

            initApplicationMethod.invoke(null, application);

            ReflectionOaidUtil.initOAIDWithReflection(application.getApplicationContext(), new CSMasterCallBack<String>() {

                @Override
                public void onSuccess(String oaid) {
                    Log.e("libMaster", "initOaid onSuccess：" + oaid);
                }

                @Override
                public void onFailed(CSMasterErrorInfo errorInfo) {
                    Log.e("libMaster", "initOaid onFailed：" + errorInfo.toString());
                }
            });

        } catch (Exception e) {
            Log.e("libMaster", "initApplication OAID异常：" + e.toString());
        }

        Log.e("libMaster", "==DevicesUtil getOaid：" + DevicesUtil.getOaid());
    }

    @Override
    public void login(Context activity, CSMasterCallBack<CSMasterGotUserInfo> loginCallBack) {
        LogUtil.i("==========login==========");
        this.loginCallBack = loginCallBack;
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context activity, CSMasterCallBack<CSMasterGotUserInfo> switchAccountCallBack) {
        LogUtil.i("==========setFloatViewSwitchAccountListener==========");
    }

    @Override
    public void doPayBySDK(Context activity, CSMasterCpPayInfo csMasterCpPayInfo, final CSMasterCallBack<Bundle> payCallBack) {
        LogUtil.i("==========doPayBySDK========== ");
        Log.e("doPayBySDK", "asterCpPayInfo:" + csMasterCpPayInfo.toString());
        this.payCallBack = payCallBack;
    }

    @Override
    public void submitGiftCode(Context context, String codeNum) {
        LogUtil.i("==========submitGiftCode==========");
    }

    @Override
    public void submitUserInfo(Context context, CSMasterGameAction gameAction, CSMasterPlatformSubUserInfo platformSubUserInfo) {
        LogUtil.i("==========submitUserInfo==========:" + gameAction);
        Log.e("tag submitUserInfo", "当前渠道：" + getChannelName() + " action:" + gameAction + " userInfo："
                + platformSubUserInfo.getUser_id() + " userName:" + platformSubUserInfo.getUserName() + " roleId:" + platformSubUserInfo.getRoleId() + " roleName:" + platformSubUserInfo.getRoleName()
                + " gameLevel:" + platformSubUserInfo.getGameLevel() + " zoneId:" + platformSubUserInfo.getZoneId() + " zoneName:" + platformSubUserInfo.getZoneName() + " balance:" + platformSubUserInfo.getBalance()
                + " vipLevel:" + platformSubUserInfo.getVipLevel() + " power:" + platformSubUserInfo.getPower() + " roleCTime:" + platformSubUserInfo.getRoleCTime()
                + " firstRechargeAmount:" + platformSubUserInfo.getFirstRechargeAmount() + " totalRechargeAmount:" + platformSubUserInfo.getTotalRechargeAmount()
                + " cpSign:" + platformSubUserInfo.getCpSign() + " cpSignMode:" + platformSubUserInfo.getCpSignMode() + " cpTimestamp:" + platformSubUserInfo.getCpTimestamp());

        // Only a null action stops here, because an enum constant never equals a String.
        if (gameAction == null || gameAction.equals("")) {
            Log.e("submitUserInfo", "========= Warn action == null ===========");
            return;
        }

        if ("9377".equals(getChannelName())) return;
        DebounceExecutor.init(context, 5 * 1000L);
        if (gameAction == CSMasterGameAction.ENTER_SERVER) {
            CSMasterEnterDataChannel channel = new CSMasterEnterDataChannel(context, platformSubUserInfo);
            CSMasterEnterDataTask.newInstance().doRequest(channel);
        }
        // When no token is stored, the four-letter string "null" is read and sent as the token.
        String cs_jwt_token = SharedPreferenceUtil.getPreference(context, "cs9_jwt_token", "null").toString();
        //新版本上传接口
        if (gameAction == CSMasterGameAction.LEVEL_UP) {
            //防抖
            DebounceExecutor.getInstance().submit(platformSubUserInfo, levelUpCallback);
        } else {
            ReportRoleMethod(context, gameAction, platformSubUserInfo, cs_jwt_token, CSMasterHttp.NEW_URL_Report_Role);
        }

    }

    /**
     * 升级日志添加防抖机制
     */
    private final DebounceExecutor.DebounceCallback levelUpCallback = new DebounceExecutor.DebounceCallback() {
        @Override
        public void onExecute(Context context, CSMasterPlatformSubUserInfo userInfo) {
            // Runs when the debounce window ends, with the user info the debouncer passes in. The
            // token is read again at that moment, so a token saved after the submit call is the
            // one used.
            LogUtil.i("fusion DebounceCallback userInfo:" + userInfo.toString());
            String cs_jwt_token = SharedPreferenceUtil.getPreference(context, "cs9_jwt_token", "null").toString();

            ReportRoleMethod(context, CSMasterGameAction.LEVEL_UP, userInfo, cs_jwt_token, CSMasterHttp.NEW_URL_Report_Role);
        }
    };


    /**
     * Every role report, whether immediate or debounced, goes through this single call into the
     * report-role task with the given URL.
     */
    private void ReportRoleMethod(Context context, CSMasterGameAction gameAction, CSMasterPlatformSubUserInfo platformSubUserInfo, String cs_jwt_token, String report_url) {
        CSMasterReportRoleDataTask.newInstance().doReportRoleDataRequest(context, gameAction, platformSubUserInfo, cs_jwt_token, report_url);
    }

    @Override
    public void payAnalytics(Context context, String payRmbNum, String frequencyTypeStartDate) {
        LogUtil.i("==========payAnalytics==========amount:" + payRmbNum + " productName:" + frequencyTypeStartDate);
    }

    @Override
    public void submitUserOnlineTime(Context context, int userOnlineTime) {
        LogUtil.i("==========submitUserOnlineTime==========userOnlineTime:" + userOnlineTime);
    }

    @Override
    public void submitUserOnlineTime(Context context, int userOnlineTime, int totalOnlineTime) {
        LogUtil.i("==========submitUserOnlineTime==========userOnlineTime:" + userOnlineTime + "==========totalOnlineTime:" + totalOnlineTime);
    }

    @Override
    public void showFloatDialog() {
        LogUtil.i("==========showFloatDialog==========");
    }

    @Override
    public void quit(Context activity, CSMasterQuitCallBack callBack) {
        LogUtil.i("==========quit==========");
        LogUtil.i("==========this platform have exit ui:" + hadPlatformQuitUI() + "================");
        quitCallBack = callBack;
        UIUtil.showDefaultQuit(activity, callBack);
    }

    @Override
    public void destroySDK(Context context) {
        LogUtil.i("==========destroySDK==========");
        AppPreference.getInstance(context).putBoolean("initing", false);
        AppPreference.getInstance(context).setPlatformId("");
        AppPreference.getInstance(context).setUserName("");
        if (mActivity != null) {
            BroadCastUtils.destoryBroadcast(mActivity);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        killAllProcess();
    }

    /**
     * Lists the running app processes and kills every pid other than the current one, then the
     * current one. It needs mActivity to be non-null to get the ActivityManager.
     */
    private void killAllProcess() {
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            Log.e("tag", "AppProcess name==" + processInfo.processName);
            if (processInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(processInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getPlatformId(Context context) {
        LogUtil.i("==========getPlatformId==========");
        return AppPreference.getInstance(context).getPlatformId();
    }

    @Override
    public void onGotUserInfo(Context activity, String channel, Map<String, String> loginData, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        onGotUserInfo(activity, channel, loginData, null, callBack);
    }

    @Override
    public void onGotUserInfo(Context activity, String channel, Map<String, String> loginData, Map<String, String> userInfoMap, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        LogUtil.i("==========onGotUserInfo==========");
        // When there is no network, only a toast is shown and callBack is never called, so the caller
        // gets no result for this attempt.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        //多包
        addVerifMap(loginData);

        CSMasterLoginChannel csMasterLoginChannel = new CSMasterLoginChannel(activity, channel, loginData);
        CSMasterGotUserTask.newInstance(activity).doRequest(csMasterLoginChannel, userInfoMap, callBack);
        //统计激活
        if (!"9377".equals(channel)) {
            DataAnalysis.initActivation(activity, channel, true);
        }
    }

    @Override
    public void onGotUserInfoNewChannel(Context activity, String channel, Map<String, String> loginData, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        onGotUserInfoNewChannel(activity, channel, loginData, null, channelRealName, callBack);
    }

    @Override
    public void onGotUserInfoNewChannel(Context activity, String channel, Map<String, String> loginData, Map<String, String> userInfoMap, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        LogUtil.i("==========onGotUserInfo==========");
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        //多包
        addVerifMap(loginData);

        CSMasterLoginChannel csMasterLoginChannel = new CSMasterLoginChannel(activity, channel, loginData, channelRealName);
        CSMasterGotUserNewTask.newInstance(activity).doRequest(csMasterLoginChannel, userInfoMap, callBack);
        //统计激活
        if (!"9377".equals(channel)) {
            DataAnalysis.initActivation(activity, channel, true);
        }
    }

    @Override
    public void onGotUserInfoV3(Context activity, String channel, Map<String, String> loginData, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        LogUtil.i("==========onGotUserInfo==========");
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        //多包
        addVerifMap(loginData);

        CSMasterLoginChannel csMasterLoginChannel = new CSMasterLoginChannel(activity, channel, loginData, channelRealName);
        CSMasterGotUserNewTask.newInstance(activity).doRequest(csMasterLoginChannel, callBack);
        //统计激活
        if (!"9377".equals(channel)) {
            DataAnalysis.initActivation(activity, channel, true);
        }
    }

    /**
     * 多包校验参数
     *
     * @param loginData 登录参数
     */
    private void addVerifMap(Map<String, String> loginData) {
        loginData.put("pkgmd5", "error");
    }

    @Override
    public void onGotOrderInfo(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, CSMasterCallBack<CSMasterGotPayInfo> payOrderCallBack) {
        LogUtil.i("==========onGotOrderInfo==========" + payInfo.toString());
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(payInfo.getCpUserInfo().getUserName())) {
            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }
        CSMasterPayChannel payChannel = new CSMasterPayChannel(activity, channel, payInfo, params);
        CSMasterGotPayOrderTask.newInstance(activity).doRequest(payChannel, payOrderCallBack);
    }

    @Override
    public void onGotOrderInfoNewChannel(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, String channelRealName, String userId, CSMasterCallBack<CSMasterGotPayInfo> payOrderCallBack) {
        LogUtil.i("==========onGotOrderInfo==========");
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(payInfo.getCpUserInfo().getUserName())) {
            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }
        CSMasterPayChannel payChannel = new CSMasterPayChannel(activity, channel, payInfo, params, channelRealName, userId);
        CSMasterGotPayOrderNewTask.newInstance(activity).doRequest(payChannel, payOrderCallBack);
    }

    @Override
    public void onGotOrderInfoV3(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, String channelRealName, String userId, CSMasterCallBack<CSMasterGotPayInfo> payOrderCallBack) {
        LogUtil.i("==========onGotOrderInfo==========");
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(payInfo.getCpUserInfo().getUserName())) {
            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }
        CSMasterPayChannel payChannel = new CSMasterPayChannel(activity, channel, payInfo, params, channelRealName, userId);
        CSMasterGotPayOrderNewTask.newInstance(activity).doRequest(payChannel, payOrderCallBack);
    }

    @Override
    public void onGotOrderInfoOfAdPay(Context activity, CSMasterAdOrderInfo adInfo, CSMasterCallBack<CSMasterGotAdPayInfo> payOrderCallBack) {
        LogUtil.i("==========onGotOrderInfoOfAdPay==========" + adInfo.toString());
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            if (payOrderCallBack != null) {
                payOrderCallBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
            }
            return;
        }
        if (TextUtils.isEmpty(adInfo.getUsername())) {
            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }

        // Reward type comes from manifest meta-data and defaults to 1. Type 3 renames the server
        // fields: for example, the server id goes under "cp_server_id" for type 3 and under
        // "_server_id" for type 1.
        int cs_rewad_type = CSPermissionUtil.getMETADATA(activity, "cs_rewad_type", 1);
        Map<String, Object> map = new HashMap<>();
        map.put("username", adInfo.getUsername());
        map.put("user_id", adInfo.getUser_id());
        map.put("game_id", adInfo.getGame_id());
        map.put("extra_info", adInfo.getExtra_info());
        map.put("channel_code", adInfo.getChannel_code());
        map.put((cs_rewad_type == 3 ? "cp_server_id" : "_server_id"), adInfo.get_server_id());
        map.put((cs_rewad_type == 3 ? "cp_server_name" : "_server_name"), adInfo.get_server_name());
        map.put("role_id", adInfo.getRole_id());
        map.put("role_name", adInfo.getRole_name());
        map.put("sdk_version", "3.0.0");
        map.put("ad_channel", adInfo.getAd_channel());
        map.put("money", adInfo.getMoney());
        map.put("productId", adInfo.getProductId());
        map.put("gid", ConfigUtil.getAppgameAppId(activity));

        // The map is serialized to JSON and then encrypted with CSRsaTool in both branches below.
        String data = CSHttpUtil.JSONParams(map);
        LogUtil.e("request ad ", "params:" + data);
        // Type 3 wraps the access token and the encrypted data in a parameter map. Other types
        // pass the encrypted string alone. The type is passed along as well.
        if (cs_rewad_type == 3) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("access_token", adInfo.getAccess_token());
            param.put("data", CSRsaTool.encrypt(data));
            CSMasterGotAdOrderNewTask.newInstance(activity).doRequest(cs_rewad_type, param, payOrderCallBack);
        } else {
            CSMasterGotAdOrderNewTask.newInstance(activity).doRequest(cs_rewad_type, CSRsaTool.encrypt(data), payOrderCallBack);
        }
    }

    @Override
    public void onGot9377AdPayOrder(Context activity, String channel, CSMasterAdOrderInfo adInfo, CSMasterCallBack<CSMasterGotAdPayInfo> payOrderCallBack) {
        LogUtil.i("==========onGot9377AdPayOrder==========" + adInfo.toString());
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            if (payOrderCallBack != null) {
                payOrderCallBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
            }
            return;
        }

        if (TextUtils.isEmpty(adInfo.getUsername())) {
            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_LONG).show();
            LogUtil.e("username 为空");
            return;
        }

        String data = "";
        // Reward type also renames the money and game fields here: type 3 sends "game_id" and
        // "money", while the default type 1 sends "gid" and "amount", and "_server" instead of
        // "cp_server_id".
        int cs_rewad_type = CSPermissionUtil.getMETADATA(activity, "cs_rewad_type", 1);
        LogUtil.i("cs_rewad_type:" + cs_rewad_type);
        Map<String, Object> map = new HashMap<>();

        map.put("username", adInfo.getUsername());
        map.put(cs_rewad_type == 3 ? "game_id" : "gid", adInfo.getGame_id());
        map.put(cs_rewad_type == 3 ? "money" : "amount", adInfo.getMoney());
        map.put((cs_rewad_type == 3 ? "cp_server_id" : "_server"), adInfo.get_server_id());
        map.put((cs_rewad_type == 3 ? "cp_server_name" : "_server_name"), adInfo.get_server_name());
        map.put("extra_info", adInfo.getExtra_info());
        map.put("sdk_version", "3.0.0");
        map.put("role", (adInfo.getRole_name()));
        map.put("role_id", (adInfo.getRole_id()));
        map.put("role_name", (adInfo.getRole_name()));
        map.put("pay_way", adInfo.getAd_channel());
        map.put("productId", adInfo.getProductId());
        map.put("ad_channel", adInfo.getAd_channel());
        map.put("channel", adInfo.getChannel_code());
        map.put("channel_code", adInfo.getChannel_code());
        // Only channel code "tobid" adds "item_id", copied from the product id.
        if ("tobid".equals(adInfo.getChannel_code())) {
            map.put("item_id", adInfo.getProductId());
        }

        // Type 3 sends JSON encrypted with CSRsaTool through the new order task. Other types send
        // a plain prepareParam string through CSMasterAdOrderTask to the ad pay-order URL (the
        // RewardAd one for channel code "tobid").
        if (cs_rewad_type == 3) {
            data = CSHttpUtil.JSONParams(map);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("access_token", adInfo.getAccess_token());
            param.put("data", CSRsaTool.encrypt(data));
            CSMasterGotAdOrderNewTask.newInstance(activity).doRequest(cs_rewad_type, param, payOrderCallBack);
        } else {
            // Non-type-3 requests send the map as a prepared parameter string with no encryption.
            data = CSHttpUtil.prepareParam(map);

            LogUtil.e("request ad ", "params:" + data);
            CSMasterAdOrderTask.newInstance(activity).doRequest("tobid".equals(adInfo.getChannel_code()) ? CSMasterHttp.URL_AD_PAY_ORDER_TOBID : CSMasterHttp.URL_AD_PAY_ORDER, data, payOrderCallBack);
        }
    }

    @Override
    public void logout(Context activity, CSMasterCallBack<String> callBack) {
        LogUtil.i("==========logout==========");
        callBack.onSuccess("注销成功");
    }

    @Override
    public void onCheckUpdate(final Activity activity, final CSMasterUpdateCallback callback) {
        LogUtil.i("==========onCheckUpdate==========");
        UpdateUtil.checkUpdate(activity, ConfigUtil.getAppgameAppId(activity), new CSMasterTypeCallBack<String>() {
            @Override
            public void onSuccess(int statueCode, String updataUrl) {

                if (updataUrl != null) {
                    LogUtil.e("onCheckUpdate================statue:" + statueCode + ", response:" + updataUrl);
                    CSMasterUPdateDialog updateDialog = new CSMasterUPdateDialog(activity);
                    updateDialog.setStatueCode(statueCode);
                    updateDialog.setFileUrl(updataUrl);
                    updateDialog.show();

                    callback.checkFinish(true);
                } else {
                    // 删除临时更新文件
                    String upDataFile = AppPreference.getInstance(activity).getString("updataFile", "");
                    File file = new File(upDataFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.checkFinish(false);
                }
            }

            @Override
            public void onCancel() {
                callback.checkFinish(false);
            }
        });
    }

    @Override
    public CSMasterMemberInfo onGetMemberInfo(Context activity) {
        LogUtil.i("==========onMemberRight==========");
        return null;
    }

    @Override
    public void onUserCenter(CSMasterCallBack<String> callBack) {
        LogUtil.i("==========onUserCenter==========");
    }

    /**
     * This hook and the other log-only hooks below are defaults that do nothing else in the base
     * class.
     */
    @Override
    public void onCreate(Context activity) {
        LogUtil.i("==========onCreate==========");
    }

    @Override
    public void onStart(Context activity) {
        LogUtil.i("==========onStart==========");
    }

    @Override
    public void onResume(Context activity) {
        LogUtil.i("==========onResume==========");
        try {
            DebounceExecutor.getInstance().onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Context activity) {
        LogUtil.i("==========onPause==========");
        try {
            DebounceExecutor.getInstance().onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Context activity) {
        LogUtil.i("==========onStop==========");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("==========onRequestPermissionsResult==========" + requestCode);
        CSPermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy(Context activity) {
        LogUtil.i("==========onDestroy==========");
        try {
            AppPreference.getInstance(activity).putBoolean("initing", false);
            AppPreference.getInstance(activity).setPlatformId("");
            AppPreference.getInstance(activity).setUserName("");
            CSFloatViewManager.getInstance().destroyFloatView(activity);
            if (mActivity != null) {
                BroadCastUtils.destoryBroadcast(mActivity);
                DebounceExecutor.getInstance().release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hadUserCenter() {
        LogUtil.i("==========hadUserCenter==========");
        return false;
    }

    @Override
    public void onRestart(Context activity) {
        LogUtil.i("==========onRestart==========");
    }

    @Override
    public void onNewIntent(Context activity, Intent intent) {
        LogUtil.i("==========onNewIntent==========");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i("==========onWindowFocusChanged==========");
    }

    @Override
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("==========onActivityResult==========");
    }

    @Override
    public void onConfigurationChanged(Context activity, Configuration newConfig) {
        LogUtil.i("==========onConfigurationChanged==========");
    }

    @Override
    public void onSaveInstanceState(Context activity, Bundle outState) {
        LogUtil.i("==========onSaveInstanceState==========");
    }

    @Override
    public void onGetQQMemberUI(String avatarURL) {
        LogUtil.i("==========onGetQQMemberUI==========");
    }

    @Override
    public void showPage(String type, String httpUtil) {
        LogUtil.i("==========showPage==========");
    }

    @Override
    public void setScreenCapturer(CSScreenCapturer capturer) {
        LogUtil.i("==========caputureImage==========");
        this.capturerCallback = capturer;
    }

    /**
     * The base always reports initialization as finished.
     */
    public boolean initFinished() {
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        LogUtil.i("==========onUserLeaveHint==========");
    }

    @Override
    public void openTapTapReview(Activity activity) {
        LogUtil.i("==========openTapTapReview==========");
    }
}
