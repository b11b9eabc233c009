/*
 * Collects game analytics events, adds device, app, user and session data to them, and posts them
 * to a reporting endpoint that is authenticated by a shared API key. Callers get the singleton
 * through getInstance and must call start first, which stores the application context, creates the
 * database helper and sends the start event. reportEvent removes repeats and merges user fields
 * into static state, sendEvent makes sure a key is available, and sendRequest builds the full
 * payload on the executor. sendRequest posts it with a RequestListener, which refreshes the key
 * and retries, or stores failed requests in the datalist table for resendKept. The static user,
 * role and server fields and apiKey are shared by all instances and are read by the heartbeat
 * thread.
 */
package com.cs.report.center;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReportCenterManager {
    public Context context;
    public String sessionId;

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    public volatile static ReportCenterManager instance;
    public static final String host = "https://report.example/v3/log";
    public static final String getKey = "https://report.example/v3/getKey";

    public  static final String host_test = "https://report-test.example/v3/log";
    public  static final String getKey_test = "https://report-test.example/v3/getKey";


    //用户、角色与区服信息
    public static String userName = "";
    public static String userId = "";
    public static String roleName = "";
    public static String roleId = "";
    public static String roleLevel = "";
    public static String serverId = "";
    public static String serverName = "";
    /**
     * Written by KeyFetchTask from executor threads and read by sendEvent and sendRequest, hence
     * volatile.
     */
    public static volatile String apiKey = "";
    public  String oaid = "";
    public String businessType = "";
    public boolean testMode = false;
    public long expireSeconds = 0;
    public long serverTime = 0;
    /**
     * release shuts this pool down and sets it to null; sendEvent creates a new one before its
     * next use.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public Thread heartbeatThread;
    /**
     * Loop condition of the heartbeat thread: start and onResume set it; onStop, stopHeartbeat and
     * release clear it.
     */
    public boolean running;
    public  String gameId;
    public String channelId;
    public String sdkVersion;
    public String referer;
    public String uniqueId;
    public String androidId;
    public String mac;
    public String imei;
    public  String drmId;
    public static boolean isLogcat = false;
    public static boolean isStop = false;

    public  String registerReferer;
    public DatabaseHelper dbHelper;

    // 防重复上报: <eventKey, 时间戳> 用于存储上次上报的时间
    public final ConcurrentHashMap<String, Long> eventTimes = new ConcurrentHashMap<>();


    public static ReportCenterManager getInstance(){
        // After release sets instance to null, the next call builds a fresh manager with default
        // fields, which needs start again.
        if(instance == null){
            synchronized (ReportCenterManager.class){
                if(instance == null){
                    instance = new ReportCenterManager();
                }
            }
        }
        return instance;
    }

    //=============================================事件======================================================
    public final void sendEvent(final Context context, final String eventId, final Map<String, Object> params){

        // The executor may have been shut down and set to null by release.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
        // apiKey 为空，加载本地 key
        if(TextUtils.isEmpty(apiKey)){
            boolean needsFetch = false;
            // this.context is set only by start; calling this earlier throws NullPointerException.
            SharedPreferences sp = this.context.getSharedPreferences("ReportCenterManShareP"
                    , Context.MODE_PRIVATE);
            // The stored key is loaded into the static field even if it has expired; a successful
            // fetch below replaces it.
            apiKey = sp.getString("", "");
            long localExpire = sp.getLong("localExpire", 0);
            long currentTime = System.currentTimeMillis() / 1000;

            if (TextUtils.isEmpty(apiKey)) {
                // 文件没数据
                needsFetch = true;
            } else  {
                // 判断数据是否过期
                long remainSeconds = localExpire - currentTime;
                // More than one second must remain: with localExpire 8200 and a current time of
                // 8199 the remainder is 1, so a new key is fetched first.
                if (remainSeconds > 1) {
                    // 数据未过期，直接上报
                    needsFetch = false;
                }else {
                    needsFetch = true;//key快过期了，重新获取，只更新key
                }
            }

            if(!needsFetch){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest(context, eventId, params,0);
                    }
                });
            }else{
                // 统一获取key，成功后通过回调执行数据上报
                EventKeyCallback callback = new EventKeyCallback(this, context, eventId, params);
                executor.execute(new KeyFetchTask(this, callback));
            }
        }else{
            // A key already in memory is used without an expiry check; an expired key is caught by
            // the server's code 1 or 401 in RequestListener.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendRequest(context, eventId, params,0);
                }
            });
        }
    }


    /**
     * 清除用户信息
     */
    public void clear(){
        serverId = "";
        serverName = "";
        userId = "";
        userName = "";
        roleId = "";
        roleName = "";
    }
    /* ====================== 公共方法（外部调用） ====================== */
    /**
     * 游戏在线时长上报，心跳 Action ID 440
     */
    public void gameOnline(Context context){

        // If a previous heartbeat thread is still alive, for example sleeping after onStop, no new
        // one is made; it carries on if running is true again when its sleep ends.
        if (heartbeatThread == null || !heartbeatThread.isAlive()) {
            heartbeatThread = new Thread(() -> {
                // If start has not set running, the thread ends at once; after onStop it ends once
                // its current sleep finishes.
                while (running && !Thread.currentThread().isInterrupted()) {
                    // stop 切后台后，停止心跳，但无用线程不取消
                    if(running) {
                        try {
                            // 构建事件参数
                            HashMap<String, Object> eventArgs = new HashMap<>();
                            // 环境参数
                            eventArgs.put("action_id","440");//游戏在线时长
                            if (!TextUtils.isEmpty(userName)) {
                                eventArgs.put("username", userName);
                            }
                            if (!TextUtils.isEmpty(userId)) {
                                eventArgs.put("uid", userId);
                            }
                            if (!TextUtils.isEmpty(userId) && !eventArgs.containsKey("user_id")) {
                                eventArgs.put("user_id", userId);
                            }
                            if (!TextUtils.isEmpty(serverId)) {
                                eventArgs.put("server_id", serverId);
                            }
                            if (!TextUtils.isEmpty(serverName)) {
                                eventArgs.put("server_name", serverName);
                            }
                            if (!TextUtils.isEmpty(roleId)) {
                                eventArgs.put("role_id", roleId);
                            }
                            if (!TextUtils.isEmpty(roleName)) {
                                eventArgs.put("role_name", roleName);
                            }
                            // Calls sendEvent directly, so heartbeats skip the 10-second repeat
                            // check and the user-field merging done by reportEvent.
                            sendEvent(context, "heartbeat", eventArgs);

                        } catch (Exception e) {
                            Log.w("TrackingRP", "heartbeat error", e);
                        }
                    }
                    try {
                        Thread.sleep(180 * 1000); // 3分钟
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and leaves the loop; this is how
                        // stopHeartbeat ends the thread while it sleeps.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            });
            heartbeatThread.start();
        }
    }

    /**
     * 返回sessionId
     * @return
     */
    public String getSession_id() {
        // Empty until start creates a session id.
        return TextUtils.isEmpty(sessionId)? "":sessionId;
    }

    public boolean isRunningForeground(Context context) {
        if(context == null){
            return  false;
        }
        // Looks for a running process whose importance is foreground and whose name matches this
        // app's process name; a null context, service or list, or an empty list, gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null){
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo>  appProcessInfoList = am.getRunningAppProcesses();

        if (appProcessInfoList == null)return false;
        if(appProcessInfoList.size() == 0)return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
            // A null entry stops the scan, and the method then returns false.
            if(appProcess == null)break;
            //　The application is running in the foreground.
            if((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) &&appProcess.processName.equals(context.getApplicationInfo().processName)){
                return true;
            }
        }
        return false;
    }

    public  void initAttach(Context context){
    }
    public  void initloadlib(Context context){
    }

    public void onDestroy(Context context) {
        release();
    }
    public void onPause(Context context) {
        EventItem data = new EventItem(446, "onPause", 0, "", "", false);
        // Goes through reportEvent, so a second pause within 10 seconds is dropped.
        reportEvent(data, null);
    }
    public void onResume(Context context) {
        EventItem data = new EventItem(446, "backstage_switchto_front", 0, "", "", false);
        reportEvent(data, null);
        // The heartbeat thread is not restarted here; if it has already ended, gameOnline must be
        // called again.
        running = true;
        isStop = false;
    }
    public void onStop(Context context) {
        EventItem data = new EventItem(446, "onStop", 0, "", "", false);
        reportEvent(data, null);
        // The heartbeat loop stops at its next check of running.
        isStop = true;
        running = false;
    }

    /**
     * Ends the heartbeat, stops queued and running executor tasks with shutdownNow, and drops the
     * context and the singleton; a later getInstance returns a new manager that needs start.
     */
    public synchronized void release() {
        stopHeartbeat();
        running = false;
        isStop = true;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        context = null;
        instance = null;

    }

    /**
     * 上报事件
     * @param data
     * @param params
     */
    public void reportEvent(
            EventItem data,
            Map<String, Object> params) {

        if (data == null && params == null) {
            Log.e("TrackingRP","");
            return;
        }
        // context is set only by start.
        if(context == null){
            Log.e("TrackingRP","请先调用start方法！！！");
            return;
        }
        // 防止重复上报

        String eventKey = (data != null) ? data.eventName : null;
        long now = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Entries older than 10 s are pruned on API 24 and up, where removeIf exists; on older
            // versions stale entries stay but are overwritten per event name.
            eventTimes.entrySet().removeIf(entry -> now - entry.getValue() > 10_000L);
        }

        // For example, "onPause" at t=0 is sent, again at t=4000 ms it is dropped, and at t=12000
        // ms it is sent. The time is recorded before sending, so a send that later fails still
        // blocks repeats for 10 s. Events without data are never checked.
        if (eventKey != null) {
            // 如果当前事件是"create_level_up"，直接跳过检查逻辑，继续执行后续代码
            if (!"create_level_up".equals(eventKey)) {
                // 非 "create_level_up" 事件在 10 秒内不允许重复上报
                Long lastTime = eventTimes.get(eventKey);
                if (lastTime != null && (now - lastTime) < 10_000) {
                    return; // 10 秒内重复上报，直接返回
                }
                eventTimes.put(eventKey, now); // 记录本次上报时间
            }
        }

        // A TreeMap keeps the payload keys sorted.
        TreeMap<String, Object> dataInfo = new TreeMap<>();
        if(data != null){
            dataInfo.put("action_id", String.valueOf(data.actionId));
            dataInfo.put("action_value", String.valueOf(data.actionValue));
            // Looked up once per manager; when collectDeviceIds is false it stays empty, so a
            // later event that allows collection will fetch it.
            if (TextUtils.isEmpty(androidId)) {
                androidId = data.collectDeviceIds ? TrackingUtil.getInstance().getAndroidId(context) : "";
            }
            if (TextUtils.isEmpty(imei)) {
                String deviceImei;
                if (data.collectDeviceIds) {
                    // cachedImei is shared through TrackingUtil: "unknown" marks an earlier failed
                    // lookup and yields an empty id without trying again.
                    if (!TextUtils.isEmpty(TrackingUtil.cachedImei)) {
                        deviceImei = "unknown".equals(TrackingUtil.cachedImei) ? "" : TrackingUtil.cachedImei;
                    } else {
                        try {
                            // Without the READ_PHONE_STATE permission the lookup is skipped and
                            // counted as a failure.
                            if (context.checkPermission("android.permission.READ_PHONE_STATE", android.os.Process.myPid(),
                                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                                TrackingUtil.cachedImei = "";
                            } else {
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    TrackingUtil.cachedImei = telephonyManager.getDeviceId();
                                } else {
                                    TrackingUtil.cachedImei = "";
                                }
                            }
                        } catch (Exception e) {
                            TrackingUtil.cachedImei = "";
                        }
                        // 获取失败时记为 unknown，避免重复获取
                        if (TextUtils.isEmpty(TrackingUtil.cachedImei)) {
                            TrackingUtil.cachedImei = "unknown";
                            deviceImei = "";
                        } else {
                            deviceImei = TrackingUtil.cachedImei;
                        }
                    }
                } else {
                    // When collectDeviceIds is false, imei takes the current uniqueId, which may
                    // be null or empty; in that case the lookup runs again on a later event.
                    deviceImei = uniqueId;
                }
                imei = deviceImei;
            }
            dataInfo.put("androidid", androidId);

            // Like the IMEI, the MAC is cached in TrackingUtil, with "unknown" marking a failed
            // read.
            if (TextUtils.isEmpty(mac) && data.collectDeviceIds) {
                String ether;
                if (!TextUtils.isEmpty(TrackingUtil.cachedMac)) {
                    ether = "unknown".equals(TrackingUtil.cachedMac) ? "" : TrackingUtil.cachedMac;
                } else {
                    try {
                        // 从 ip link 输出中读取 wlan0 的 MAC 地址
                        Process process = Runtime.getRuntime().exec("ip link");
                        InputStreamReader reader = new InputStreamReader(process.getInputStream());
                        LineNumberReader lineReader = new LineNumberReader(reader);
                        boolean inWlan = false;
                        while (true) {
                            String line = lineReader.readLine();
                            if (line == null) {
                                break;
                            }
                            // A line containing ": wlan0:" opens that interface's block; the first
                            // link/ether line after it gives the address and closes the block.
                            if (line.contains(": wlan0:")) {
                                inWlan = true;
                            }
                            if (inWlan && line.contains("link/ether")) {
                                // Splitting on single spaces turns leading indentation into empty
                                // tokens. For "    link/ether X brd Y" the parts are four empty
                                // strings, then link/ether and X, which puts X at index 5.
                                String[] parts = line.split(" ");
                                if (parts.length > 5) {
                                    TrackingUtil.cachedMac = parts[5];
                                }
                                inWlan = false;
                            }
                        }
                    } catch (IOException e) {
                        Log.w("TrackingRP", "getEther error", e);
                    }
                    if (TextUtils.isEmpty(TrackingUtil.cachedMac)) {
                        TrackingUtil.cachedMac = "unknown";
                        ether = "";
                    } else {
                        ether = TrackingUtil.cachedMac;
                    }
                }
                mac = ether;
            }

            // A non-empty registerReferer is kept on the manager and added to every later event
            // sent through reportEvent.
            if (!TextUtils.isEmpty(data.registerReferer)) {
                registerReferer = data.registerReferer;
            }
            if (!TextUtils.isEmpty(data.reason)) {
                dataInfo.put("reason", data.reason);
            }
        }

        if (!TextUtils.isEmpty(registerReferer)) {
            dataInfo.put("register_referer", registerReferer);
        }
        // Known user, role and server keys update the static fields used by later events and by
        // the heartbeat. Values are cast to String, so other types throw ClassCastException, and a
        // key with a null value sets the field to null.
        if(params != null && params.size() > 0){
            if (params.containsKey("username") || params.containsKey("account")) {
                // An empty or missing username falls back to account; for example, a map holding
                // only account "a1" sets userName to "a1".
                userName = (String) params.get("username");
                if (TextUtils.isEmpty(userName)) {
                    userName = (String) params.get("account");
                }
            }

            if (params.containsKey("user_id")) {
                userId = (String) params.get("user_id");
            }

            if (params.containsKey("role_name")) {
                roleName = (String) params.get("role_name");
            }

            if (params.containsKey("role_level")) {
                roleLevel = (String) params.get("role_level");
            }

            if (params.containsKey("role_id")) {
                roleId = (String) params.get("role_id");
            }
            if (params.containsKey("server_id")) {
                serverId = (String) params.get("server_id");
            }
            if (params.containsKey("server_name")) {
                serverName = (String) params.get("server_name");
            }
            // Caller params are added last, so they override action_id, action_value and the other
            // fields built from data.
            dataInfo.putAll(params);
        }
        // Events without an EventItem are sent with an empty event id.
        String eid = data != null ? data.eventName : "";
        sendEvent(this.context, eid, dataInfo);

    }

    /**
     * 发送业务数据，需要businesstype参数
     * @param eventItem
     * @param eventArgs
     * @param businesstype
     */
    public void reportEventToBusyType(EventItem eventItem, Map<String,Object> eventArgs,String businesstype){
        if(eventArgs == null){
            eventArgs = new HashMap<>();
        }
        //businesstype可传入""，默认游戏业务
        eventArgs.put("common[business_type]", TextUtils.isEmpty(businesstype) ? "game_behavior" : businesstype);
        reportEvent(eventItem,eventArgs);
    }

    public  void setOaid(String oaid){
        // Empty input keeps the previous oaid; an id rejected by isValidId clears it.
        if (!TextUtils.isEmpty(oaid)) {

            this.oaid = TrackingUtil.getInstance().isValidId(oaid) ? oaid : "";

        }
    }

    public void start(Context context, String gameId, String channelId,String division, String sdkVersion, String referer,boolean testMode,Map<String, Object> args,boolean logcat){
        // isLogcat still holds the previous value here; the new logcat flag is applied below.
        if(isLogcat){
            Log.d("TrackingRP","start");
        }
        this.channelId = channelId;
        this.division = division;
        this.gameId = gameId;
        this.referer = referer;
        this.sdkVersion = sdkVersion;
        this.running = true;
        this.testMode = testMode;
        isLogcat = logcat;
        // A new session id on every start: 32 uppercase hex characters from a random UUID with its
        // dashes removed.
        this.sessionId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        // keepRequest and resendKept need this helper.
        dbHelper = new DatabaseHelper(this.context);
        SignatureExtractor.getInstance().fetchSignatures(this.context);
        if (args == null) {
            args = new TreeMap<>();
        }
        // Defaults fill only the keys the caller left out.
        if (!args.containsKey("action_id")) {
            args.put("action_id", "153");
        }
        if (!args.containsKey("action_value")) {
            args.put("action_value", "");
        }
        if (!args.containsKey("session_id")) {
            args.put("session_id", sessionId);
        }
        // 上报事件的公参-业务类型，不传递时默认为game_behavior游戏行为类型
        if (args.containsKey("common[business_type]")) {
            // sendRequest adds businessType to any event that lacks its own business type.
            this.businessType = (String) args.get("common[business_type]");
        }
        // The start event is queued before the check below runs.
        sendEvent(context, "start_game_id", args);

        TrackingUtil trackingUtil = TrackingUtil.getInstance();

        String finalUrl = host + getKey;

        byte[] originalBytes = trackingUtil.stringToMd5(finalUrl).getBytes(StandardCharsets.UTF_8);
        trackingUtil.stringToMd5(host_test + getKey_test).getBytes(StandardCharsets.UTF_8);

        ArrayList<byte[]> allowedBytes = new ArrayList<>();
        allowedBytes.add(new byte[]{});
        allowedBytes.add(new byte[]{});

        // The MD5 of the joined production URLs is compared byte by byte with each allowed entry;
        // when none matches, the process is killed.
        boolean isAllowed = false;
        for (byte[] allowed : allowedBytes) {
            isAllowed = Arrays.equals(allowed, originalBytes);
            if (isAllowed) {
                break;
            }
        }

        if(!isAllowed){
            // 域名校验失败，结束进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Sent as common[division], selects sdk_name, and seeds device_id when no oaid is set.
     */
    public String division;

    /**
     * 停止心跳线程
     */
    public void stopHeartbeat() {
        running = false;
        if (heartbeatThread != null && heartbeatThread.isAlive()) {
            // The interrupt wakes the thread from its 3-minute sleep so it exits at once instead
            // of after the sleep.
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
    }

    // ==================== 内部类和辅助方法 ====================

    public interface refreshCallback {
        /**
         * KeyFetchTask calls this only after a refresh that returned code 0.
         */
        void onKeyRefreshed(String newKey);
    }


    /** 发送失败（网络错误 / 非 200）的请求存入 datalist，待下次发送成功后补发。 */
    void keepRequest(Map request) {
        // The built payload, not the caller's params, is stored as JSON with the current time in
        // ms, so a resend replays the old field values.
        ContentValues values = new ContentValues();
        values.put("request", new JSONObject(request).toString());
        values.put("time", System.currentTimeMillis());
        // dbHelper exists only after start.
        dbHelper.getWritableDatabase().insert("datalist", null, values);
    }

    /** 在当前线程逐条补发 datalist 中的请求，服务端返回 code 0 后删除该条。 */
    synchronized void resendKept() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows are read in id order, so older stored requests go first.
        try (Cursor cursor = db.query("datalist", new String[]{"id", "request"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Held in an array because delete takes its where-arguments as a String[].
                final String[] id = {cursor.getString(0)};
                // run() is called directly instead of submitting the task, so each post starts on
                // the calling thread and uses the current apiKey.
                new HttpUtil.PostRequestTask(HttpUtil.getInstance(), testMode ? host_test : host, HttpUtil.jsonToMap(cursor.getString(1)),
                        apiKey, new HttpCallbackListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json.optInt("code", -1) == 0) {
                            // Only code 0 deletes a row; other codes and failures leave it for the
                            // next successful send.
                            db.delete("datalist", "id = ?", id);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                }).run();
            }
        }
    }

    /**
     * The runnables in this package call this with retry count 0 for a first send and 1 or 2 for
     * retries after a key refresh.
     */
    public final void sendRequest(Context context ,String eventId, Map<String, Object> params, int retryCount){
        if(isLogcat){
            Log.d("TrackingRP","netLogic enter, eid=" + eventId + ", retryCount=" + retryCount);
        }
        TreeMap<String, Object> reportData = new TreeMap<>();
        try {
            if(params != null){
                // Caller params go in first. Fields that are always put later, such as
                // common[eid], app_id and device data, override params with the same name. Role,
                // server, user and session fields are filled only when absent.
                reportData.putAll(params);
            }
            reportData.put("common[division]",division);
            reportData.put("common[eid]",eventId);

            if (!reportData.containsKey("common[business_type]") && !TextUtils.isEmpty(businessType)) {
                reportData.put("common[business_type]",businessType);
            }

            reportData.put("app_id",context.getPackageName());
            reportData.put("gameid",gameId);
            reportData.put("game_id",gameId);
            reportData.put("sdk_version",sdkVersion);
            // device_id comes from the oaid, or from division when no oaid is set.
            reportData.put("device_id", TrackingUtil.getInstance().getDeviceUuid(
                    TextUtils.isEmpty(oaid) ? division : oaid));
            if(!reportData.containsKey("session_id")){
                reportData.put("session_id",sessionId);
            }
            // A non-empty unique_id in an event becomes the uniqueId for all later events; an
            // empty one is sent as it is but not stored.
            if(reportData.containsKey("unique_id")){
                // 存在unique_id参数时，后续所有事件均替换为该id作为公参。
                String newUniqueId = (String)reportData.get("unique_id");
                if(!TextUtils.isEmpty(newUniqueId)){
                    this.uniqueId = newUniqueId;
                }
            }else {
                reportData.put("unique_id", TextUtils.isEmpty(uniqueId) ? "" : uniqueId);
            }
            // For example, division "14" gives cn_android_m1000, and any division not listed gives
            // cn_android.
            reportData.put("sdk_name", "14".equals(division)? "cn_android_m1000" : "11".equals(division) ? "cn_android_w1000" : "8".equals(division)? "cn_android_m2000" : "29".equals(division) ? "cn_android_cy" : "30".equals(division) ? "cn_android_yx" : "31".equals(division) ? "cn_android_hw" : "cn_android");
            reportData.put("sdk_vname",sdkVersion);
            reportData.put("apksign",SignatureExtractor.getInstance().buildSignatureJson(context));
            reportData.put("channel_id",channelId);
            reportData.put("cpu",TrackingUtil.getInstance().getCpuName());
            //APP版本号  version_name
            String gameVersion;
            // The version name is cached in TrackingUtil after the first lookup.
            if (!TextUtils.isEmpty(TrackingUtil.cachedGameVersion)) {
                gameVersion = TrackingUtil.cachedGameVersion;
            } else {
                PackageManager packageManager = context.getPackageManager();
                try {
                    gameVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
                    TrackingUtil.cachedGameVersion = gameVersion;
                } catch (PackageManager.NameNotFoundException e1) {
                    Log.w("TrackingRP", "getGameVersion error", e1);
                    gameVersion = "";
                }
            }
            reportData.put("app_version",gameVersion);
            //app_version_code	app版本号 version_code
            int versionCode = TrackingUtil.cachedVersionCode;
            // A value of 0 or less means not yet loaded; a failed lookup leaves 0, so the next
            // request tries again.
            if (versionCode <= 0) {
                try {
                    TrackingUtil.cachedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception e1) {
                    Log.w("TrackingRP", "getVersionCode error", e1);
                }
                versionCode = TrackingUtil.cachedVersionCode;
            }
            reportData.put("app_version_code",versionCode);
            reportData.put("platform","3");
            reportData.put("platform_type","2");
            reportData.put("game_genre","1");
            reportData.put("os_version", android.os.Build.VERSION.RELEASE);
            reportData.put("device_os", android.os.Build.DISPLAY);
            reportData.put("network_type", TrackingUtil.getInstance().getNetworkType(context));
            reportData.put("device_brand", android.os.Build.BRAND);
            reportData.put("ram","");
            reportData.put("device_resolution",TrackingUtil.getInstance().getResolution(context));
            reportData.put("carrier",TrackingUtil.getInstance().getOperatorName(context));
            reportData.put("device_model", Build.MODEL);
            //原始oaid,无需特殊处理
            reportData.put("device_oaid",this.oaid);
            reportData.put("net_type", TrackingUtil.getInstance().getNetworkType(context));

            Configuration configuration = context.getResources().getConfiguration();
            // "0" covers any orientation other than portrait or landscape.
            String orientation = "0";
            switch (configuration.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:  // 竖屏
                    orientation = "1";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                    orientation = "2";
                    break;
            }
            reportData.put("screen_direction",orientation);
            reportData.put("screen_width",TrackingUtil.getInstance().getScreenWidth(context));
            reportData.put("screen_height",TrackingUtil.getInstance().getScreenHeight(context));

            if(!reportData.containsKey("role_id")){
                reportData.put("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
            }
            if(!reportData.containsKey("role_name")){
                reportData.put("role_name",TextUtils.isEmpty(roleName) ? "" : roleName);
            }

            if(!reportData.containsKey("role_level")){
                reportData.put("role_level",TextUtils.isEmpty(roleLevel) ? "" : roleLevel);//角色等级
            }

            if(!reportData.containsKey("server_id")){
                reportData.put("server_id",TextUtils.isEmpty(serverId) ? "" : serverId);
            }

            if(!reportData.containsKey("server_name")){
                reportData.put("server_name",TextUtils.isEmpty(serverName) ? "" : serverName);
            }

            if(!reportData.containsKey("uid")){
                reportData.put("uid",TextUtils.isEmpty(userId) ? "" : userId);
            }

            if(!reportData.containsKey("user_id")){
                reportData.put("user_id",TextUtils.isEmpty(userId) ? "" : userId);
            }

            if(!reportData.containsKey("account")){
                reportData.put("account",TextUtils.isEmpty(userName) ? "" : userName);
            }

            if(!reportData.containsKey("androidid")){
                reportData.put("androidid",TextUtils.isEmpty(androidId) ? "" : androidId);
            }
            //drmId
            if (TextUtils.isEmpty(drmId)) {
                drmId = TrackingUtil.getInstance().getdrmId();
            }
            //mac
            reportData.put("mac", TextUtils.isEmpty(mac) ? "" : mac);
            //sdk_time:客户端时间戳
            long currentTime = System.currentTimeMillis();
            reportData.put("", drmId);
            Context applicationContext = context.getApplicationContext();
            int targetSdkVersion;
            try {
                targetSdkVersion = applicationContext.getPackageManager()
                        .getPackageInfo(applicationContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e1) {
                Log.w("TrackingRP", "getTargetSdkVersion failed", e1);
                // -1 marks a failed lookup.
                targetSdkVersion = -1;
            }
            reportData.put("targetSdkVersion", "" + targetSdkVersion);
            reportData.put("installId", TrackingUtil.getInstance().getInstallId(context));
            reportData.put("referer", this.referer);
            reportData.put("current_referer", this.referer);
            reportData.put("bulid_id", "");
            reportData.put("sdk_time",""+currentTime);

            // 未传入reason时默认为空
            if(!reportData.containsKey("reason")) {
                reportData.put("reason", "");
            }

            // sdk_time is in ms and event_time is the same instant in whole seconds; for example,
            // 1700000000123 ms gives 1700000000.
            long time = currentTime / 1000;
            reportData.put("event_time",""+time);
            reportData.put("adid","");

            //device_imei
            reportData.put("device_imei", TrackingUtil.getInstance().getTrackingId(context, imei, this.oaid,
                    androidId, drmId, uniqueId));

            // Command results are merged last and can override any field above.
            Map<String, String> commandResults = TrackingUtil.getInstance().getCommandResults(context.getPackageName());
            if (commandResults != null) {
                reportData.putAll(commandResults);
            }

            if (isLogcat) {
                Log.d("TrackingRP",
                        "reportData: " + reportData.toString());
            }

            // The listener gets the original params for retries and the built payload for storing
            // on failure.
            HttpUtil.getInstance().sendPostRequest(testMode?host_test:host, reportData,
                    apiKey,
                    new RequestListener(this, retryCount, context, eventId, params, reportData));
        } catch (Exception e) {
            // If building the payload throws, the exception is only logged; the event is neither
            // sent nor stored.
            Log.e("TrackingRP", "netLogic exception before sendPostRequest, retryCount=" + retryCount, e);
        }
    }

}
