/*
 * Bridges a login WebView's JavaScript to the SDK's account requests. The page calls the
 * @JavascriptInterface methods with account JSON or QQ identifiers, relay() posts form parameters
 * to CSMasterHttp.URL_SWITCH with an api path, and an inner callback handles each raw response.
 * Registration leads into login: on success, RegisterCallBack calls saveAccountData, which logs in
 * with the same credentials. When the login succeeds, SwitchLoginCallBack broadcasts the login
 * data, stores switch-login markers and closes the dialog. Failures are shown as Toasts carrying
 * the server's "msg".
 */
package com.cs.master.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.http.CSMasterLoginAsyTask;
import com.cs.master.widget.CSMasterLoginDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterJSUtils {

	public static final int SWITCH_LOGIN = 1;
	public static final int ACCOUNT_REGISTER = 2;
	public static final int PHONE_REGISTER = 3;

	private Activity activity;
	private CSMasterLoginDialog loginDialog;
	private WebView mWebView;
	private String transferUrl;

	public CSMasterJSUtils(Activity activity, CSMasterLoginDialog csLoginDialog, WebView webView, String loginTransferUrl) {
		this.activity = activity;
		this.loginDialog = csLoginDialog;
		this.mWebView = webView;
		this.transferUrl = loginTransferUrl;

	}

	// package accessors used by the HTTP callbacks
	static Activity getActivity(CSMasterJSUtils csmasterJSUtils) {
		return csmasterJSUtils.activity;
	}

	static CSMasterLoginDialog getLoginDialog(CSMasterJSUtils csmasterJSUtils) {
		return csmasterJSUtils.loginDialog;
	}

	// handles the account data returned after registering
	static void saveAccountData(CSMasterJSUtils csmasterJSUtils, String data, String username, String password) {
		// The data argument plays no part here: the new account is logged in at once with the
		// username and password the page sent.
		csmasterJSUtils.login(username, password);
	}

	/**
	 * 切换登录: the page hands the account as JSON {username, password}.
	 */
	@JavascriptInterface
	public void switchLoginCallBack(String accountJson){
        Log.e("tag","switchLoginCallBack:"+accountJson);
		try {
			JSONObject account = new JSONObject(accountJson);
			// If the username or password key is missing, getString throws JSONException, which is
			// only logged, so no request is sent.
			login(account.getString("username"), account.getString("password"));
		} catch (JSONException e) {
			Log.e("tag", "switchLoginCallBack:" + e);
		}
	}

	/**
	 * 新注册: JSON {username, password}; the new account is then logged in.
	 */
	@JavascriptInterface
	public void switchRegisterCallBack(String accountJson){
		Log.e("tag","switchRegisterCallBack:"+accountJson);
		try {
			JSONObject account = new JSONObject(accountJson);
			Map<String, Object> params = account(account.getString("username"), account.getString("password"));
			// Unlike login, a register request carries no return_json parameter.
			params.put("do", "register");
			// The parsed account object travels with the callback so its credentials can be used
			// for login once registration succeeds.
			relay("/login.php", params, new RegisterCallBack(this, account));
		} catch (JSONException e) {
			Log.e("tag", "switchRegisterCallBack:" + e);
		}
	}

	/**
	 * 登录 through the relay gateway, as the platform's login.php takes it.
	 */
	private void login(String username, String password){
        Log.e("tag","login username:"+username);
		Map<String, Object> params = account(username, password);
		params.put("do", "login");
		// SwitchLoginCallBack expects "data" to hold a nested login result with its own status and
		// msg.
		params.put("return_json", "1");
		relay("/login.php", params, new SwitchLoginCallBack(this, username, password));
	}

	private Map<String, Object> account(String username, String password) {
		Map<String, Object> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		// gid ties every request to this game's id from ConfigUtil.
		params.put("gid", ConfigUtil.getAppgameAppId(activity));
		return params;
	}

	private void relay(String apiName, Map<String, Object> params, CSMasterHttpCallBack callBack) {
		// Every request shares the URL_SWITCH base and differs only in apiName and params; the
		// callback receives the raw response string.
		CSMasterLoginAsyTask.newInstance().doPost(CSMasterHttp.URL_SWITCH, params, apiName, callBack);
	}

	/**
	 * 添加QQ群
	 *
	 * @param qqGroupId QQ群
	 */
	@JavascriptInterface
	public void addQQGroup(String qqGroupId){
        Log.e("tag","addQQGroup:"+qqGroupId);
		Map<String, Object> params = new HashMap<>();
		params.put("gid", ConfigUtil.getAppgameAppId(activity));
		params.put("qq_group", qqGroupId);
		relay("/api/qq_group.php", params, new QqGroupCallBack(this));
	}

	private String loadGameConfig(Context context) {
		Properties pro = new Properties();
		try {
			// The asset stream is read by Properties.load; on IOException the empty Properties
			// object is kept.
			InputStream is = context.getAssets().open("sdk.properties");
			pro.load(is);
		} catch (IOException e) {
			Log.e("tag","找不到配置文件");
		}
		// Returns "" when sdk.properties is missing or has no gameAlias entry.
		return pro.getProperty("gameAlias", "");
	}

	@JavascriptInterface
	public void addQQ(String qqNo){
		// qqNo is put into the uin parameter as it is, with no encoding.
		String qqUrl="mqqwpa://im/chat?chat_type=wpa&uin="+qqNo+"&version=1";
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// When no installed app handles this URI scheme, startActivity throws
			// ActivityNotFoundException and a Toast is shown instead.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
		}
	}

	class RegisterCallBack implements CSMasterHttpCallBack{
		final CSMasterJSUtils jsUtils;
		final JSONObject account;

		RegisterCallBack(CSMasterJSUtils csmasterJSUtils,JSONObject account) {
			this.jsUtils=csmasterJSUtils;
			this.account=account;
		}

		@Override
		public void onResponse(String response) {
			Log.e("tag", "注册返回：" + response);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				// code 1 means success; the log line below calls getJSONObject("data"), so a data
				// value that is not a JSON object throws here and the login step is skipped.
				if (jsonObject.getInt("code") == 1) {
					Log.e("tag", "json数据：" + jsonObject.getJSONObject("data").toString());
					CSMasterJSUtils.saveAccountData(jsUtils,jsonObject.getString("data"), account.getString("username"), account.getString("password"));
				} else {
					Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {

		}
	}

	class SwitchLoginCallBack implements CSMasterHttpCallBack {

		final String password;
		final String username;
		final CSMasterJSUtils jsUtils;

		SwitchLoginCallBack(CSMasterJSUtils jsUtils,String username, String password) {
			this.jsUtils=jsUtils;
			this.username = username;
			this.password = password;
		}

		@Override
		public void onResponse(String response) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("code") == 1) {
					// "data" is read as a string and parsed again; Android's getString turns an
					// object into its JSON text, so this works whether the server sends an object
					// or an encoded string.
					JSONObject loginData = new JSONObject(jsonObject.getString("data"));
					// A nested status of 0 means the login succeeded; any other status shows the
					// nested msg, while the outer code check handles request-level failure.
					if (loginData.getInt("status") == 0) {
						// The raw data string is broadcast with the value 1 before anything is
						// saved.
						BroadCastUtils.sendBroadCast(CSMasterJSUtils.getActivity(jsUtils), jsonObject.getString("data"), 1);
						SharedPreferenceUtil.savePreference(CSMasterJSUtils.getActivity(jsUtils), "switchLoginType", "swithlogin");
						JSONObject userBean = new JSONObject();
						userBean.put("jusername", username);
						// Only the username is stored, as {"jusername": username}; the password is
						// not saved.
						SharedPreferenceUtil.savePreference(CSMasterJSUtils.getActivity(jsUtils), "switchUserInfo", userBean.toString());
						// The dialog is closed only after the broadcast and both preference writes
						// are done.
						CSMasterJSUtils.getLoginDialog(jsUtils).cancel();
					}else{
						Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), loginData.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {

		}
	}

	class QqGroupCallBack implements CSMasterHttpCallBack{
		final CSMasterJSUtils jsUtils;

		QqGroupCallBack(CSMasterJSUtils jsUtils){
			this.jsUtils=jsUtils;
		}
		@Override
		public void onResponse(String response) {
			Log.e("tag", "qq群返回：" + response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				// An empty data value shows the "no group" Toast whatever the code is; non-empty
				// data with a code other than 1 shows nothing.
				if (TextUtils.isEmpty(jsonObject.getString("data"))) {
					Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), "游戏暂未创建QQ群", Toast.LENGTH_LONG).show();
				} else {
					if (jsonObject.getInt("code") == 1) {
						String data = jsonObject.getString("data");
						Intent intent = new Intent();
						// The group key in data is added to the end of a fixed URI prefix.
						intent.setData(Uri
								.parse(
										"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + data));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							CSMasterJSUtils.getActivity(jsUtils).startActivity(intent);
						} catch (Exception e) {
							// 未安装手Q或安装的版本不支持
							Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			Log.e("tag", "请求中断");
		}
	}
}
