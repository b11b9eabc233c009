/*
 * Creates a payment order on the server and turns the reply into a CSMasterGotPayInfo for the
 * caller. doRequest builds the request map from a CSMasterPayChannel and hands it to pay. pay
 * checks the network, shows a progress dialog whose dismissal cancels the request through
 * doCancel, picks the endpoint and posts through a CSMasterAsyTask. The reply is read either from
 * a nested "data" object (when "code" equals NEW_SUCCESS_CODE) or from top-level fields (when
 * "status" is "0"); anything else is reported as a failure. progressDialog, orderId and toast are
 * package-visible so CSMasterGotPayOrderNewTaskCallBack can share them.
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
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONObject;

public class CSMasterGotPayOrderNewTask {

    /**
     * Log tag used only by the token-validity checks.
     */
    private static final String TAG = "task";

    /**
     * Used for the network check, the progress dialog, toasts and reading AppPreference.
     */
    private Context context;
    /**
     * Replaced by pay on each call, so doCancel can only reach the most recently started request.
     */
    private CSMasterAsyTask task;
    private String platform;
    private String msg;
    /**
     * Only assigned when the network is connected. CSMasterGotPayOrderNewTaskCallBack dismisses
     * it, so it must stay package-visible.
     */
    ProgressDialog progressDialog ;
    /**
     * Holds the order id of the last successful reply. It is written here and by
     * CSMasterGotPayOrderNewTaskCallBack, and stays "" when the reply lacks "order_id".
     */
    String orderId;
    /**
     * Set only from the nested "data" reply format.
     */
    private String sdk_order_id;

    /*
     * 获取支付订单对象静态方法
     */
    public static CSMasterGotPayOrderNewTask newInstance(Context context) {
        // The constructors are private, so these factories are the only way to get an instance.
        // This one leaves platform and msg null.
        return new CSMasterGotPayOrderNewTask(context);
    }

    /*
     * 获取支付订单对象静态方法
     */
    public static CSMasterGotPayOrderNewTask newInstance(Context context, String platform,
                                                         String msg) {
        return new CSMasterGotPayOrderNewTask(context, platform, msg);
    }

    /*
     * 生成订单对象公用方法
     */
    public void doRequest(CSMasterPayChannel payInfo, final CSMasterCallBack<CSMasterGotPayInfo> callBack) {
        // Nothing is returned here; the result reaches callBack later from the HTTP reply.
        Map<String, Object> parameter= payInfo.build();
            LogUtil.i("准备生成订单号");
            pay(parameter,callBack);
    }

    /**
     * 取消生成订单
     *
     * @return 是否被取消成功
     */
    public boolean doCancel() {
        // Returns false only when pay has never run. After that, it reports the result of
        // cancel(true) on the latest task.
        if (task != null) {
            return task.cancel(true);
        } else {
            return false;
        }
    }

    private CSMasterGotPayOrderNewTask(Context context) {
        this.context = context;
    }

    private CSMasterGotPayOrderNewTask(Context context, String platform, String msg) {
        this.context = context;
        this.platform = platform;
        this.msg = msg;
    }

    private void pay(Map<String, Object> parameter,final CSMasterCallBack<CSMasterGotPayInfo> callBack) {
        // The task is created before the network check, so doCancel has a target even when the
        // request is never sent.
        task = CSMasterAsyTask.newInstance();
        String url="";
        // Without a network, only a toast is shown and callBack is never invoked, so callers get
        // no success or failure.
        if (NetworkUtil.isNetworkConnected(context)) {
            // Closing the dialog, for example by the user, cancels the in-flight request through
            // doCancel.
            progressDialog = DialogUtil.showProgress(context, "正在生成订单..", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    doCancel();
                }
            });
        } else {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        Log.e("tag","支付参数："+parameter.toString());

        // A type value of exactly 3 selects the V3 endpoint; any other value uses URL_PAY_NEW.
        if(CSPermissionUtil.getCs_outapk_type(context,2)==3){
            url = CSMasterHttp.V3_URL_PAY_NEW;

        }else{
            url = CSMasterHttp.URL_PAY_NEW;

        }
        task.doPost(url, parameter, new CSMasterHttpCallBack() {

            @Override
            public void onResponse(String httpResult) {
                Log.e("tag","支付返回:"+httpResult);

                // Dismissed before the callBack check, so the dialog closes even when there is no
                // callback.
                DialogUtil.dismiss(progressDialog);

                // With a null callBack, the reply is logged but not parsed.
                if (callBack != null) {
                    CSMasterGotPayInfo info = new CSMasterGotPayInfo();
                    try {
                        JSONObject json = new JSONObject(httpResult);
                        Log.e("tag","json:"+json);
                        // optInt yields 0 when "code" is missing or not numeric, which then falls
                        // through to the "status" check. The "data" value is read as a string and
                        // re-parsed. If it is absent, optString gives "" and the JSONObject
                        // constructor throws, which lands in the catch block.
                        if(json.optInt("code")==CSMasterHttp.NEW_SUCCESS_CODE){
                            JSONObject jsonData = new JSONObject(json.optString("data"));

                            Log.e("tag","jsonData:"+jsonData.toString());
                            // optString returns "" for a missing key, so orderId is never null
                            // after this line.
                            orderId = jsonData.optString("order_id");
                            sdk_order_id =jsonData.optString("sdk_order_id");

                            info.setOrderId(orderId);
                            // Both "money" and "amount" fill the same amount field, and "amount"
                            // is written last. For {"money":"6","amount":"6.00"} the result is
                            // "6.00". The has() guards leave a field untouched when its key is
                            // absent.
                            if (jsonData.has("money")) {
                                if (jsonData.get("money") != null) {
                                    info.setAmount(jsonData.optString("money"));
                                } else {
                                    info.setAmount("");
                                }
                            }
                            if (jsonData.has("amount")) {
                                if (jsonData.get("amount") != null) {
                                    info.setAmount(jsonData.optString("amount"));
                                } else {
                                    info.setAmount("");
                                }
                            }
                            if (jsonData.has("ext")) {
                                if (jsonData.get("ext") != null) {
                                    info.setExt(jsonData.optString("ext"));
                                } else {
                                    info.setExt("");
                                }
                            }
                            if (jsonData.has("sdk_order_id")) {
                                if (jsonData.get("sdk_order_id") != null) {
                                    info.setSdk_order_id(jsonData.optString("sdk_order_id"));
                                } else {
                                    info.setSdk_order_id("");
                                }
                            }
                            if (jsonData.has("extra")) {
                                if (jsonData.get("extra") != null) {
                                    info.setExtra(jsonData.optString("extra"));
                                } else {
                                    info.setExtra("");
                                }
                            }
                            if (jsonData.has("coin")) {
                                if (jsonData.get("coin") != null) {
                                    info.setCoin(jsonData.optString("coin"));
                                } else {
                                    info.setCoin("");
                                }
                            }
                            if (jsonData.has("notify_url")) {
                                if (jsonData.get("notify_url") != null) {
                                    info.setNotify_url(jsonData.optString("notify_url"));
                                } else {
                                    info.setNotify_url("");
                                }
                            }
                            if (jsonData.has("order_token")) {
                                if (jsonData.get("order_token") != null) {
                                    info.setOrder_token(jsonData.optString("order_token"));
                                } else {
                                    info.setOrder_token("");
                                }
                            }
                            // onSuccess runs inside the try block, so an exception thrown by the
                            // caller's handler is caught below and also reported as onFailed.
                            callBack.onSuccess(info);
                        }else  if (json.has("status") && json.optString("status").equals("0")) {
                            Log.e("tag","json:"+json.toString());
                            orderId = json.optString("order_id");
                            info.setOrderId(orderId);

                            if (json.has("money")) {
                                if (json.get("money") != null) {
                                    info.setAmount(json.optString("money"));
                                } else {
                                    info.setAmount("");
                                }
                            }
                            // As above, "amount" overrides "money" when both keys are present.
                            if (json.has("amount")) {
                                if (json.get("amount") != null) {
                                    info.setAmount(json.optString("amount"));
                                } else {
                                    info.setAmount("");
                                }
                            }
                            if (json.has("ext")) {
                                if (json.get("ext") != null) {
                                    info.setExt(json.optString("ext"));
                                } else {
                                    info.setExt("");
                                }
                            }
                            if (json.has("sdk_order_id")) {
                                if (json.get("sdk_order_id") != null) {
                                    info.setSdk_order_id(json.optString("sdk_order_id"));
                                } else {
                                    info.setSdk_order_id("");
                                }
                            }
                            if (json.has("extra")) {
                                if (json.get("extra") != null) {
                                    info.setExtra(json.optString("extra"));
                                } else {
                                    info.setExtra("");
                                }
                            }
                            if (json.has("coin")) {
                                if (json.get("coin") != null) {
                                    info.setCoin(json.optString("coin"));
                                } else {
                                    info.setCoin("");
                                }
                            }
                            if (json.has("notify_url")) {
                                if (json.get("notify_url") != null) {
                                    info.setNotify_url(json.optString("notify_url"));
                                } else {
                                    info.setNotify_url("");
                                }
                            }
                            if (json.has("order_token")) {
                                if (json.get("order_token") != null) {
                                    info.setOrder_token(json.optString("order_token"));
                                } else {
                                    info.setOrder_token("");
                                }
                            }
                            callBack.onSuccess(info);
                        } else {
                            toast("生成订单失败:"+json.optString("msg"));
                            callBack.onFailed(new CSMasterErrorInfo(-100204,json.optString("msg")));
                        }


                    } catch (Exception e) {
                        Log.e("tag","orderException"+e.toString());
                        toast("生成订单失败");
                        callBack.onFailed(new CSMasterErrorInfo(-100000,"网络异常，请检查网络连接"));
                    }
                }
            }

            @Override
            public void onCancel() {
             DialogUtil.dismiss(progressDialog);
            }

        });
    }

    /*
     * 检测CSMasterToken有效性
     */
    private boolean isTokenValid() {
        // The token counts as valid while login time plus lifetime exceeds the current time in
        // seconds. For example, with login 1000 and lifetime 7200, it is valid until now reaches
        // 8200. The stored values are compared against seconds, so they must be in seconds as
        // well. The log lines recompute the same sum.
        AppPreference settings = AppPreference.getInstance(context);
        LogUtil.d("Dev", TAG, "检测token是否有效:登陆时设备时间:"
                + settings.getLoginSystemTime());
        LogUtil.d("Dev", TAG, "检测token是否有效:token 有效时间:"
                + settings.getTokenExpiresIn());
        LogUtil.d("Dev", TAG, "检测token是否有效:token 过期时间:"
                + (settings.getLoginSystemTime() + settings.getTokenExpiresIn()));
        LogUtil.d("Dev", TAG, "检测token是否有效:设备当前时间:"
                + getSystemTheTime());
        LogUtil.e("Dev", TAG, "检测token是否有效:"
                + ((settings.getLoginSystemTime() + settings
                .getTokenExpiresIn()) > getSystemTheTime()));
        return (settings.getLoginSystemTime() + settings.getTokenExpiresIn()) > getSystemTheTime();
    }

    /*
     * 检测CSMasterReflashToken有效性
     */
    private boolean isReflashTokenValid() {
        // Works the same as isTokenValid, but adds the refresh-token lifetime to the same login
        // time. This lets the refresh token outlive the access token when its lifetime is longer.
        AppPreference settings = AppPreference.getInstance(context);
        LogUtil.d("Dev", TAG, "检测reflash token是否有效:登陆时设备时间:"
                + settings.getLoginSystemTime());
        LogUtil.d("Dev", TAG, "检测reflash token是否有效:reflash token 有效时间:"
                + settings.getReflashTokenExpiresIn());
        LogUtil.d("Dev", TAG, "检测reflash token是否有效:reflash token 过期时间:"
                + (settings.getLoginSystemTime() + settings
                .getReflashTokenExpiresIn()));
        LogUtil.d("Dev", TAG, "检测reflash token是否有效:设备当前时间:"
                + getSystemTheTime());
        LogUtil.e(
                "Dev",
                TAG,
                "检测reflash token是否有效:reflash token 有效:"
                        + ((settings.getLoginSystemTime() + settings
                        .getReflashTokenExpiresIn()) > getSystemTheTime()));
        return (settings.getLoginSystemTime() + settings
                .getReflashTokenExpiresIn()) > getSystemTheTime();
    }


    /**
     * 获取系统当前时间，单位（秒）
     */
    private long getSystemTheTime() {
        // Integer division drops the milliseconds; 1700000000999 ms becomes 1700000000 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 任务提示消息显示
     *
     * @param msg 提示消息内容
     */
    final void toast(String msg) {
        // Package-visible so CSMasterGotPayOrderNewTaskCallBack can show its failure messages
        // through the same context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
