/*
 * Drives the runtime permission flow at game start and triggers DataAnalysis.initActivation once
 * the flow ends or is not needed. initPermission collects ungranted permissions from the static
 * group list. On the first attempt it prompts the player, with an explanation dialog unless
 * meta-data disables it. On later attempts it first asks the server through CSPermissionRequest.
 * The host must forward onRequestPermissionsResult so activation runs after the system prompt.
 * Shared state lives in static fields: the group list and its cursor, the channel and activity,
 * and a persisted "isFirstRequestPerMission" flag that the result handler and a dialog refusal
 * clear.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.cs.master.widget.CSPermissionDialog;
import com.cs.mastersdk.support.v4.app.ActivityCompat;
import com.cs.mastersdk.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 权限管理工具类
 *
 * 功能说明：
 * - 管理Android 6.0+运行时权限的申请流程
 * - 包含MIUI系统检测等辅助方法
 * - 实现两次权限申请机制（首次和二次）
 * - 根据服务器配置决定玩家拒绝后是否再次申请权限
 */
public class CSPermissionUtilbak {

    // ========== MIUI系统属性Key常量 ==========
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    // ========== 权限回调 ==========

    /**
     * 是否同意权限申请回调
     */
    public interface IAgreemPermissionCallback {
        /**
         * 用户操作回调
         * @param isAgreemPermission true-同意权限申请, false-拒绝权限申请
         */
        void isAgreemPermission(boolean isAgreemPermission);
    }
    // ========== 核心配置变量 ==========

    /**
     * 渠道标识
     */
    private static String mChannel;

    /**
     * 权限申请初始化标志
     */
    private static boolean inited = false;

    /**
     * 是否开启权限申请功能
     */
    public static boolean isOpenAccredit = true; //是否开启权限申请功能

    /**
     * 当前申请的权限Activity引用
     */
    static Activity mActivity;

    /**
     * 权限组列表存储器
     */
    private static ArrayList<String[]> permissionGroups = new ArrayList<String[]>();

    // ========== 权限申请流程控制变量 ==========


    /**
     * 权限组计数
     */
    private static int index = 0;
    /**
     * Together with index, this is a cursor into permissionGroups that persists across initPermission
     * calls. Once every group has been visited, later calls collect nothing unless
     * addPermissionGroup appends more.
     */
    private static int indexInGroup = 0;
    /**
     * 设置权限提示框
     */
    private static AlertDialog openAppDetDialog = null;
    static {
        // Runs once at class load, before initPermission can assign mChannel. The channel test
        // therefore sees null, and both groups are added; initPermission takes them out for oppo.
        if(!inited){
            if(!"oppo".equals(mChannel)){
                permissionGroups.add(CSPermissionGroup.STORAGE);
                permissionGroups.add(CSPermissionGroup.PHONE);

            }
            inited = true;
        }
    }

