/*
 * Shows the signed-in account from CSGameSDK.userName and userPhone, and opens the change-password
 * and bind-phone dialogs. The BaseDialog overrides load the layout, find the views, fill them from
 * those statics and attach the clicks. A broadcast receiver lives from onStart to onStop. While
 * this dialog is up, a successful bind that the bind dialog reports under
 * Constant.BIND_PHONE_RECEIVER updates the phone line without reopening the dialog.
 */
package com.cs.csgamesdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Constant;

/**
 * Account security: the account name, change password (this dialog closes, the password dialog's
 * back returns here) and bind phone (the account's bound phone, masked, as the login or a later bind
 * left it in CSGameSDK.userPhone; a bind made over this dialog is broadcast and its number shown here).
 */
public class CSAccountSecurity extends BaseFloatDialog {

	private ImageView cs_imageview_close;
	private TextView tv_account_username;
	private LinearLayout ll_account_change_password;
	private LinearLayout ll_account_bind_phone;
	private TextView tv_account_bind_phone;

	private Context mContext;
	/**
	 * Non-null exactly while registered, so onStart and onStop use it as the flag against a second
	 * register or an unregister of nothing.
	 */
	private BindPhoneReceiver bindPhoneReceiver;

	public CSAccountSecurity(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void loadLayout() {
		setContentView("cs_dialog_account_security");
	}

	@Override
	protected void findViewById() {
		cs_imageview_close = (ImageView) findViewById("cs_imageview_close");
		tv_account_username = (TextView) findViewById("tv_account_username");
		ll_account_change_password = (LinearLayout) findViewById("ll_account_change_password");
		ll_account_bind_phone = (LinearLayout) findViewById("ll_account_bind_phone");
		tv_account_bind_phone = (TextView) findViewById("tv_account_bind_phone");
	}

	@Override
	protected void processLogic() {
		// A null or empty userName shows an empty line rather than the text "null".
		tv_account_username.setText(TextUtils.isEmpty(CSGameSDK.userName) ? "" : CSGameSDK.userName);
		// the layout's "去绑定" stays for an account without a phone
		if (!TextUtils.isEmpty(CSGameSDK.userPhone)) {
			// userPhone is shown as stored, so it carries whatever masking the login or an earlier
			// bind left in it; the same prefix is used by the receiver below.
			tv_account_bind_phone.setText("已绑定 " + CSGameSDK.userPhone);
		}
	}

	@Override
	protected void setListener() {
		cs_imageview_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		ll_account_change_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first also runs onStop, which unregisters the receiver before the
				// password dialog opens.
				dismiss();
				new CSChangePassDialog(mContext).show();
			}
		});

		ll_account_bind_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This dialog stays open under the bind dialog, so its receiver is still
				// registered when the bind succeeds and the broadcast arrives.
				new CSBindMobileDialog(mContext, "from_account_security").show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (bindPhoneReceiver == null) {
			bindPhoneReceiver = new BindPhoneReceiver();
			IntentFilter filter = new IntentFilter(Constant.BIND_PHONE_RECEIVER);
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it; older versions take no flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getContext().registerReceiver(bindPhoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getContext().registerReceiver(bindPhoneReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bindPhoneReceiver != null) {
			getContext().unregisterReceiver(bindPhoneReceiver);
			// Clearing the field lets the next onStart register a fresh receiver.
			bindPhoneReceiver = null;
		}
	}

	/**
	 * The bind-phone dialog's success: extra phoneNumber is the masked number.
	 */
	class BindPhoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check ignores any other intent that reaches this receiver.
			if (intent == null || !Constant.BIND_PHONE_RECEIVER.equals(intent.getAction())) {
				return;
			}
			String phoneNumber = intent.getStringExtra("phoneNumber");
			// An empty or missing extra leaves the text as it was.
			if (!TextUtils.isEmpty(phoneNumber)) {
				tv_account_bind_phone.setText("已绑定 " + phoneNumber);
			}
		}
	}
}
