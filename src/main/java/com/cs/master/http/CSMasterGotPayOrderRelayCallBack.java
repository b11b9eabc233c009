/*
 * Parses the order-creation reply that comes back through the relay server and turns it into a
 * CSMasterGotPayInfo for the caller. In this reply the order fields sit inside a JSON string under
 * "data". It works on the CSMasterGotPayOrderTask it was built with, sharing that task's
 * progressDialog, orderId field and toast method.
 */
package com.cs.master.http;

import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CSMasterGotPayOrderRelayCallBack implements CSMasterHttpCallBack {
	final CSMasterGotPayOrderTask orderTask;
	final CSMasterCallBack  callBack;


	CSMasterGotPayOrderRelayCallBack(
			CSMasterGotPayOrderTask orderTask,
			 CSMasterCallBack<CSMasterGotPayInfo>callBack){
		this.orderTask=orderTask;
		this.callBack=callBack;

	}



	@Override
	public void onResponse(String response) {
		DialogUtil.dismiss(orderTask.progressDialog);
		Log.e("tag","中转服支付返回:"+response);
		// With no callback the reply is dropped once the dialog is closed.
		if(callBack!=null){
			CSMasterGotPayInfo info=new CSMasterGotPayInfo();
			try {
				JSONObject payjson = new JSONObject(response);
				// getString throws JSONException when "data" is missing, which reaches the catch
				// below with the same code -100000; only an empty string fails here.
				if (TextUtils.isEmpty(payjson.getString("data"))) {
					callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
					return;
				}

				// The "data" value is itself JSON text, so it is parsed a second time.
				JSONObject jsonObject=new JSONObject(payjson.getString("data"));
				Log.e("tag","json:"+jsonObject);
				String status = jsonObject.getString("status");
				// "0" is the only success status; any other value is reported as -100204 with the
				// server's msg.
				if (status.equals("0")) {
					orderTask.orderId = jsonObject.getString("order_id");
					info.setOrderId(jsonObject.getString("order_id"));
					info.setAmount(jsonObject.getString("amount"));

					// A missing ext key leaves the field unset, while a JSON null becomes an empty
					// string; extra below follows the same rule.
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
					orderTask.toast("生成订单失败:"+jsonObject.getString("msg"));
					callBack.onFailed(new CSMasterErrorInfo(-100204, jsonObject.getString("msg")));

				}

			} catch (JSONException e) {
				orderTask.toast("生成订单失败");
				callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));

			}

		}

	}

	@Override
	public void onCancel() {
		DialogUtil.dismiss(orderTask.progressDialog);
	}
}
