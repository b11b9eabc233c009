/*
 * Lets a logged-in user change the password. findViewById looks up the close, back and submit
 * views and the three fields by name, setListener wires them, and submit runs modifyPassword. The
 * new password and its repeat are checked for format and match and the old one for format, then
 * all three go with the access token to the modify-password endpoint. On success the saved account
 * gets the new password, a broadcast scoped to this package carries the name and password, the
 * dialog closes, and the SDK switches accounts so the user must log in again.
 */
package com.cs.csgamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cs.csgamesdk.http.response.Response;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.LoginTools;
import com.cs.csgamesdk.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class CSChangePassDialog extends BaseFloatDialog{

	private ImageView cs_imageview_close;
	private RelativeLayout relativeLayout_titlebar_back;
	
	private Button btn_change_pass_submit;
	
	private EditText et_change_pass_oldpass;
	private EditText et_change_pass_newpass;
	private EditText et_change_pass_newpass_repeat;
	
	private Context mContext;
	
	public CSChangePassDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void findViewById() {
		
		cs_imageview_close = (ImageView)findViewById("cs_imageview_close");
		relativeLayout_titlebar_back = (RelativeLayout)findViewById("relativeLayout_titlebar_back");
		btn_change_pass_submit = (Button)findViewById("btn_change_pass_submit");
		
		et_change_pass_oldpass = (EditText)findViewById("et_change_pass_oldpass");
		et_change_pass_newpass = (EditText)findViewById("et_change_pass_newpass");
		et_change_pass_newpass_repeat = (EditText)findViewById("et_change_pass_newpass_repeat");
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
		cs_imageview_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close cancels, while the title-bar back dismisses this dialog and opens the
				// account security dialog.
				cancel();
			}
		});
		
		relativeLayout_titlebar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				CSAccountSecurity csAccountSecurity = new CSAccountSecurity(mContext);
				csAccountSecurity.show();
			}
		});
		
		
		btn_change_pass_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	@Override
	protected void loadLayout() {
		setContentView("cs_change_pass_dialog");
	}
	
	private void modifyPassword(){
		final String newPassword= et_change_pass_newpass.getText().toString().trim();
		String newRepeatPassword = et_change_pass_newpass_repeat.getText().toString().trim();
		String oldPassword = et_change_pass_oldpass.getText().toString().trim();
		// The new-password pair is checked first, so the old password's format is only reported
		// once that pair passes.
		if (!CommonUtil.checkPasswordSameFormat(getContext(), newPassword, newRepeatPassword)) {
			return;
		}
		if (!CommonUtil.checkPwdValidate(oldPassword)) {
			Toast.makeText(getContext(), "原密码格式错误", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("new_password", newPassword);
		// The repeat entry is sent as auth_password alongside the new password.
		params.put("auth_password", newRepeatPassword);
		params.put("old_password", oldPassword);
		params.put("access_token", CSAccessTokenManager.getToken(getContext()));
		CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), "/user/modify_password", params,
				"正在修改密码...",false, new CSMasterHttpCallBack() {
					@Override
					public void onResponse(String result) {
						try {
							Response d = JSON.parseObject(result, Response.class);
							if (1 == d.getCode()) {
								// The account name comes from the stored userName preference, or
								// "" if none is saved, and keys both the saved login and the
								// broadcast.
								String userName = (String)SharedPreferenceUtil.getPreference(getContext(), "userName", "");
								CommonUtil.updateLoginAccount(userName, newPassword, "cslogin");
								// The login dialogs fill the new password in for this account.
								Intent intent = new Intent(Constant.MODIFY_PASSWORD_RECEIVER);
								// setPackage limits delivery to receivers in this app's package.
								intent.setPackage(getContext().getPackageName());
								intent.putExtra("userName", userName);
								intent.putExtra("password", newPassword);
								getContext().sendBroadcast(intent);
								dismiss();
								// The session is switched after the dialog is gone, so the user
								// has to log in again with the new password.
								LoginTools.switchAccounts();
								CommonUtil.showMessage(getContext(), "密码修改成功，请重新登录！");
							} else {
								CommonUtil.showMessage(getContext(), d.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtil.showMessage(getContext(), "网络出错请稍后重试");
						}catch (Exception e) {
							e.printStackTrace();
							CommonUtil.showMessage(getContext(), "网络出错请稍后重试");
						}
					}

					@Override
					public void onCancel() {
						// A cancelled request only shows the network tip, and only when the SDK
						// context is an Activity.
						if (null != CSGameSDK.mContext) {
							if (CSGameSDK.mContext instanceof Activity) {
								NetWorkUtil.checkNetworkTip((Activity) CSGameSDK.mContext);
							}
						}
					}
				});
	}
}
