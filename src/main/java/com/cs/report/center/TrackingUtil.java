package com.cs.report.center;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackingUtil {
	public static volatile TrackingUtil instance = null;
	/**android id*/
	public static String androidId = "";
	public static String model = "";
	public static String brand = "";
	/**cpu 硬件信息*/
	public static String cpuName = "";
	public static String osVersion = "";
	/**网络类型*/
	public static String networkType = "";
	/**分辨率*/
	public static String resolution = "";
	/**运营商*/
	public static String operatorName = "";
	/**设备id*/
	public static volatile String imId;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int densityDpi = 0;
	public static String installId;
	public static final String[] idPrefixes = {"oaid_", "androidid_", "drmId_"};
	public static String drmId = "";
	public static String deviceUuid = "";
	/**IMEI、MAC 缓存："" 未读取，"unknown" 已读取但不可用*/
	public static String cachedImei = "";
	public static String cachedMac = "";
	public static String cachedGameVersion = "";
	public static int cachedVersionCode = 0;

	public static Map<String, String> commandResults = new HashMap<String, String>();

	public static String currentPackage;
	public static Runtime runtime;

	public static TrackingUtil getInstance(){
		if(instance == null){
			synchronized(TrackingUtil.class){
				if(instance == null){
					instance = new TrackingUtil();
				}
			}
		}
		return instance;
	}

	/**获取AndroidID*/
	public String getAndroidId(Context context) {
	    assert context != null;
	    if(!TextUtils.isEmpty(androidId)) return androidId;
  		if(context.getContentResolver() != null){
  			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  		}
  		if(!isValidId(androidId)){
  			androidId = TrackingUtil.getInstance().getImId();
  		}
  		return androidId;
	}

	/**获取运营商*/
	public String getOperatorName(Context context){
		if(!TextUtils.isEmpty(operatorName)) return "unknown".equals(operatorName) ? "" : operatorName;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if(null != operator){
            if(operator.startsWith("46000") || operator.startsWith("46002")){
            	operatorName = "移动";
            }else if(operator.startsWith("46001")){
            	operatorName = "联通";
            }else if(operator.startsWith("46003")){
            	operatorName = "电信";
            }
        }
        if(TextUtils.isEmpty(operatorName)){
        	operatorName = "unknown";
        	return "";
        }
  		return operatorName;
	}

	public boolean isValidId(String value) {
		if(TextUtils.isEmpty(value)) {
			return false;
		}
		value = value.trim();
		if(value.isEmpty() || "0000000000000000".equalsIgnoreCase(value) || "unknown".equalsIgnoreCase(value)) {
			return false;
		}
		for(int i = 0; i < value.length(); i ++) {
			char c = value.charAt(i);
			if(c != '0' && c != '-' && c != '_' && c != ':' && c != ' ' && c != '.') {
				return true;
			}
		}
		return false;
	}

	/**获取InstallId*/
	public String getInstallId(Context context){
		if(!TextUtils.isEmpty(installId)) return installId;
		SharedPreferences sp = context.getSharedPreferences("traking_center", Context.MODE_PRIVATE);
		installId = sp.getString("InstallId", "");
		if(!TextUtils.isEmpty(installId)) return installId;
		installId = UUID.randomUUID().toString();
		sp.edit().putString("InstallId", installId).apply();
		return installId;
	}

	/**获取网络类型 */
    public String getNetworkType(Context context) {
		if(!TextUtils.isEmpty(networkType)) return networkType;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return networkType = "NETWORK_OTHER";
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
			return  networkType = "NETWORK_OTHER";
		}
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo != null) {
        	NetworkInfo.State wifi = wifiInfo.getState();
        	if(null != wifi && (wifi.equals(NetworkInfo.State.CONNECTED)||wifi.equals(NetworkInfo.State.CONNECTING))){
    			return networkType = "NETWORK_WIFI";
        	}
        }
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileInfo == null) {
			return networkType = "NETWORK_OTHER";
		}
        NetworkInfo.State state = mobileInfo.getState();
        String subTypeName = mobileInfo.getSubtypeName();
        if(null == state || (!state.equals(NetworkInfo.State.CONNECTED)&&!state.equals(NetworkInfo.State.CONNECTING))){
			return networkType = "NETWORK_OTHER";
        }
        // the subtype is taken from the active network
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
				return networkType = "NETWORK_2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
				return networkType = "NETWORK_4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
				return networkType = "NETWORK_3G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return networkType = "NETWORK_5G";
            default:
                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
					return networkType = "NETWORK_3G";
                } else {
					return networkType = "NETWORK_OTHER";
                }
        }
	}
	/**获取屏幕高度*/
	public String getScreenHeight(Context context){
		if(screenHeight > 0) return screenHeight + "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(null != dm){
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}else{
			if(context instanceof Activity){
				Activity act = (Activity) context;
				dm = new DisplayMetrics();
				act.getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}
		}
		return screenHeight + "";
	}
	/**获取屏幕宽度*/
	public String getScreenWidth(Context context){
		if(screenWidth > 0) return screenWidth + "";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if(null != dm){
        	screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
        }else{
        	if(context instanceof Activity){
        		Activity act = (Activity) context;
        		dm = new DisplayMetrics();
        		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        		screenWidth = dm.widthPixels;
    			screenHeight = dm.heightPixels;
        	}
        }
        return screenWidth + "";
	}

    public String getdrmId(){
		String drmIdString = "";
		MediaDrm mediaDrm = null;
		try {
			// Widevine DRM scheme
			UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
			mediaDrm = new MediaDrm(uuid);
			byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
			drmIdString = bytesToHex(id);
		} catch (Exception e) {
			Log.w("TrackingRP", "getdrmId error", e);
		} finally {
			if (mediaDrm != null) {
				mediaDrm.release();
			}
		}
		return drmIdString;
	}

	public String runTimeExecCurpkg(String pkgName) {
		if(commandResults.size()>0) {
			if (commandResults.containsKey("bpkg")) {
				return commandResults.get("bpkg");
			}
		}
		if(!TextUtils.isEmpty(currentPackage)) {
			return "unkown".equals(currentPackage)?"":currentPackage;
		}
		currentPackage = execCommand("pm path " + pkgName);
		if (TextUtils.isEmpty(currentPackage)) {
			currentPackage="unkown";
			return "";
		}
		return currentPackage;
	}

	/**
	 * 获取分辨率
	 * */
	public String getResolution(Context context){
		if(!TextUtils.isEmpty(resolution)){
			return "unknown".equals(resolution) ? "" : resolution;
		}
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if(null != dm){
        	resolution = dm.widthPixels + "*" + dm.heightPixels;
        }else{
        	if(context instanceof Activity){
        		Activity act = (Activity) context;
        		dm = new DisplayMetrics();
        		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        		resolution = dm.widthPixels + "*" + dm.heightPixels;
        	}
        }
        if(TextUtils.isEmpty(resolution)){
        	resolution = "unknown";
        	return "";
        }
        return resolution;
	}

	public String execCommand(String cmd) {
		List<String> resultLine = new ArrayList<String>();
		try {
			if(runtime == null) {
				runtime = Runtime.getRuntime();
			}
			Process process = runtime.exec(cmd);
			BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while((line = read.readLine()) != null) {
				resultLine.add(line);
			}
			read.close();
		} catch (Throwable e) {
			Log.w("TrackingRP", "runTimeExec error: " + cmd, e);
			
		}
		if(resultLine.size() > 0) {
			if(cmd.contains("pm path")) {
				return stringToMd5(resultLine.get(0).trim());
			}
			return resultLine.get(0).trim();
		}
		return "";
	}

	public String getDeviceUuid(String fallbackId) {
		try {
			if (!TextUtils.isEmpty(deviceUuid)) {
				return deviceUuid;
			}
			String dev = "9377756";
			if(TextUtils.isEmpty(drmId)) {
				drmId = getdrmId();
			}
			if(TextUtils.isEmpty(drmId)) {
				drmId = fallbackId;
			}
			dev = dev + Build.BOARD.length() % 10 +
					Build.BRAND.length() % 10 +
					Build.DEVICE.length() % 10 +
					Build.HARDWARE.length() % 10 +
					Build.ID.length() % 10 +
					Build.MODEL.length() % 10 +
					Build.PRODUCT.length() % 10 +
					Build.SERIAL.length() % 10 +
					fallbackId +
					drmId +
					Build.DISPLAY.length() % 10;
			deviceUuid = new UUID(dev.hashCode(), drmId.hashCode()).toString();
			return deviceUuid;
		} catch (Exception e) {
			Log.w("TrackingRP", "getDeviceUuid error", e);
			return fallbackId;
		}
	}
	/**获取CPU型号*/
	public String getCpuName(){
		if(!TextUtils.isEmpty(cpuName)){
			return "unknown".equals(cpuName) ? "" : cpuName;
		}
		try{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text;
			while ((text = br.readLine()) != null) {
				if (TextUtils.isEmpty(text)) {
					continue;
				}
				String[] array = text.split(":\\s+", 2);
				if(TextUtils.equals(array[0].trim(), "Hardware")){
					cpuName = array[1];
					break;
				}
			}
			br.close();
			fr.close();
		}catch(IOException e){
			Log.w("TrackingRP", "getCpuName error", e);
		}
		if(TextUtils.isEmpty(cpuName)){
			cpuName = "unknown";
			return "";
		}
		return cpuName;
	}

	public static String bytesToHex(byte[] in) {
		final StringBuilder builder = new StringBuilder();
		for (byte b : in) {
			int value = b & 0xFF;
			String hex = Integer.toHexString(value);
			if(hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**Sign 请求头：摘要的小写十六进制*/
	public static String encodeDigest(byte[] digest) {
		return bytesToHex(digest);
	}

	public String getImId() {
		return TextUtils.isEmpty(imId) ? "" : imId;
	}

	public String getTrackingId(Context context, String preferredId, String oaid, String androidId, String drmId, String fallbackId) {
		if(!TextUtils.isEmpty(imId)) return imId;
		if(context == null) return selectId(preferredId, oaid, androidId, drmId, fallbackId);
		
		synchronized(TrackingUtil.class){
			if(TextUtils.isEmpty(imId)){
				boolean isValidCache = false;
				SharedPreferences sp = context.getSharedPreferences("traking_center", Context.MODE_PRIVATE);
				String cachedImId = sp.getString("imId", "");
				if(!TextUtils.isEmpty(cachedImId)){
					boolean matched = false;
					for(String prefix : idPrefixes){
						if(cachedImId.startsWith(prefix)){
							isValidCache = isValidId(cachedImId.substring(prefix.length()));
							matched = true;
							break;
						}
					}
					if(!matched){
						isValidCache = isValidId(cachedImId);
					}
				}
				if(isValidCache){
					imId = cachedImId;
					return imId;
				}
				String selectedId = selectId(preferredId, oaid, androidId, drmId, fallbackId);
				if(!TextUtils.isEmpty(selectedId)){
					imId = selectedId;
					sp.edit().putString("imId", selectedId).apply();
				}
				return selectedId;
			}
			return imId;
		}
	}

	public Map<String, String> getCommandResults(String pkgName){
		if(commandResults.size() > 0){
			return commandResults;
		}
		Map<String, String>  shellCmds = new HashMap<String, String>();
	   	shellCmds.put("serial_number", "cat /sys/devices/soc0/serial_number");
	   	shellCmds.put("mmcserial", "cat /sys/block/mmcblk0/device/serial");
	   	shellCmds.put("cid", "cat /sys/block/mmcblk0/device/cid");
	   	shellCmds.put("boot_id", "cat /proc/sys/kernel/random/boot_id");
		shellCmds.put("bpkg", "pm path " + pkgName);
		shellCmds.put("wechatpkg", "pm path com.tencent.mm");
	   	shellCmds.put("alipayGphonepkg", "pm path com.eg.android.AlipayGphone");
	   	shellCmds.put("hihonorIdpkg", "pm path com.hihonor.id");
	   	shellCmds.put("hwidpkg", "pm path com.huawei.hwid");
	   	shellCmds.put("heytapopenid", "pm path com.heytap.openid");
		shellCmds.put("douyin", "pm path com.ss.android.ugc.aweme");
		shellCmds.put("vivogallery", "pm path com.vivo.gallery");
		shellCmds.put("miuianalytics", "pm path com.miui.analytics");
		shellCmds.put("chip_id_unique_id", "cat /sys/devices/system/chip-id/unique_id");
		
		for(Map.Entry<String, String> cmd : shellCmds.entrySet()) {
			String value = execCommand(cmd.getValue());
			if(!TextUtils.isEmpty(value)){
				commandResults.put(cmd.getKey(), value);
			}
		}

		return commandResults;
	}

	public final String selectId(String preferredId, String oaid, String androidId, String drmId, String fallbackId){
		if(isValidId(preferredId)) return preferredId;
		if(isValidId(oaid)) return idPrefixes[0] + oaid;
		if(isValidId(androidId)) return idPrefixes[1] + androidId;
		if(isValidId(drmId)) return idPrefixes[2] + drmId;
		if(isValidId(fallbackId)) return fallbackId;
		return "";
	}

	public String stringToMd5(String string){
		byte[] hash;
		try{
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			Log.w("TrackingRP", "stringToMD5 error", e);
			return null;
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
