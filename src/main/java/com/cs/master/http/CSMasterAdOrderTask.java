/*
 * Requests an ad order from a URL and parameter string given by the caller, showing a progress
 * dialog while the POST runs through CSMasterAsyTask. A reply whose status reads "1" and which has
 * a data entry is copied field by field into CSMasterGotAdPayInfo and passed to onSuccess. Other
 * replies, parse errors, a cancel notice and the offline case go to onFailed with an error code.
 * Dismissing the dialog runs doCancel on the current task.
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

public class CSMasterAdOrderTask {
	/**
	 * Replaced on every pay call; doCancel acts on the newest one.
	 */
	private CSMasterAsyTask task;
	private Context context;
	/**
	 * Holds the last order_id read from a successful reply.
	 */
	private String orderId;
	private String platform;// 平台名称
	private String msg;// 提示语

	private ProgressDialog progressDialog;
	private static final String TAG = "ad_task_1";
	public static CSMasterAdOrderTask newInstance(Context context) {
		return new CSMasterAdOrderTask(context);
	}

	public static CSMasterAdOrderTask newInstance(Context context,String platform, String msg) {
		return new CSMasterAdOrderTask(context,platform,msg);
	}

	/**
	 * 获得广告订单号
	 * @param url
	 * @param parameter
	 * @param callback
	 */
	public void doRequest(String url, String parameter, final CSMasterCallBack<CSMasterGotAdPayInfo> callback) {
		// The parameter string is posted as given, with no further encoding here.
		LogUtil.i("准备生成订单号");
		pay(url, parameter, callback);
	}

	public boolean doCancel() {
		if (task != null) {
			return task.cancel(true);
		}
		return false;
	}

	// 初始化用到的参数
	private CSMasterAdOrderTask(Context context) {
		this.context = context;
	}

	// 初始化用到的参数 平台和提示语
	private CSMasterAdOrderTask(Context context, String platform, String msg) {
		this.context = context;
		this.platform = platform;
		this.msg = msg;
	}

	/**
	 * 广告下单接口
	 * @param url
	 * @param parameter
	 * @param mCallback
	 */
	private void pay(String url,String parameter, final CSMasterCallBack<CSMasterGotAdPayInfo> mCallback) {
		task = CSMasterAsyTask.newInstance();


		// Offline, a toast is shown and the callback gets -100000.
		if (!NetworkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
			if (mCallback != null) {
				mCallback.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
			}
			return;
		}

		progressDialog = DialogUtil.showProgress(context,
				"正在生成订单..", new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs for both user dismissal and the DialogUtil.dismiss calls in the
						// callbacks.
						CSMasterAdOrderTask.this.doCancel();
					}
				});

		LogUtil.e(TAG, "支付参数：" + parameter.toString() + " "  + url);
		// A String body with a null hMap goes to the String overload of CSMasterAsyTask.doPost.
		task.doPost(url, parameter,
				null, new CSMasterHttpCallBack() {

					@Override
					public void onResponse(String response) {
						LogUtil.e("tag", "支付返回:" + response);
						DialogUtil.dismiss(progressDialog);
						if (mCallback != null) {
							CSMasterGotAdPayInfo payInfo = new CSMasterGotAdPayInfo();
							try {
								JSONObject jsonObject = new JSONObject(
										response);
								LogUtil.e(TAG, "json:" + jsonObject);

								// getString coerces, so both numeric 1 and "1" pass; a missing
								// status throws and lands in the catch below.
								if (jsonObject.getString("status").equals("1")&& jsonObject.has("data") && jsonObject.get("data") != null) {
									// data is read as a string and parsed again, so it may be a
									// nested object or a string holding JSON.
									JSONObject data = new JSONObject(jsonObject.getString("data"));
									if (data.has("order_id")) {
										if (data.get("order_id") != null) {
											orderId = data.getString("order_id");
											payInfo.setOrder_id(data.getString("order_id"));
										} else {
											payInfo.setOrder_id("");
										}
									}
									if (data.has("order_token")) {
										if (data.get("order_token") != null) {
											payInfo.setOrder_token(data.getString("order_token"));
										} else {
											payInfo.setOrder_token("");
										}
									}
									if (data.has("username")) {
										if (data.get("username") != null) {
											payInfo.setUsername((data.getString("username")));
										} else {
											payInfo.setUsername("");
										}
									}
									if (data.has("money")) {
										if (data.get("money") != null) {
											payInfo.setMoney((data.getString("money")));
										} else {
											payInfo.setMoney("");
										}
									}
									if (data.has("jump_ad")) {
										//是否立刻进入广告
										payInfo.setJump_ad(data.optInt("jump_ad")+"");
									}
									if (data.has("ad_id")) {
										//广告ID
										if(data.optString("ad_id") != null){
											// optString gives the string form, so a numeric ad_id
											// 123 becomes "123".
											payInfo.setAd_id((data.optString("ad_id")));
										} else {
											payInfo.setAd_id("");
										}
									}
									if (data.has("qr_code")) {
										if(data.optString("qr_code") != null){
											payInfo.setQr_code((data.optString("qr_code")));
										} else {
											payInfo.setQr_code("");
										}
									}
									if (data.has("scene_id")) {
										if(data.optString("scene_id") != null){
											payInfo.setScene_id((data.optString("scene_id")));
										} else {
											payInfo.setScene_id("");
										}
									}
									// Keys missing from data leave their setters uncalled, so
									// those fields keep the defaults of CSMasterGotAdPayInfo.
									mCallback.onSuccess(payInfo);
								} else {
									// A missing "msg" makes getString throw here, so the catch
									// reports -100000 instead of -100204.
									toast("生成订单失败:"
											+ jsonObject.getString("msg"));
									mCallback.onFailed(new CSMasterErrorInfo(-100204,
											jsonObject.getString("msg")));
								}
							} catch (JSONException e) {
								toast("生成订单失败");
								mCallback.onFailed(new CSMasterErrorInfo (
										-100000, "网络异常，请检查网络连接"));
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
	 * Returns seconds since the epoch.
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
