/*
 * Shows a test login screen built in code and reports its result through a callback held in a
 * static field. createIntent stores the caller's callback and records the screen orientation in
 * the intent. The Login button checks that both fields are non-blank and passes them to
 * LoginUtil.login2AppGame. Success or failure is forwarded to the stored callback, and then the
 * activity finishes. Cancel and the back key both report a cancel error to that same callback.
 */
package com.lib.csmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.utils.DisplayUtil;
import com.lib.csmaster.utils.LoginUtil;

public class CSLoginActivity extends CSMasterBaseActivity {

    private EditText etUser, etPsw;
    private Button btnLogin, btnCancel;
    /**
     * This is static so that createIntent, which runs before any instance exists, can hand the
     * callback to the activity; each createIntent call replaces the previous callback.
     */
    private static CSMasterCallBack<CSMasterGotUserInfo> masterLoginCallBack;
    private boolean isSwitch;

    @Override
    void initViews() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("V3.0.0模拟用户登录");
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        // The title and both input fields each take a copy of llParams as its margins are then.
        llParams.setMargins(0, 40, 0, 30);
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(llParams));
        View line = new View(this);
        // A gray rule one pixel high, placed between the title and the input fields.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(0, 20, 0, 10);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.GRAY);
        //账号输入框
        etUser = new EditText(this);
        llParams.setMargins(0, 50, 0, 20);
        etUser.setLayoutParams(new LinearLayout.LayoutParams(llParams));
        etUser.setHint("输入用户名");
        //密码输入框
        etPsw = new EditText(this);
        llParams.setMargins(0, 10, 0, 0);
        etPsw.setLayoutParams(new LinearLayout.LayoutParams(llParams));
        etPsw.setHint("输入密码");
        etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //登陆取消线性布局
        LinearLayout llBtn = new LinearLayout(this);
        llBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llBtn.setOrientation(LinearLayout.HORIZONTAL);
        //登录按钮
        btnLogin = new Button(this);
        btnLogin.setText("登录");
        btnLogin.setTextColor(Color.BLACK);
        btnLogin.setBackgroundColor(Color.GRAY);
        // Width 0 with weight 1 makes the two buttons split the row equally. Both buttons use this
        // same params object, so they also share the 150-pixel height and the margins.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 150, 1);
        p.setMargins(10, 40, 10, 20);
        btnLogin.setLayoutParams(p);
        llBtn.addView(btnLogin);
        //取消按钮
        btnCancel = new Button(this);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setBackgroundColor(Color.GRAY);
        btnCancel.setLayoutParams(p);
        llBtn.addView(btnCancel);

        linearLayout.addView(tvTitle);
        linearLayout.addView(line);
        linearLayout.addView(etUser);
        linearLayout.addView(etPsw);
        linearLayout.addView(llBtn);

        setContentView(linearLayout);
        // Prefills both fields so that the blank check in the Login handler passes without any
        // typing.
        etUser.setText("YOUR_TEST_USERNAME");
        etPsw.setText("YOUR_TEST_PASSWORD");
    }

    @Override
    void onCreateByBase(Bundle savedInstanceState) {

    }

    @Override
    void operate() {
    }

    @Override
    void setMyListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CSLoginActivity.this, "登录", Toast.LENGTH_LONG).show();
                // Trimmed values are both checked and sent, so input made only of spaces counts as
                // empty and surrounding spaces are never sent.
                if (TextUtils.isEmpty(etUser.getText().toString().trim()) || TextUtils.isEmpty(etPsw.getText().toString().trim())) {
                    Toast.makeText(CSLoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Without a stored callback the click only shows the toast and sends nothing.
                if (masterLoginCallBack != null) {
                    new LoginUtil(CSLoginActivity.this).login2AppGame(etUser.getText().toString().trim(), etPsw.getText().toString().trim(), new CSMasterCallBack<CSMasterGotUserInfo>() {
                        @Override
                        public void onSuccess(CSMasterGotUserInfo gotUserInfo) {
                            // Both outcomes are forwarded and then close the activity; finish does
                            // not go through onBackPressed, so no extra cancel is reported.
                            masterLoginCallBack.onSuccess(gotUserInfo);
                            finish();
                        }

                        @Override
                        public void onFailed(CSMasterErrorInfo errorInfo) {
                            masterLoginCallBack.onFailed(errorInfo);
                            finish();
                        }
                    });
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that Cancel and the back key report the same
                // cancel error.
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The activity is closed first, then the stored callback receives the cancel error
        // -100101.
        super.onBackPressed();
        if (masterLoginCallBack != null) {
            masterLoginCallBack.onFailed(new CSMasterErrorInfo(-100101, "登陆取消"));
        }
    }

    public static Intent createIntent(Context context, CSMasterConfig config, CSMasterCallBack<CSMasterGotUserInfo> callback) {
        masterLoginCallBack = callback;
        Intent intent = new Intent(context, CSLoginActivity.class);
        // Only a landscape result stores true; any other value returned for the orientation stores
        // false.
        if (DisplayUtil.getScreenDirection(context) == Configuration.ORIENTATION_LANDSCAPE) {
            intent.putExtra("isLandscape", true);
        } else {
            intent.putExtra("isLandscape", false);
        }
        return intent;
    }
}
