/*
 * Decides whether to show the switch-login dialog and reports the result to the caller. A local
 * switch-tip setting is checked first, then the server is asked for the log_swi filter entry.
 * onSwitchLogin receives SUCCESS_CODE only after the dialog is shown; every other path sends
 * FAIL_CODE, including network cancel and parse errors.
 */
package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterSwitchLoginCallBack;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.http.CSMasterLoginAsyTask;
import com.cs.master.widget.CSMasterLoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterLoginUtil {

	private final static int SUCCESS_CODE = 1; // 显示登录dialog
	private final static int FAIL_CODE = 2;


	public static void switchLogin(final Context context,
			final CSMasterSwitchLoginCallBack callBack) {
		// An empty tip returns before any network call.
		if (TextUtils.isEmpty(ConfigUtil.getSwitchTip(context))) {
			callBack.onSwitchLogin(FAIL_CODE);
			return;
		}

		// The match is case-sensitive: "False" or "0" moves on to the server request.
		if (ConfigUtil.getSwitchTip(context).equals("false")) {
			callBack.onSwitchLogin(FAIL_CODE);
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("do", "filter_data");
		params.put("name", "log_swi");
		params.put("postfix", "log_swi");
		// map[title] carries the game id, so the server filters the entry for this game.
		params.put("map[title]", ConfigUtil.getAppgameAppId(context));

		CSMasterLoginAsyTask.newInstance().doPost(CSMasterHttp.URL_SWITCH,
				params, "/h5/api/sdk.php", new CSMasterHttpCallBack() {

					@Override
					public void onResponse(String result) {
						Log.e("tag", "请求返回====：" + result);
						JSONObject jsObj = null;
						try {
							jsObj = new JSONObject(result);
							if (jsObj.getInt("code") == 1) {
								// Only the first array element is used; an empty array makes
								// get(0) throw JSONException, which sends FAIL_CODE.
								JSONObject jsonObject = (JSONObject) jsObj.getJSONArray("data").get(0);
								Log.e("tag","返回数据：" + jsonObject.toString());
								String content = jsonObject.getString("ext1");
								// title must be present even though its value is unused: if it is
								// missing, getString throws and FAIL_CODE is sent.
								jsonObject.getString("title");
								// Only the exact string "click" opens the dialog.
								if (content.equals("click")) {
									DevicesUtil.getVersionCode(context);
									// The dialog is shown before the caller is told SUCCESS_CODE.
									new CSMasterLoginDialog(context).show();
									callBack.onSwitchLogin(SUCCESS_CODE);
								} else {
									callBack.onSwitchLogin(FAIL_CODE);
								}
							} else {
								callBack.onSwitchLogin(FAIL_CODE);
							}
						} catch (JSONException e) {
							Log.e("tag", "解析错误");
							callBack.onSwitchLogin(FAIL_CODE);
						}
					}

					@Override
					public void onCancel() {
						callBack.onSwitchLogin(FAIL_CODE);
					}
				});

	}
}
