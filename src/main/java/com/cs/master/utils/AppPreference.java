/*
 * Keeps the SDK's settings and login session in one private SharedPreferences file, behind a
 * static singleton. initSharePreference (or getInstance) must run first: it creates the instance
 * and binds the static preferences handle that every typed put/get method uses. The named
 * accessors further down pair each fixed key constant with its own default value. Every write goes
 * through commit(), so it finishes before the put method returns.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 保存数据到：SharePreference
 */
public class AppPreference {

	/**
	 * Shared singleton; it stays null until getInstance runs for the first time.
	 */
	private static AppPreference appConfigPreference = null;
	/**
	 * Every instance method reads and writes through this handle, so calling a put or get before
	 * getInstance throws NullPointerException.
	 */
	private static SharedPreferences preferences = null;

	public static void initSharePreference(Context context) {
		// The context is kept in mContext before the instance and the file handle are set up.
		AppPreference.mContext = context;
		AppPreference.getInstance(context);
	}

	/**
	 * 获取[appConfigPreference]对象
	 */
	public static AppPreference instance() {
		// If init has not run, an exception is created and caught only so it can be logged with
		// its stack trace; the caller still gets null, not a thrown error.
		if (appConfigPreference == null) {
			try {
				throw new Exception("SharePreference 尚未初始化");
			} catch (Exception e) {
				Log.e("master",e.toString());
				e.printStackTrace();
			}
		}
		return appConfigPreference;
	}

	// perference object
	private static Object[] objects = new Object[] {};
	public static Context mContext;

	/**
	 * 加锁
	 */
	public static AppPreference getInstance(Context context) {
		// The object is created only once, but the preferences handle below is set again on every
		// call, using whichever context was passed last.
		if (appConfigPreference == null) {
			synchronized (objects) {
				appConfigPreference = new AppPreference();
			}
		}
		// MODE_PRIVATE limits the file to this app; the name comes from PERFERENCE_NAME.
		preferences = context.getSharedPreferences(PERFERENCE_NAME,
				Context.MODE_PRIVATE);
		return appConfigPreference;
	}

	/**
	 * Primitive overload: a call with a plain long value resolves here.
	 */
	public void putLong(String key, long values) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, values);
		// commit() writes synchronously, so the value is already stored when this method returns.
		editor.commit();
	}

	public long getLong(String key, long defaultValues) {
		return preferences.getLong(key, defaultValues);
	}

	/**
	 * Boxed overload: values is unboxed when passed to editor.putLong, so a null Long throws
	 * NullPointerException here.
	 */
	public void putLong(String key, Long values) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, values);
		editor.commit();
	}

	public void putString(String key, String values) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, values);
		editor.commit();
	}

	public String getString(String key, String defaultValues) {
		return preferences.getString(key, defaultValues);
	}

	public boolean getBoolean(String key, boolean defaultValues) {
		return preferences.getBoolean(key, defaultValues);
	}

	public void putBoolean(String key, boolean values) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, values);
		editor.commit();
	}

	/**
	 * Renaming this file name points every accessor at a new, empty file, so all stored values
	 * would read back as their defaults.
	 */
	private final static String PERFERENCE_NAME = "csmasterSDK";
	private final static String ACCESS_TOKEN = "accessToken";
	private final static String ACCESS_TOKEN_REFLASH = "accessTokenReflash";
	private final static String ACCOUNT = "account";
	private final static String SERVERID = "serverId";
	private final static String UID = "uid";
	private final static String TOKEN_EXPIRES = "tokenExpires";
	private final static String TOKEN_EXPIRES_IN = "tokenExpiresIn";
	private final static String LOGIN_SYSTEM_TIME = "loginSystemTime";
	private final static String TOKEN_REFLASH_EXPIRES = "reflashTokenExpires";
	private final static String TOKEN_REFLASH_EXPIRES_IN = "reflashTokenExpiresIn";
	private final static String NEED_ACTIVATION = "needActivation";
	private final static String PLATFORM_ID = "platformId";
	private final static String CRASH_INFO = "crashHandler";
	private final static String USERNAME = "userName";
	private final static String LOGIN_OTHER_DEVICE = "loginOtherDevice";

	// access token
	public void setAccessToken(String accessToken) {
		// An empty string is stored as a value and is not the same as removing the key;
		// getAccessToken returns "" in both cases.
		putString(ACCESS_TOKEN, accessToken);
	}

	public String getAccessToken() {
		return getString(ACCESS_TOKEN, "");
	}

	public void setReflashAccessToken(String values) {
		putString(ACCESS_TOKEN_REFLASH, values);
	}

	public String getReflashAccessToken() {
		return getString(ACCESS_TOKEN_REFLASH, "");
	}

	public void setAccount(String values) {
		putString(ACCOUNT, values);
	}

	public String getAccount() {
		// Account, server id and UID default to "-" rather than "", so a TextUtils.isEmpty check
		// on an unset UID returns false.
		return getString(ACCOUNT, "-");
	}

	public void setUID(String values) {
		putString(UID, values);
	}

	public String getServerId() {
		return getString(SERVERID, "-");
	}

	public void setServerId(String values) {
		putString(SERVERID, values);
	}

	public String getUID() {
		return getString(UID, "-");
	}

	public void setTokenExpires(long values) {
		putLong(TOKEN_EXPIRES, values);
	}

	public long getTokenExpires() {
		// All expiry and time values default to 0 when they were never saved.
		return getLong(TOKEN_EXPIRES, 0);
	}

	public void setTokenExpiresIn(long values) {
		putLong(TOKEN_EXPIRES_IN, values);
	}

	public long getTokenExpiresIn() {
		return getLong(TOKEN_EXPIRES_IN, 0);
	}

	public void setLoginSystemTime(long values) {
		putLong(LOGIN_SYSTEM_TIME, values);
	}

	public long getLoginSystemTime() {
		return getLong(LOGIN_SYSTEM_TIME, 0);
	}

	public void setReflashTokenExpires(long values) {
		putLong(TOKEN_REFLASH_EXPIRES, values);
	}

	public long getReflashTokenExpires() {
		return getLong(TOKEN_REFLASH_EXPIRES, 0);
	}

	public void setReflashTokenExpiresIn(long values) {
		putLong(TOKEN_REFLASH_EXPIRES_IN, values);
	}

	public long getReflashTokenExpiresIn() {
		return getLong(TOKEN_REFLASH_EXPIRES_IN, 0);
	}

	public void setPlatformId(String values) {
		putString(PLATFORM_ID, values);
	}

	public String getPlatformId() {
		return getString(PLATFORM_ID, "");
	}

	public boolean isNeedActivation() {
		// Defaults to true, so a fresh install reports that activation is needed until
		// setNeedActivation(false) is stored.
		return getBoolean(NEED_ACTIVATION, true);
	}

	public void setNeedActivation(boolean isNeed) {
		putBoolean(NEED_ACTIVATION, isNeed);
	}

	public void setCrashInfo(String crashInfo){
		putString(CRASH_INFO, crashInfo);
	}
	
	public String getCrashInfo(){
		return getString(CRASH_INFO, "");
	}

	public void setUserName(String userName){
		putString(USERNAME, userName);
	}

	public String getUserName(){
		return getString(USERNAME,"");
	}

	public boolean isLoginOtherDevice() {
		// Defaults to false when the flag was never written.
		return getBoolean(LOGIN_OTHER_DEVICE, false);
	}

	public void setLoginOtherDevice(boolean loginOther) {
		putBoolean(LOGIN_OTHER_DEVICE, loginOther);
	}
}
