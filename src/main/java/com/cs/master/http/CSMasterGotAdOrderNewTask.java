/*
 * Requests an ad order from the server and turns the JSON reply into a CSMasterGotAdPayInfo passed
 * to the caller's callback. doRequest logs and hands off to pay, which checks the network, shows a
 * progress dialog, picks the endpoint from type and posts the parameter through a new
 * CSMasterAsyTask. The reply handler closes the dialog and judges success from "code" or "status".
 * It then copies the known fields of "data" into the result. A rejected reply is reported as
 * -100204 and an unparsable one as -100000. Each pay call replaces csMasterAsyTask, so doCancel
 * reaches only the latest request.
 */
package com.cs.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterGotAdPayInfo;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付信息
 */
public class CSMasterGotAdOrderNewTask {
    private static final String TAG = "ad_task_1";

    private String platform;
    private String msg;
	private ProgressDialog progressDialog;
	private Context context;
    private CSMasterAsyTask csMasterAsyTask;
	/**
	 * Set only from a successful reply that carries order_id; a failed reply leaves the previous
	 * value.
	 */
	private String orderId;//广告订单id

	public static CSMasterGotAdOrderNewTask newInstance(Context context){
		return new CSMasterGotAdOrderNewTask(context);
	}

    public static CSMasterGotAdOrderNewTask newInstance(Context context,String platform,String msg){
        return new CSMasterGotAdOrderNewTask(context,platform,msg);
    }

	public void doRequest(int type,Object parameter,CSMasterCallBack<CSMasterGotAdPayInfo> callBack){
		LogUtil.i("准备生成订单号");
		pay(type,parameter,callBack);
	}
	
	/**
	 * Returns false before any request has been made; otherwise it returns the result of
	 * cancel(true) on the most recent task.
	 */
	public boolean doCancel(){
		if(csMasterAsyTask != null){
			return csMasterAsyTask.cancel(true);
		}
		return false;
	}
	
	private CSMasterGotAdOrderNewTask(Context context){
        this.context = context;
    }

    private CSMasterGotAdOrderNewTask(Context context,String platform,String msg){
        this.context = context;
        this.platform = platform;
        this.msg = msg;
    }
	
	private void pay(int type,Object parameter, final CSMasterCallBack<CSMasterGotAdPayInfo> callBack){
		// Created before the network check, so even an offline attempt replaces the task doCancel
		// would cancel.
		csMasterAsyTask = CSMasterAsyTask.newInstance();

		// With no network a toast is shown and callBack gets -100000.
		if (!NetworkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
			if (callBack != null) {
				callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
			}
			return;
		}
		
		// Closing this dialog calls doCancel, so a user dismissing it cancels the pending post.
		progressDialog = DialogUtil.showProgress(context, "正在生成订单..",
				new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						doCancel();
					}
				});
		String url = CSMasterHttp.URL_AD_PAY_NEW;
		// Only type 3 selects the second endpoint; any other value, such as 1 or 2, keeps
		// URL_AD_PAY_NEW.
		if(type == 3){
			url = CSMasterHttp.URL_AD_PAY_NEW2;
		}
		csMasterAsyTask.doPost(url, parameter, null, new CSMasterHttpCallBack() {
			
			@Override
			public void onResponse(String response) {
				LogUtil.e("tag", "支付返回:" + response);
				DialogUtil.dismiss(progressDialog);
				// With a null callBack the reply is only logged and the dialog closed; nothing is
				// parsed.
				if(callBack != null){
					CSMasterGotAdPayInfo gotPayInfo = new CSMasterGotAdPayInfo();
					try {
						JSONObject json = new JSONObject(response);
						boolean codeFlag = false;
						LogUtil.e("ad_task_1","json:"+json);
						// "code" wins when both keys are present, so {"code":0,"status":1} is
						// judged by code alone; with neither key codeFlag stays false and the
						// reply counts as a failure.
						if (json.has("code")) {
							codeFlag = CSMasterHttp.NEW_SUCCESS_CODE == json.optInt("code");
						} else if(json.has("status")) {
							codeFlag = 1 == json.optInt("status");
						}
						if (codeFlag && json.has("data") && (json.get("data") != null)) {
							// data is read as text and parsed again, so it must be a JSON object
							// or its string form; anything else throws and is reported as -100000.
							String data = json.optString("data");
							JSONObject JsData = new JSONObject(data);
							if (JsData.has("order_id")) {
								if (JsData.get("order_id") != null) {
									orderId = JsData.optString("order_id");
									gotPayInfo.setOrder_id(JsData.optString("order_id"));
								} else {
									gotPayInfo.setOrder_id("");
								}
							}

							if (JsData.has("order_token")) {
								if (JsData.get("order_token") != null) {
									gotPayInfo.setOrder_token(JsData.optString("order_token"));
								} else {
									gotPayInfo.setOrder_token("");
								}
							}
							if (JsData.has("username")) {
								if (JsData.get("username") != null) {
									gotPayInfo.setUsername(JsData.optString("username"));
								} else {
									gotPayInfo.setUsername("");
								}
							}
							if(JsData.has("money")){
								if (JsData.get("money") != null) {
									gotPayInfo.setMoney(JsData.optString("money"));
								}else {
									gotPayInfo.setMoney("");
								}
							}
							// optInt turns a non-numeric jump_ad into 0, so "abc" is stored as
							// "0".
							if(JsData.has("jump_ad")){
								gotPayInfo.setJump_ad(JsData.optInt("jump_ad")+"");
							}

							if(JsData.has("ad_id")){
								if (JsData.optString("ad_id") != null) {
									gotPayInfo.setAd_id(JsData.optString("ad_id"));
								}else {
									gotPayInfo.setAd_id("");
								}
							}
							if(JsData.has("qr_code")){
								if (JsData.optString("qr_code") != null) {
									gotPayInfo.setQr_code(JsData.optString("qr_code"));
								}else {
									gotPayInfo.setQr_code("");
								}
							}
							if(JsData.has("scene_id")){
								if (JsData.optString("scene_id") != null) {
									gotPayInfo.setScene_id(JsData.optString("scene_id"));
								}else {
									gotPayInfo.setScene_id("");
								}
							}
							callBack.onSuccess(gotPayInfo);
						} else {
							// The server's msg is shown and passed on; without a msg key both
							// carry an empty text.
							toast("生成订单失败:" + json.optString("msg"));
                            callBack.onFailed(new CSMasterErrorInfo(-100204, json.optString("msg")));
						}
					} catch (JSONException e) {
						// Any malformed JSON in the reply or in data ends here, after the success
						// path has not yet called onSuccess.
						toast("生成订单失败");
                        callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
					}
				}
			}

			// Cancellation and failed retries close the dialog and report -100000.
			@Override
			public void onCancel() {
				DialogUtil.dismiss(progressDialog);
				if (callBack != null) {
					callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
				}
			}
		});
	}
	
	/**
	 * Integer division drops milliseconds, so 12,345 ms becomes 12 seconds.
	 */
	private long getSystemTheTime(){
	        return System.currentTimeMillis()/1000;//转化成秒
	 }

	private void toast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
