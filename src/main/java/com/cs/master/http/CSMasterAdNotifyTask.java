/*
 * Reports an ad-view result to the server. doRequest checks the order id, adds the ad fields to
 * extParam, serialises them as JSON and encrypts that with CSRsaTool; the "cs_rewad_type" metadata
 * chooses the request shape and URL. pay shows a progress dialog, posts through CSMasterAsyTask
 * and turns the JSON reply into onSuccess(true) or onFailed with an error code. Dismissing the
 * dialog runs doCancel on the task that pay last created.
 */
package com.cs.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;
import com.cs.master.utils.decrypt.CSRsaTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterAdNotifyTask {
	/**
	 * Replaced on every pay call; doCancel acts on the newest one.
	 */
	private CSMasterAsyTask task;
	private Context context;
	private String orderId;
	private String platform;// 平台名称
	private String msg;// 提示语
	private ProgressDialog progressDialog;
	private static final String TAG = "ad_task_2";
	public static CSMasterAdNotifyTask newInstance(Context context) {
		return new CSMasterAdNotifyTask(context);
	}

	public static CSMasterAdNotifyTask newInstance(Context context,String platform, String msg) {
		return new CSMasterAdNotifyTask(context,platform,msg);
	}

	/**
	 * 发送广告观看情况
	 *
	 * @param access_token
	 * @param order_id //广告订单号
	 * @param order_token
	 * @param ad_token //广告token
	 * @param ad_ext
	 * @param ad_Complete
	 * @param extParam
	 */
	public void doRequest(String access_token,String order_id,String order_token, String ad_token,String ad_ext,int ad_Complete, Map<String, Object> extParam,final CSMasterCallBack<Boolean> mCallback) {
		//检验广告订单号是否为空 不能为空
		if (TextUtils.isEmpty (order_id)) {
			// The call ends here without invoking mCallback.
			Log.e (TAG, "支付参数：order_id 不能为空" + order_id);
			return;
		}

		// A non-null map from the caller is written to in place, so the caller sees the added keys
		// afterwards.
		if(extParam == null)
		{
			extParam = new HashMap<String, Object>();

		}
		// Each value gets "" prepended so it is stored as a String: ad_Complete 1 becomes "1", and
		// a null order_token becomes "null".
		extParam.put( "order_id", "" + order_id);
		extParam.put("order_token", "" + order_token);
		extParam.put("ad_token", "" + ad_token);
		extParam.put("ad_ext", "" + ad_ext);
		extParam.put("ad_Complete", "" + ad_Complete);

		LogUtil.i("正在发送广告观看情况 ---parameter" + extParam.toString());
		for(String key: extParam.keySet()){
			LogUtil.e("send ad result", key+ ":"+ extParam.get(key));
		}
		String paramStr = CSHttpUtil.JSONParams(extParam);
		//接口类型，为3时使用新接口
		int ad_rewad_type = CSPermissionUtil.getMETADATA(context,"cs_rewad_type",1);
		// Type 3 sends a map with the token, the order id and the encrypted payload to
		// URL_AD_NOTIFY_NEW2; any other value sends the encrypted string alone to
		// URL_AD_NOTIFY_NEW.
		if (ad_rewad_type == 3)
		{
			Map<String,Object> requestParams = new HashMap<String,Object>();
			requestParams.put("access_token",access_token);	//access_token
			requestParams.put("order_id",order_id);	//广告的订单号
			// order_id travels both in clear and inside the encrypted data field.
			requestParams.put("data",CSRsaTool.encrypt(paramStr));	//广告信息加密字段

			pay(ad_rewad_type,requestParams,mCallback);
		}
		else
		{
			// access_token is not sent in this branch; the whole body is the encrypted string.
			pay(ad_rewad_type,CSRsaTool.encrypt(paramStr),mCallback);
		}
	}

	/**
	 * Returns false when pay has not run yet; otherwise it returns what CSMasterAsyTask.cancel
	 * reports.
	 */
	public boolean doCancel() {
		if (task != null) {
			return task.cancel(true);
		}
		return false;
	}

	// 初始化用到的参数
	private CSMasterAdNotifyTask(Context context) {
		this.context = context;
	}

	// 初始化用到的参数 平台和提示语
	private CSMasterAdNotifyTask(Context context, String platform, String msg) {
		this.context = context;
		this.platform = platform;
		this.msg = msg;
	}

	/**
	 * 广告观看回调地址
	 * @param cs_rewad_type
	 * @param param
	 * @param mCallback
	 */
	private void pay(int cs_rewad_type,Object param, final CSMasterCallBack<Boolean> mCallback) {
		// Assigned before the network check, so doCancel has a task object even when the offline
		// path returns early.
		task = CSMasterAsyTask.newInstance();
		// Without a network the method returns after the toast, and mCallback gets -100000.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
			if (mCallback != null) {
				mCallback.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
			}
			return;
		}

		// The listener runs whenever the dialog is dismissed, both by the user and by
		// DialogUtil.dismiss in the callbacks below.
		progressDialog = DialogUtil.showProgress(context,
				"正在生成订单..", new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						CSMasterAdNotifyTask.this.doCancel();
					}
				});


		task.doPost(cs_rewad_type == 3 ? CSMasterHttp.URL_AD_NOTIFY_NEW2
						: CSMasterHttp.URL_AD_NOTIFY_NEW, param,
				null, new CSMasterHttpCallBack() {

					@Override
					public void onResponse(String response) {
						Log.e(TAG, "支付返回:" + response);
						DialogUtil.dismiss(progressDialog);
						if (mCallback != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								Log.e(TAG, "json:" + jsonObject);
								// code equal to NEW_SUCCESS_CODE wins first; otherwise status 1
								// also succeeds. So {"status":1} succeeds, and so does
								// {"code":5,"status":1} when 5 is not the success code.
								if (jsonObject.has("code") && CSMasterHttp.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
									mCallback.onSuccess(true);
								}  else if (jsonObject.has("status") && 1 == jsonObject.optInt("status")) {
									mCallback.onSuccess(true);
								} else {
									// If "msg" is missing, getString throws, and the catch reports
									// -100000 instead of -100204.
									toast("生成订单失败:"
											+ jsonObject.getString("msg"));
									mCallback.onFailed(new CSMasterErrorInfo(-100204,jsonObject.getString("msg")));
								}
							} catch (JSONException e) {
								toast("生成订单失败");
								mCallback.onFailed(new CSMasterErrorInfo(-100000 ,"网络异常，请检查网络连接"));
							}
						}
					}

					// Cancellation and failed retries close the dialog and report -100000.
					@Override
					public void onCancel() {
						DialogUtil.dismiss(progressDialog);
						if (mCallback != null) {
							mCallback.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
						}
					}
				});

	}



	/**
	 * Returns seconds since the epoch, e.g. 1500000000123 ms gives 1500000000.
	 */
	private long getSystemTheTime() {
		return System.currentTimeMillis() / 1000;
	}


	/**
	 * Short toast on the stored context.
	 */
	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
