/*
 * Reads SDK settings from the "sdk.properties" asset and from the app's manifest meta-data and
 * package info, caching several results in static fields. loadConfig must run before getChannelId
 * can return anything, because it saves the decrypted referer under the "currentReferer"
 * preference that getChannelId reads. Most getters cache only values they treat as valid, so
 * failed or sentinel lookups are retried on the next call, while getSwitchTip also caches the
 * absence of a value.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.entity.CSMasterSDKConfigInfo;
import com.cs.master.utils.decrypt.DecryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置工具类.
 */
public class ConfigUtil {

    private static String ret = null;
    private static int versionCode = 0;
    private static String versionName = null;
    private static String packageName = null;
    private static String channel = null;
    private static String appName = "";
    /**
     * -1 marks "not loaded"; see getAppgameAppId for which values are kept.
     */
    private static int appGameId = -1;
    /**
     * "" means not loaded; filled from preferences by getChannelId.
     */
    private static String channelId = "";
    /**
     * Null before the first lookup, then either the configured text or "none" once the property
     * was found empty or unreadable.
     */
    private static String switchTip = null;

    /**
     * 加载初始化配置文件.
     *
     * @param context
     */
    public static CSMasterSDKConfigInfo loadConfig(Context context, String[] keys) {
        // On a missing or unreadable asset the info is returned with error code 1 and no keys;
        // otherwise the code is 0 and every requested key is stored, with an absent key passed to
        // decrypt as "".
        CSMasterSDKConfigInfo sdkInfo = new CSMasterSDKConfigInfo();
        Properties pro = new Properties();
        try (InputStream is = context.getAssets().open("sdk.properties")) {
            pro.load(is);
        } catch (IOException e) {
            sdkInfo.setErrorCode(1);
            return sdkInfo;
        }
        sdkInfo.setErrorCode(0);
        for (String key : keys) {
            // Each requested key is decrypted with its own name passed to DecryptUtil, while the
            // referer below uses the single-argument form.
            String value = DecryptUtil.decrypt(key, pro.getProperty(key, "").trim());
            sdkInfo.put(key, value);
        }
        // Saved so getChannelId can return it later without reopening the asset.
        SharedPreferenceUtil.savePreference(context, "currentReferer", DecryptUtil.decrypt(pro.getProperty("referer", "").trim()));
        sdkInfo.setGameName(pro.getProperty("game", ""));
        String isDebug = pro.getProperty("debug", "0");
        // Debug turns on for any value other than "0" in any letter case, e.g. "1" or "true"; a
        // missing "debug" property defaults to "0", i.e. off.
        if (!"0".equalsIgnoreCase(isDebug)) {
            LogUtil.setProLog(true);
            sdkInfo.setProDebug(true);
        } else {
            sdkInfo.setProDebug(false);
        }
        return sdkInfo;
    }


    /**
     * 获取APPGAME_APPID.
     */
    public static String getAppgameAppId(Context context) {
        // Only ids above 1 are kept, so -1 (missing), 0 and 1 are re-read from meta-data on every
        // call.
        if (appGameId >1) {
            return String.valueOf(appGameId);
        }
        appGameId = CSPermissionUtil.getMETADATA(context, "APPGAME_APPID", -1);
        return String.valueOf(appGameId);
    }

    /**
     * 获取Manifest中指定key的值.
     */
    public static String getSWP(Context context,String key) {


        // A missing key comes back as "-1".
        int csswp = CSPermissionUtil.getMETADATA(context, key, -1);
        Log.e("tag","获取Manifest中的CS_SWP=="+csswp);

        return String.valueOf(csswp);
    }