    /**
     * 初始化权限申请
     * 处理流程：
     * 1. 检查是否需要权限申请（版本、开关、Manifest配置）
     * 2. 根据首次/二次申请状态决定权限申请策略
     * 3. 根据是否显示弹窗说明决定申请方式
     *
     * @param activity 当前Activity
     * @param channel 渠道标识
     */
    public static void initPermission(Activity activity, String channel){
        // 检查权限申请功能是否开启
        if(!isOpenAccredit){
            Log.i("libMaster","请求初始化激活数据 not open accredit");
            // 某些特殊渠道不发送激活数据
            if (!"9377".equals(channel)) {
                // With the feature switched off, activation is reported at once with the passed
                // channel, except for channel "9377". mChannel and mActivity are left unchanged on
                // this path.
                DataAnalysis.initActivation(activity, channel, false);
            }
            return;
        }

        // 保存渠道信息
        mChannel = channel;
        // mActivity is kept in a static field for later use by other methods of this class.
        mActivity = activity;
        if ("oppo".equals(channel)) {
            // List.remove(Object) compares arrays by identity, so only the exact group arrays
            // added in the static block are taken out, and only their first occurrence.
            permissionGroups.remove(CSPermissionGroup.STORAGE);
            permissionGroups.remove(CSPermissionGroup.PHONE);
        }

        // 检查Android版本
        if(Build.VERSION.SDK_INT < 23){
            // Below API 23 there are no runtime permissions, so activation is reported directly;
            // the channel-specific removal above has already been applied.
            Log.i("libMaster","请求初始化激活数据 < 23");
            // 某些特殊渠道不发送激活数据
            if (!"9377".equals(channel)) {
                DataAnalysis.initActivation(activity, mChannel, false);
            }
            return;
        }
        // 收集需要申请的权限
        ArrayList<String> array = new ArrayList<>();
        // The walk resumes from the saved cursor, which advances before each check. Example with
        // groups of sizes 2 and 3 and a fresh cursor: j=0 sets indexInGroup to 1; j=1 sets it to
        // 2, which reaches the size, so index becomes 1 and indexInGroup 0. The second group is
        // then read from j=0, and the call ends with index 2 and indexInGroup 0.
        for(int i = index; i < permissionGroups.size(); i++) {
            String[] arrayGroup = permissionGroups.get(i);
            for(int j = indexInGroup; j < arrayGroup.length; j++) {
                indexInGroup++;
                if(indexInGroup >= arrayGroup.length) {
                    index++;
                    indexInGroup = 0;
                }
                // 收集未授权的权限
                if (!checkPermission(activity, arrayGroup[j])) {
                    // Only permissions not yet granted are collected; granted ones still advance
                    // the cursor.
                    array.add(arrayGroup[j]);
                }
            }
        }
        // 转换为String数组
        String[] pers = new String[array.toArray().length];
        // Copies the list into an array of the same length; toArray is used here only to get the
        // size.
        for (int i = 0; i < array.toArray().length; i++) {
            pers[i] = array.get(i);
        }
        // 检查是否需要权限申请
        if(!getMetaValue(activity, "CS_Permission")){
            // getMetaValue returns true when CS_Permission is absent, so only an explicit false
            // stops here. This path neither prompts nor reports activation, and the cursor has
            // already moved past the collected groups.
            Log.i("libMaster","该渠道不需要申请任何权限 CS_Permission == false");
            return;
        }

        // 开始权限申请流程
        if (pers.length>0) {
            // 获取是否首次申请权限的标志
            boolean isFirstPermission = (boolean) SharedPreferenceUtil.getPreference(activity, "isFirstRequestPerMission", true);

            // 首次权限申请（不询问服务器）
            if (isFirstPermission) {
                // The preference defaults to true, so a fresh install takes this branch. It
                // becomes false after any permission result and after the explanation dialog is
                // refused.
                Log.e("getPermission","首次向玩家申请");
                isRequestPermission(activity, pers);
            }

            // 二次权限申请（询问服务器）
            if (!isFirstPermission) {
                // Later attempts depend on the server's storage_permission flag.
                // CSPermissionRequest delivers the answer on the main thread, so the dialog can be
                // shown from the callback. When the server says no, activation is not reported
                // here.
                Log.e("getPermission","非首次向玩家申请");
                // 查询服务器配置，决定是否继续申请权限
                CSPermissionRequest.applyPermissionType(activity, CSPermissionRequest.TYPE_SECOND, new CSPermissionRequest.IPermissionCallback() {
                    @Override
                    public void isOpenPermission(boolean isOpenPermission) {
                        // 服务器配置允许权限申请
                        if (isOpenPermission) {
                            Log.e("getPermission","玩家首次拒绝权限后，重新进入游戏，服务器要求向玩家再申请权限弹窗");
                            isRequestPermission(activity, pers);
                        } else {
                            Log.e("getPermission","玩家首次拒绝权限后，重新进入游戏，服务器不要求向玩家再申请权限弹窗");
                        }
                    }
                });
            }
        }
        // 无需申请权限
        else{
            // 标记已初始化
            AppPreference.getInstance(activity).putBoolean("brearcatinited", true);
            // There is nothing left to request, so the flow ends here. The "brearcatinited" flag
            // is stored and activation is reported, except for channel "9377".
            Log.i("libMaster","请求初始化激活数据 > 23");
            // 某些特殊渠道不发送激活数据
            if (!"9377".equals(channel)) {
                DataAnalysis.initActivation(activity, mChannel, false);
            }
        }
    }
    /**
     * Either requests the permissions at once or first shows CSPermissionDialog.
     * CS_Close_Permission_Dialog counts as true when absent, so the dialog appears only when the
     * manifest sets it to false.
     */
    private static void isRequestPermission(Activity activity, String[] per) {
        // 检查是否关闭权限申请说明弹窗
        if(getMetaValue(activity, "CS_Close_Permission_Dialog")){
            Log.e("getPermission","是否关闭权限申请说明弹窗 CS_Close_Permission_Dialog: true");
            requestPermission(activity, per);
        }else{
            Log.e("getPermission","是否关闭权限申请说明弹窗 CS_Close_Permission_Dialog: false");
            // 显示权限说明弹窗
            CSPermissionDialog csPermissionDialog = new CSPermissionDialog(activity, new CSPermissionUtil.IAgreemPermissionCallback() {
                @Override
                public void isAgreemPermission(boolean isAgreemPermission) {
                    // 用户同意权限申请
                    if (isAgreemPermission) {
                        Log.e("getPermission","玩家同意权限申请说明弹窗 : true");
                        requestPermission(activity, per);
                    }
                    // 用户拒绝：记录不再首次申请，下次可询问服务器
                    else {
                        Log.e("getPermission","玩家拒绝权限申请说明弹窗 : true");
                        // Refusing the dialog marks later launches as non-first, so the next
                        // initPermission asks the server before prompting again. No activation is
                        // reported on this path.
                        SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
                    }
                }
            });
            csPermissionDialog.show();
        }
    }

