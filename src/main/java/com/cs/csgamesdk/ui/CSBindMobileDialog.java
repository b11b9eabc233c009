/*
 * Binds a phone number to the current account in two server steps. The auth-code button checks the
 * number, runs the emulator check, may show a captcha, and posts step 1 to send an SMS code. The
 * submit button posts step 2 with the typed code. initViews runs processLogic, which creates the
 * 60-second countdown timer, before setListener, so the timer exists before any send can succeed.
 * A successful bind stores the masked number in CSGameSDK.userPhone and broadcasts it, and each
 * stage reports an event to ReportCenterManager. Closing through cancel brings back the floating
 * menu unless the dialog was opened with the red-bag flag.
 */
package com.cs.csgamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.cs.csgamesdk.http.response.Response;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.AuthCodeTimer;
import com.cs.csgamesdk.util.CSServerActivity;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.EmulatorDetector;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;
import com.cs.csgamesdk.widget.AbsDialog;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaDialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Content(value = "cs_dialog_mobile_bind")
public class CSBindMobileDialog extends AbsDialog {

	@ViewField(value = "iv_back")
	private ImageView cs_imageview_close;

	@ViewField(value = "et_mobile")
	private EditText et_mobile;

	@ViewField(value = "et_code")
	private EditText et_code;

	/**
	 * Handed to the countdown timer in processLogic, so the countdown acts on this button.
	 */
	@ViewField(value = "tv_mobile_auth_code")
	private Button btn_auth_code;

	@ViewField(value = "btn_commit")
	private Button btn_bind_mobile_submit;

	@ViewField(value = "iv_login_kefu")
	private ImageView kefu;

	private Context mContext;

	// 定时器
	private AuthCodeTimer timer;
	/**
	 * Only the value "from_red_bag" is tested; with it, cancel skips resetting the float-dialog
	 * flag and restoring the float menu.
	 */
	private String mFlag;

	public CSBindMobileDialog(Context context, String flag) {
		super(context, 1.2055556f, 1.2055556f);
		this.mContext = context;
		mFlag=flag;
	}

	protected void processLogic() {
		if (timer == null) {
			// 60000 ms in total with a 1000 ms step gives a 60-second countdown that ticks once a
			// second; the null check keeps a single timer if this runs again.
			timer = new AuthCodeTimer(60000, 1000, btn_auth_code);
		}

		if("from_red_bag".equals(mFlag)){
		}
	}

