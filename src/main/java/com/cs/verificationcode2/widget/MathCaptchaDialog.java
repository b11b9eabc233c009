/*
 * An arithmetic captcha dialog that loads a MATH challenge (image, token, secretKey) from
 * CaptchaApi and takes a typed answer through the Done key or the check button. The answer is
 * passed through AESUtil.encode with the loaded secretKey and sent with the token. On success the
 * label turns green, the callback gets the token and encoded answer, and the dialog dismisses 1 s
 * later. On failure the label turns red, and 1 s later it is restored and a new challenge loads.
 * Each load replaces token and secretKey, so a check uses the challenge loaded last.
 */
package com.cs.verificationcode2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaType;
import com.cs.verificationcode2.model.BlockPuzzleCaptcha;
import com.cs.verificationcode2.model.CaptchaCheckResult;
import com.cs.verificationcode2.network.ApiCallback;
import com.cs.verificationcode2.network.CaptchaApi;
import com.cs.verificationcode2.utils.AESUtil;
import com.cs.verificationcode2.utils.ImageUtil;
import com.cs.verificationcode2.utils.JsonHelper;
import com.cs.verificationcode2.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 算术验证码对话框
 */
public class MathCaptchaDialog extends BaseCaptchaDialog {
    /**
     * Runs the 1 s delayed label reset, reload and dismissal after a check.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    private EditText editResult;
    private TextView check;
    private ImageView imageView;
    /**
     * token and secretKey are set only by a successful load and stay null before one.
     */
    private String token;
    private String secretKey;

    public MathCaptchaDialog(Context context) {
        super(context);
        // The content view is set in the constructor, so the findViewById calls in onCreate find
        // its views.
        setContentView(ResUtil.getLayoutId(context, "dialog_math"));
    }

    @Override
    public MathCaptchaDialog setCallback(CaptchaCallback callback) {
        super.setCallback(callback);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvDelete = findViewById(ResUtil.getId(context, "tv_delete"));
        ImageView tvRefresh = findViewById(ResUtil.getId(context, "tv_refresh"));
        imageView = findViewById(ResUtil.getId(context, "imageView"));
        editResult = findViewById(ResUtil.getId(context, "edit_result"));
        check = findViewById(ResUtil.getId(context, "check"));

        editResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editResult.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        editResult.setMaxLines(1);
        // The soft keyboard opens with the dialog, and the answer field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editResult.requestFocus();
        editResult.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyMathCaptcha();
                    return true;
                }
                // Other editor actions return false and keep their default handling.
                return false;
            }
        });

        // The placeholder stays shown until the first load succeeds.
        Bitmap bitmap = ImageUtil.getBitmap(context, ResUtil.getDrawableId(context, "bg_placeholder"));

        imageView.setImageBitmap(bitmap);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears onCancel before the dialog is dismissed.
                if (callback != null) {
                    callback.onCancel();
                }

                MathCaptchaDialog.this.dismiss();
            }
        });

        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyMathCaptcha();
            }
        });
        
        // The first challenge is requested as soon as the dialog is created.
        loadCaptcha();
    }

    /**
     * 验证算术验证码
     */
    private void verifyMathCaptcha() {
        String resultText = editResult.getText().toString();
        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(resultText)) {
            Toast.makeText(context, ResUtil.getStringId(context, "captcha_answer_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        checkCaptcha(resultText);
    }

    /**
     * 加载算术验证码
     */
    private void loadCaptcha() {
        showLoading();
        CaptchaApi.createAsync(context, CaptchaType.MATH, new ApiCallback<BlockPuzzleCaptcha>() {
            @Override
            public void onSuccess(BlockPuzzleCaptcha captcha) {
                // A null challenge goes to onFailure, so loading is hidden and one error toast is
                // shown.
                if (captcha == null) { onFailure("网络请求失败"); return; }
                hideLoading();
                token = captcha.getToken();
                secretKey = captcha.getSecretKey();
                // The challenge image comes as base64 and is decoded to a bitmap.
                imageView.setImageBitmap(ImageUtil.base64ToBitmap(captcha.getOriginalImage()));
                // Clears the previous answer for the new challenge.
                editResult.setText("");
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证算术答案
     */
    private void checkCaptcha(String resultText) {
        try {
            final String encryptedAnswer = AESUtil.encode(resultText, secretKey);
            // The token is copied into a final local, so the callback reports the token the answer
            // was checked against even if a reload replaces the field first.
            final String checkedToken = token;
            JSONObject jsonObject = JsonHelper.buildCheckPayload(CaptchaType.MATH, checkedToken, "answer", encryptedAnswer);
            CaptchaApi.checkAsyn(context, jsonObject, new ApiCallback<CaptchaCheckResult>() {
                @Override
                public void onSuccess(CaptchaCheckResult result) {
                    check.setText(ResUtil.getStringId(context, "captcha_verify_success"));
                    check.setTextColor(Color.GREEN);
                    
                    // callback.onSuccess below runs at once; the reload and dismissal wait 1 s so
                    // the green label stays visible.
                    handler.postDelayed(() -> {
                        loadCaptcha();
                        dismiss();
                    }, 1000);
                    
                    if (callback != null) {
                        try {
                            // The result carries the checked token, the same encoded answer and
                            // the MATH type as a string.
                            callback.onSuccess(JsonHelper.buildResultJson(checkedToken, "answer", encryptedAnswer, String.valueOf(CaptchaType.MATH)));
                        } catch (JSONException e) {
                            callback.onFailure("结果组装失败");
                        }
                    }
                }
                
                @Override
                public void onFailure(String error) {
                    check.setText(ResUtil.getStringId(context, "captcha_verify_failed"));
                    check.setTextColor(Color.RED);
                    
                    // After a wrong answer a new challenge is loaded, so the next attempt uses a
                    // new token and key.
                    handler.postDelayed(() -> {
                        check.setText(ResUtil.getStringId(context, "captcha_verify"));
                        check.setTextColor(Color.BLACK);
                        loadCaptcha();
                    }, 1000);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the payload shows a toast, and no request is sent.
            Toast.makeText(context, "校验参数异常", Toast.LENGTH_SHORT).show();
        }
    }
}
