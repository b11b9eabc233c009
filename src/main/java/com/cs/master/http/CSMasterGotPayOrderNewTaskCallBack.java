/*
 * Parses an order-creation reply whose payload sits under "data" and reports the result to a
 * CSMasterCallBack. It works against the CSMasterGotPayOrderNewTask it holds: it dismisses that
 * task's progressDialog, stores the returned order id in its orderId and uses its toast for
 * failures. Success requires "status" equal to "0" inside "data". An empty "data", another status
 * or malformed JSON are each turned into onFailed.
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

class CSMasterGotPayOrderNewTaskCallBack implements CSMasterHttpCallBack {

    /**
     * Must be non-null: both onResponse and onCancel dereference it.
     */
    final CSMasterGotPayOrderNewTask orderTask;

    /**
     * A raw type, so onSuccess receives the CSMasterGotPayInfo without a compile-time type check.
     */
    final CSMasterCallBack callBack;

    CSMasterGotPayOrderNewTaskCallBack(CSMasterGotPayOrderNewTask orderTask, CSMasterCallBack callBack) {
        this.orderTask = orderTask;
        this.callBack = callBack;
    }

    @Override
    public void onResponse(String httpResult) {

        // The dialog closes before the null check, so it goes away even without a callback.
        DialogUtil.dismiss(orderTask.progressDialog);
        Log.e("tag","中转服支付返回:"+httpResult);

        if (callBack != null) {
            CSMasterGotPayInfo info = new CSMasterGotPayInfo();
            try {
                JSONObject dataJson= new JSONObject(httpResult);
                // getString throws when "data" is missing, which leads to the catch block. An
                // empty "data" fails with -100000 and shows no toast.
                if(TextUtils.isEmpty(dataJson.getString("data"))){
                    callBack.onFailed(new CSMasterErrorInfo(-100000,"网络异常，请检查网络连接"));
                    return;
                }else{
                    dataJson = new JSONObject(dataJson.getString("data"));
                }

                Log.e("tag","json:"+dataJson);

                // Unlike the task class, getString is used here. A missing "status", "order_id" or
                // "msg" throws and becomes the generic failure.
                if (dataJson.getString("status").equals("0")) {
                    // Keeps the task's orderId in step with the value handed to the caller.
                    orderTask.orderId = dataJson.getString("order_id");
                    info.setOrderId(dataJson.getString("order_id"));
                    if (dataJson.has("amount")) {
                        if (dataJson.get("amount") != null) {
                            info.setAmount(dataJson.getString("amount"));
                        } else {
                            info.setAmount("");
                        }
                    }
                    // "money" is read after "amount" here, so "money" wins when both are present.
                    // For {"amount":"6.00","money":"6"} the result is "6", the reverse of the task
                    // class.
                    if (dataJson.has("money")) {
                        if (dataJson.get("money") != null) {
                            info.setAmount(dataJson.getString("money"));
                        } else {
                            info.setAmount("");
                        }
                    }
                    if (dataJson.has("ext")) {
                        if (dataJson.get("ext") != null) {
                            info.setExt(dataJson.getString("ext"));
                        } else {
                            info.setExt("");
                        }
                    }
                    if (dataJson.has("extra")) {
                        if (dataJson.get("extra") != null) {
                            info.setExtra(dataJson.getString("extra"));
                        } else {
                            info.setExtra("");
                        }
                    }
                    if (dataJson.has("coin")) {
                        if (dataJson.get("coin") != null) {
                            info.setCoin(dataJson.getString("coin"));
                        } else {
                            info.setCoin("");
                        }
                    }
                    if (dataJson.has("notify_url")) {
                        if (dataJson.get("notify_url") != null) {
                            info.setNotify_url(dataJson.getString("notify_url"));
                        } else {
                            info.setNotify_url("");
                        }
                    }
                    if (dataJson.has("order_token")) {
                        if (dataJson.get("order_token") != null) {
                            info.setOrder_token(dataJson.getString("order_token"));
                        } else {
                            info.setOrder_token("");
                        }
                    }
                    callBack.onSuccess(info);
                } else {
                    // The toast and the error code -100204 match the task class's failure path.
                    orderTask.toast("生成订单失败:"+dataJson.getString("msg"));
                    callBack.onFailed(new CSMasterErrorInfo(-100204,dataJson.getString("msg")));

                }


            } catch (JSONException e) {
                orderTask.toast("生成订单失败");
                callBack.onFailed(new CSMasterErrorInfo(-100000,"网络异常，请检查网络连接"));
            }
        }
    }

    @Override
    public void onCancel() {
        // Cancellation only closes the shared dialog; callBack is not notified.
        DialogUtil.dismiss(orderTask.progressDialog);
    }



}