    /**
     * 获取appgameappSecret.
     *
     * @return String
     */
    public static String getAppgameAppSecret(Context context) {

        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            //未获取到
        }
        // "-1" only when the package lookup fails; a missing APPGAME_SECRET key returns null.
        if (info == null) {
            return "-1";
        }
        return info.metaData.getString("APPGAME_SECRET");
    }

    /**
     * 获取CPS_ID.
     */
    public static String getAppgameCpsId(Context context) {
        String channelNumber = null;
        try {
            ApplicationInfo pinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (pinfo.metaData.get("CPS_ID") == null) {
                return "";
            }
            // toString accepts numeric meta-data too, e.g. an integer 1001 yields "1001".
            channelNumber = pinfo.metaData.get("CPS_ID").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // "" when the key is absent or the package lookup throws.
        return channelNumber != null ? channelNumber : "";
    }


    /**
     * 获取软件版本名.
     *
     * @param context
     * @return String
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        } else {
            // Kept only once non-empty; getPackageInfo returns null when its lookup throws.
            return versionName = getPackageInfo(context).versionName;
        }

    }

    /**
     * 获取软件版本号.
     *
     * @param context
     * @return int
     */
    public static int getVersionCode(Context context) {
        // A versionCode of 0 counts as not loaded, so a package reporting 0 is re-read on each
        // call.
        if (versionCode > 0) {
            return versionCode;
        } else {
            return versionCode = getPackageInfo(context).versionCode;
        }
    }

    /**
     * 获取包名.
     *
     * @param context
     * @return String
     */
    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        } else {
            return packageName = context.getPackageName();
        }
    }

    /**
     * @return AppName.
     */

    public static String getAppName(Context context) {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The label is kept only on success; a failure returns "" and is retried next
                // call.
                return appName = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * 获取应用程序信息
     *
     * @param context
     * @return
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();

            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取渠道号.
     *
     * @param context
     * @return String
     */
    public static String getChannel(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            //未获取到
        }
        if (info == null) {
            return "-1";
        }
        // As with the secret, "-1" means the lookup failed, while a missing CHANNEL key returns
        // null.
        return info.metaData.getString("CHANNEL");
    }

    /**
     * 获取referer.
     *
     * @param context
     * @return String
     */
    public static String getChannelId(Context context) {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        } else {
            // Stays "" until loadConfig has saved a referer, and an empty result is re-read from
            // preferences on each call.
            channelId = (String) SharedPreferenceUtil.getPreference(context, "currentReferer", "");
        }
        return channelId;
    }

    /**
     * 获取referer.
     *
     * @param context
     * @return String
     */
    @SuppressWarnings("null")
    private static String getReferer(Context context) {


        Properties pro = new Properties();
        try (InputStream is = context.getAssets().open("sdk.properties")) {
            pro.load(is);
        } catch (IOException e) {
            // Null covers both a missing asset and an empty decrypted referer, so callers cannot
            // tell the two apart.
            return null;
        }
        String value = DecryptUtil.decrypt(pro.getProperty("referer", "").trim());
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return value;
    }
    /**
     * 获取切换提示(cs_swl)配置.
     *
     * @param context
     * @return String
     */
    public static String getSwitchTip(Context context) {
        // "none" is a sentinel: after one lookup that found nothing, later calls return "" without
        // reopening the asset; a literal cs_swl value of "none" is treated the same way.
        if (!TextUtils.isEmpty(switchTip)&&!"none".equals(switchTip)) {
            return switchTip;
        } else {
            if("none".equals(switchTip)){
                return "";
            }
            Properties pro = new Properties();
            try (InputStream is = context.getAssets().open("sdk.properties")) {
                pro.load(is);
                switchTip =  pro.getProperty("cs_swl", "");
            } catch (IOException e) {
                // On IOException switchTip stays null and is then set to "none", so a missing
                // asset is remembered and not retried.
                Log.e("tag","找不到sdk.properties配置文件");
            }
            if(TextUtils.isEmpty(switchTip)){
                switchTip ="none";
            }
            if("none".equals(switchTip)){
                return "";
            }
        }
        return switchTip;
    }
}
