/*
 * Requests a new payment order by posting a channel's parameters to the pay URL while a progress
 * dialog is shown, then turns the JSON reply into a CSMasterGotPayInfo for the caller's callback.
 * doRequest builds the parameter map and hands it to pay. pay checks connectivity, shows the
 * dialog and starts a CSMasterAsyTask that doCancel can cancel. Dismissing the dialog calls
 * doCancel, so closing it aborts the request. progressDialog, orderId and toast are
 * package-visible so CSMasterGotPayOrderRelayCallBack can use the same state for replies from the
 * relay server.
 */
package com.cs.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.pay.CSMasterPayChannel;
import com.cs.master.utils.AppPreference;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterGotPayOrderTask{
	
	/**
	 * tag
	 */
	private static final String TAG = "task";

	/**
	 * http连接
	 */
	private CSMasterAsyTask task;
	/**
	 * 加载时的窗口
	 */
	ProgressDialog progressDialog;

	/**
	 * 订单号
	 */
	String orderId;
	/**
	 * Activity
	 */
	private Context context;
	private String platform;
	private String msg;

	/**
	 * Leaves platform and msg null.
	 */
	public static CSMasterGotPayOrderTask newInstance(Context activity) {
		return new CSMasterGotPayOrderTask(activity);
	}
	
	public static CSMasterGotPayOrderTask newInstance(Context activity,String platform,String msg) {
		return new CSMasterGotPayOrderTask(activity,platform,msg);
	}
	
	/**
	 * Pay生成订单号请求
	 * 
	 * 
	 * @param channel
	 *            支付渠道参数
	 * @param callback
	 *            生成订单回调
	 */
	public void doRequest(CSMasterPayChannel channel, 
			CSMasterCallBack<CSMasterGotPayInfo> callback) {

	
		// The channel decides the posted parameters; pay sends this map unchanged.
		Map<String,Object> map = channel.build();

		LogUtil.i("准备生成订单号");

			pay(map, callback);

	}

	/**
	 * 取消正在请求的订单号
	 * 
	 * @return 是否取消成功
	 */
	public boolean doCancel() {
		// Returns false before any request has started; after that, it returns the result of
		// cancelling the task most recently created by pay.
		if (task != null) {
			return task.cancel(true);
		}
		return false;

	}

	private CSMasterGotPayOrderTask(Context activity) {
		this.context = activity;
	}

	private CSMasterGotPayOrderTask(Context context, String platform, String msg) {
		this.context = context;
		this.platform = platform;
		this.msg = msg;
	}

	private void pay(Map<String, Object> parameter,
			 final CSMasterCallBack<CSMasterGotPayInfo> callBack) {
		// Each call replaces the stored task, so doCancel reaches only the latest request.
		task = CSMasterAsyTask.newInstance();
		// When offline the method returns after a toast and the callback is never called, so the
		// caller gets neither success nor failure.
		if (!NetworkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
			return;
		}
		progressDialog = DialogUtil.showProgress(context, "正在生成订单..",
				new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any dismissal of the dialog cancels the running task.
						doCancel();
					}
				});

		Log.e("tag","支付参数："+parameter.toString());
		task.doPost(CSMasterHttp.getUrlPay(), parameter, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				Log.e("tag", "支付返回:" + response);
				DialogUtil.dismiss(progressDialog);
				if (callBack != null) {
					CSMasterGotPayInfo info = new CSMasterGotPayInfo();
					try {
						JSONObject jsonObject = new JSONObject(response);
						Log.e("tag","json:"+jsonObject);
						String status = jsonObject.getString("status");
						// "0" is the success status; the order id is kept on the task as well as
						// copied into info.
						if (status.equals("0")) {
							orderId = jsonObject.getString("order_id");
							info.setOrderId(jsonObject.getString("order_id"));
							info.setAmount(jsonObject.getString("amount"));
							// An absent ext key leaves info's field unset and a JSON null becomes
							// an empty string; extra follows the same rule.
							if(jsonObject.has("ext")){
								if(!jsonObject.isNull("ext")){
									info.setExt(jsonObject.getString("ext"));
								}else{
									info.setExt("");
								}
								
							}
							if(jsonObject.has("extra")){
								if(!jsonObject.isNull("extra")){
									info.setExtra(jsonObject.getString("extra"));
								}else{
									info.setExtra("");
								}
								
							}
							callBack.onSuccess(info);
						} else {
							// getString("msg") runs before the toast, so a reply with no msg key
							// skips this branch and ends in the catch with code -100000.
							toast("生成订单失败:" + jsonObject.getString("msg"));
							callBack.onFailed(new CSMasterErrorInfo(
									-100204,
									jsonObject.getString("msg")));

						}

					} catch (JSONException e) {
						// Any malformed reply or missing required key (status, order_id or amount)
						// ends here with code -100000.
						toast("生成订单失败");
						callBack.onFailed(new CSMasterErrorInfo(
								-100000,
								"网络异常，请检查网络连接"));

					}

				}

			}

			@Override
			public void onCancel() {
				DialogUtil.dismiss(progressDialog);
			}
		});

	}

	/**
	 * 检测本地令牌是否可用
	 * 
	 * @return
	 */
	private boolean isTokenValid() {
		AppPreference appPreference = AppPreference.getInstance(context);
		// The token is valid only while login time plus lifetime is strictly greater than the
		// current time in whole seconds. For example, login 1000 with lifetime 7200 gives expiry
		// 8200: it is valid at 8199 and invalid at 8200. The stored values must therefore be in
		// seconds too.
		long time = appPreference.getLoginSystemTime() + appPreference.getTokenExpiresIn();

		LogUtil.d("Tony", TAG,
				"检测token是否有效:登陆时设备时间:" + appPreference.getLoginSystemTime());
		LogUtil.d("Tony", TAG,
				"检测token是否有效:token 有效时间:" + appPreference.getTokenExpiresIn());
		LogUtil.d("Tony", TAG,
				"检测token是否有效:token 过期时间:" + (appPreference.getLoginSystemTime() + appPreference.getTokenExpiresIn()));
		LogUtil.d("Tony", TAG, "检测token是否有效:设备当前时间:" + getSystemTheTime());
		LogUtil.e("Tony", TAG, "检测token是否有效:" + (time > getSystemTheTime())
				);

		if ((appPreference.getLoginSystemTime() + appPreference.getTokenExpiresIn()) > getSystemTheTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检测reflash——token是否可用
	 * 
	 * @return
	 */
	private boolean isReflashTokenValid() {
		AppPreference appPreference = AppPreference.getInstance(context);
		// Same strict comparison as isTokenValid, but using the refresh-token lifetime in place of
		// the token lifetime.
		long time = appPreference.getLoginSystemTime() + appPreference.getReflashTokenExpiresIn();

		LogUtil.d("Tony", TAG,
				"检测reflash token是否有效:登陆时设备时间:" + appPreference.getLoginSystemTime());
		LogUtil.d("Tony", TAG,
				"检测reflash token是否有效:reflash token 有效时间:" + appPreference.getReflashTokenExpiresIn());
		LogUtil.d("Tony", TAG, "检测reflash token是否有效:reflash token 过期时间:"
				+ (appPreference.getLoginSystemTime() + appPreference.getReflashTokenExpiresIn()));
		LogUtil.d("Tony", TAG,
				"检测reflash token是否有效:设备当前时间:" + getSystemTheTime());
		LogUtil.e("Tony", TAG, "检测reflash token是否有效:reflash token 有效:" + (time > getSystemTheTime())
				);

		if ((appPreference.getLoginSystemTime() + appPreference.getReflashTokenExpiresIn()) > getSystemTheTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前设备时间
	 * 
	 * @return
	 */
	private long getSystemTheTime() {
		// Integer division drops the milliseconds, so 12345 ms becomes 12 s.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 自带toast方法
	 * 
	 * @param msg
	 */
	final void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