	protected void setListener() {

		cs_imageview_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closing goes through cancel rather than a bare dismiss, so the float-menu
				// handling there runs.
				cancel();
			}
		});

		btn_auth_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text is checked here, while the submit handler trims it first.
				final String phoneNumber = et_mobile.getText().toString();
				if (!CommonUtil.isPhoneNumber(phoneNumber)) {
					CommonUtil.showMessage(getContext(), "手机号码格式不正确");
					return;
				}
				// The captcha type is read only once the emulator check calls back; the choice
				// that follows depends only on getRegCaptcha_type.
				EmulatorDetector.isLoginLimited(mContext, new EmulatorDetector.DetectCallback() {
					@Override
					public void hasLimited(boolean isLimited) {
						int captcha_type = EmulatorDetector.getRegCaptcha_type();
						showCaptchaAndRequestCode(captcha_type, phoneNumber);
					}
				});
			}
		});

		btn_bind_mobile_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is checked before the number, so an empty code is reported even when
				// the number is also malformed.
				final String validateCode = et_code.getText().toString().trim();
				if (TextUtils.isEmpty(validateCode)) {
					CommonUtil.showMessage(getContext(), "请输入验证码");
					return;
				}
				final String phoneNumber = et_mobile.getText().toString().trim();
				if (!CommonUtil.isPhoneNumber(phoneNumber)) {
					CommonUtil.showMessage(getContext(), "手机号码格式不正确");
					return;
				}

				// Event 431 is reported on every submit that passes both checks, before the
				// request result is known.
				ReportCenterManager.getInstance().reportEvent(new EventItem(431, "phone_bind_bind",0,"","",true),null);

				Map<String, Object> params = new HashMap<String, Object>();
				// Step 2 confirms the binding with the SMS code; step 1 in reqValidCode requests
				// that code under the same do value.
				params.put("do", "bind_cellphone");
				params.put("step", "2");
				params.put("username", CSGameSDK.userName);
				params.put("cellphone", phoneNumber);
				params.put("mobile", phoneNumber);
				params.put("captcha", validateCode);
				params.put("unbind", "0");
				params.put("access_token", CSAccessTokenManager.getToken(getContext()));
				// The device fields are merged last, so any key they share with the entries above
				// overwrites them.
				params.putAll(DevicesUtil.getpublicData(getContext()));

				CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), "/user/bind_mobile", params,
						"正在请求绑定...", false, new CSMasterHttpCallBack() {
							@Override
							public void onResponse(String result) {
								int actionValue = 0;
								try {
									// A code of 1 means success; any other code, or a parse
									// failure caught below, gives actionValue 1.
									Response d = JSON.parseObject(result, Response.class);
									if (1 == d.getCode()) {
										// 操作完成之后需要通知关于页面进行页面修改
										Intent intent = new Intent("com.cs.csgamesdk.bindphonereceiver");
										// Only the masked number leaves this dialog, both in
										// CSGameSDK.userPhone and in the broadcast extra.
										String maskedPhoneNumber = CommonUtil.getNotCompletePhoneNumber(phoneNumber);
										CSGameSDK.userPhone = maskedPhoneNumber;
										intent.putExtra("phoneNumber", maskedPhoneNumber);
										getContext().sendBroadcast(intent);
										dismiss();

										actionValue = 0;
									}else{
										actionValue = 1;
									}
									// The server message is shown on success and failure alike.
									CommonUtil.showMessage(getContext(), d.getMsg());
								} catch (Exception e) {
									e.printStackTrace();
									actionValue = 1;
								}
								Map<String,Object> extendParams = new HashMap<>();
								extendParams.put("result",actionValue == 0?"手机绑定成功":"手机绑定失败");
								extendParams.put("anomalous_cause",actionValue == 0?"":result);
								// The event 432 detail is just the number on success; on failure
								// it is the number, the code and the raw response joined by
								// colons, as in phone:code:response.
								EventItem eventItem = new EventItem(432, "phone_bind_tip",actionValue,"",actionValue == 0?phoneNumber:phoneNumber+":"+validateCode+":"+result,true);
								ReportCenterManager.getInstance().reportEvent(eventItem, extendParams);
							}

							@Override
							public void onCancel() {
								// A cancelled request is reported as a bind failure with a network
								// cause.
								Map<String,Object> extendParams = new HashMap<>();
								extendParams.put("result","手机绑定失败");
								extendParams.put("anomalous_cause","网络异常");
								EventItem eventItem = new EventItem(432, "phone_bind_tip",1,"","手机绑定失败:phoneNumber："+phoneNumber+":"+validateCode,true);
								ReportCenterManager.getInstance().reportEvent(eventItem, extendParams);
							}
						});
			}
		});

	}

	private void showCaptchaAndRequestCode(int captchaType, final String phoneNumber) {
		// Type 0 means no captcha, so the code is requested at once with empty captcha data.
		if (captchaType == 0) {
			reqValidCode(phoneNumber, "");
			return;
		}
		// Only a successful captcha leads to the send request; failure or cancel leaves the dialog
		// as it is.
		CaptchaDialogManager.show(mContext, captchaType, new CaptchaCallback() {
			@Override
			public void onSuccess(String captcha_data) {
				reqValidCode(phoneNumber, captcha_data);
			}

			@Override
			public void onFailure(String message) {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Click(value = {"iv_login_kefu"})
	private void serviceClick(View v){
		Map<String,Object> extendParams = new HashMap<>();
		extendParams.put("login_account",CSGameSDK.userName);
		extendParams.put("referer",CSGameSDK.mGameParams.getReferer());
		extendParams.put("sdk_position","1");
		extendParams.put("kefu_type","1");
		extendParams.putAll(DevicesUtil.getpublicData(mContext));
		EventItem eventItem = new EventItem(1002, "kefu_consult", 0,"","",true);
		ReportCenterManager.getInstance().reportEvent(eventItem, extendParams);
		Intent intent = new Intent(mContext,CSServerActivity.class);
		intent.putExtra("type","kefu");
		mContext.startActivity(intent);
	}

	private void reqValidCode(final String phoneNumber, String captcha_data) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("do", "bind_cellphone");
		params.put("step", "1");
		params.put("cellphone", phoneNumber);
		params.put("mobile", phoneNumber);
		params.put("username", CSGameSDK.userName);
		params.put("send_type", "3");
		// Captcha data is URL-encoded as UTF-8; if encoding throws, the captcha_data key is left
		// out of the params.
		if (!TextUtils.isEmpty(captcha_data)) {
			try {
				params.put("captcha_data", URLEncoder.encode(captcha_data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			params.put("captcha_data", "");
		}
		// The server id saved under cs__server_id, or "" when none is stored.
		params.put("server",(String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "cs__server_id", ""));
		params.put("referer",CSGameSDK.mGameParams.getReferer());
		params.putAll(DevicesUtil.getpublicData(getContext()));
		CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), "/v2/user/send_captcha",
				params, "正在下发验证码...", false, new CSMasterHttpCallBack() {
					@Override
					public void onResponse(String result) {
						int actionValue =0;
						String msg = "";
						try {
							JSONObject obj = new JSONObject(result);
							msg = TextUtils.isEmpty(obj.optString("msg"))?"":obj.optString("msg");
							// Only code 1 starts the countdown timer.
							if (obj.optInt("code") == 1) {
								timer.start();
								actionValue = 0;
							}else{
								actionValue = 1;
							}
							CommonUtil.showMessage(getContext(), obj.optString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
							actionValue = 1;
						}
						// Event 267 carries the number on success and the server message on
						// failure.
						EventItem eventItem = new EventItem(267, "mobile_bind_code_result", actionValue,"",actionValue == 0?phoneNumber:msg,true);
						ReportCenterManager.getInstance().reportEvent(eventItem, null);
					}

					@Override
					public void onCancel() {
						// The network tip needs an Activity, so it is skipped when the SDK context
						// is null or is not an Activity.
						if (null != CSGameSDK.mContext) {
							if (CSGameSDK.mContext instanceof Activity) {
								NetWorkUtil.checkNetworkTip((Activity) CSGameSDK.mContext);
							}
						}
						EventItem eventItem = new EventItem(267, "mobile_bind_code_result", 1,"","绑定失败，手机:"+phoneNumber,true);
						ReportCenterManager.getInstance().reportEvent(eventItem, null);
					}
				});
	}

	@Override
	public void cancel() {
		// The dialog is dismissed first in every case; the red-bag flag only skips the float reset
		// that follows.
		dismiss();

		if("from_red_bag".equals(mFlag)){
			return;
		}
		// 标识当前没有弹窗显示
		CSGameSDK.isCSFloatDialogShowing = false;
		boolean ifShow;
		// Defaults to true, so the menu comes back unless the preference was stored as false.
		ifShow = (boolean) SharedPreferenceUtil.getPreference(getContext(), "is_open_float_menu", true);
		if (ifShow) {
			FloatMenuManager.getInstance().showFloatMenu(mContext);
		}
	}

	@Override
	protected void initViews() {
		// processLogic must come before setListener, because a send started from its handlers runs
		// the timer created there; event 430 is reported each time the views are set up.
		processLogic();
		setListener();
		ReportCenterManager.getInstance().reportEvent(new EventItem(430, "phone_bind_popup",0,"","",true),null);
	}

}