    /**
     * 添加自定义权限组
     *
     * @param permission 权限数组
     */
    public static void addPermissionGroup(String[] permission){
        // Groups are ignored below API 23. A group added after the cursor has passed the earlier
        // ones is still collected by the next initPermission, because index then points at the
        // newly added entry.
        if(Build.VERSION.SDK_INT >= 23){
            permissionGroups.add(permission);
        }
    }

    /**
     * 检查权限授权状态
     *
     * @param context 上下文
     * @param permission 权限名称
     * @return true-已授权, false-未授权
     */
    public static boolean checkPermission(Activity context, String permission){
        // Returns true only for PERMISSION_GRANTED; any other result counts as not granted.
        int checkSelfPermission = ContextCompat.checkSelfPermission(context,permission);
        if(checkSelfPermission == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * 申请权限（使用默认请求码1001）
     *
     * @param context Activity上下文
     * @param permissions 权限数组
     */
    public static void requestPermission(Activity context, String[] permissions){
        //开始提交请求权限
        ActivityCompat.requestPermissions(context, permissions, 1001);
    }

    /**
     * Takes a request code chosen by the caller. onRequestPermissionsResult acts only on 1001, so
     * results for other codes just clear the first-request flag.
     */
    public static void requestPermissionCp(Activity context,String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    private static void writerAndAndroidID(Activity context) {
    }

    /**
     * 权限申请结果回调处理
     * 在Activity的onRequestPermissionsResult中调用
     *
     * @param activity 当前Activity
     * @param code 请求码
     * @param permissions 权限数组
     * @param result 授权结果数组
     */
    public static void onRequestPermissionsResult(final Activity activity, int code, String[] permissions, int[] result){
        // 功能未开启，直接返回
        if(!isOpenAccredit){
            // With the feature switched off, results are ignored completely, and the first-request
            // flag is left unchanged.
            return;
        }

        // 标记不再首次申请权限
        SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
        // The flag is cleared for every request code, before the switch.
        writerAndAndroidID(activity);

        switch (code) {
            // 请求码1001：常规权限申请
            case 1001:
                // 用户同意授权
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only result[0] is inspected, so with several permissions this log reflects
                    // the first one. Both branches go on to report activation in the same way.
                    Log.i("libMaster","同意授权");
                }
                // 用户拒绝授权
                else{
                    Log.i("libMaster","不同意授权");
                }
                // Activation uses mChannel, which was set by the last initPermission call that got
                // past the feature check.
                Log.i("libMaster","请求授权完激活数据");
                // 某些特殊渠道不发送激活数据
                if(!"9377".equals(mChannel))
                    DataAnalysis.initActivation(activity, mChannel, false);
                break;
        }
    }

    /**
     * 打开应用详情设置页面
     * 用于引导用户手动授权权限
     */
    private static void openAppDetails()
    {
        Log.i("libMaster", "openAppDetails");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("您需要通过设置，点击\" 已安装的游戏 \"-->选择\" "
                + new DevicesUtil().getAppName(mActivity, mActivity.getPackageName())
                + " \"-->开启权限进入游戏");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                mActivity.startActivity(intent);

                System.exit(0);
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
                System.exit(0);
            }
        });
        if(openAppDetDialog == null){
            openAppDetDialog = builder.create();
        }
        if(openAppDetDialog != null && !openAppDetDialog.isShowing()){
            openAppDetDialog.show();
        }
    }

    /**
     * 检测是否为MIUI系统
     * 通过读取系统属性判断
     *
     * @return true-是MIUI系统, false-不是MIUI系统
     */
    @SuppressWarnings("unused")
    private static boolean isMIUI() {
        boolean flag = false;
        String manufacturer = Build.MANUFACTURER;

        Log.i("libMaster","isMIUI" + manufacturer);
        // 检查是否为小米设备
        if ("Xiaomi".equals(manufacturer)) {
            // 读取系统属性文件
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("libMaster", e.toString());
                return false;
            }
            // 检查MIUI特征属性
            flag = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;

            return flag;
        }else{
            return flag;
        }
    }

    //未使用
    private static boolean initMiuiPermission(){
        Log.i("libMaster", "initMiuiPermission");
        try {
            AppOpsManager appOpsManager = (AppOpsManager)mActivity.getSystemService(Context.APP_OPS_SERVICE);
            int checkphone = 0;
            if(Build.VERSION.SDK_INT >= 19){
                //判断电话状态权限
                checkphone = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Binder.getCallingUid(),
                        mActivity.getPackageName());
            }
            if (checkphone == AppOpsManager.MODE_IGNORED) {
                return false;
            }
            int checkstorage = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                //判断读SD卡权限
                checkstorage = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, Binder
                        .getCallingUid(), mActivity.getPackageName());
            }
            if (checkstorage == AppOpsManager.MODE_IGNORED) {
                return false;
            }

            int permission = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                //判断写SD卡权限
                permission = appOpsManager.checkOp(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, Binder.getCallingUid(),
                        mActivity.getPackageName());
            }
            if (permission == AppOpsManager.MODE_IGNORED) {
                return false;
            }

        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Reads a boolean from the application's manifest meta-data. An unreadable package, no
     * meta-data, a missing key or a value stored as another type all yield true.
     */
    public static boolean getMetaValue(Context context, String Key) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo != null && applicationInfo.metaData != null) {
            Log.e("tag", "获取Manifest中的" + Key + "==" + applicationInfo.metaData.getBoolean(Key, true));
            return applicationInfo.metaData.getBoolean(Key, true);
        }
        return true;
    }


    /**
     * Reads a string meta-data value. A value stored as another type, such as a number, also comes
     * back as "" through Bundle.getString with a default.
     */
    public static String getMETADATA(Context context, String Key) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo != null && applicationInfo.metaData != null) {
            // Returns "" when the key is missing, the package has no meta-data or cannot be read.
            String value = applicationInfo.metaData.getString(Key, "");
            Log.e("tag", "获取Manifest中的" + Key + "==" + value);
            return value;
        }
        return "";
    }



}
