/*
 * Shows the captcha dialog that matches a type code and routes the caller's callback into that
 * dialog. NONE cancels at once without any UI, and a missing Activity fails at once. initEnv
 * forwards the company and environment choice to CaptchaApi, which later requests read.
 */
package com.cs.verificationcode2.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.cs.verificationcode2.network.CaptchaApi;
import com.cs.verificationcode2.widget.BlockPuzzleCaptchaDialog;
import com.cs.verificationcode2.widget.MathCaptchaDialog;
import com.cs.verificationcode2.widget.WordCaptchaDialog;

public final class CaptchaDialogManager {

    private CaptchaDialogManager() {
    }

    /**
     * 展示验证码弹窗（按 captcha_type 选择样式）
     *
     * @param context     Android Context（必须能拿到 Activity）
     * @param captchaType CaptchaType.BLOCK_PUZZLE / WORD / MATH
     * @param callback    结果回调
     */
    public static void show(Context context, int captchaType, CaptchaCallback callback) {
        // NONE produces no dialog: the callback, if any, gets onCancel right away.
        if (captchaType == CaptchaType.NONE) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            if (callback != null) {
                callback.onFailure("需要 Activity Context 才能展示验证码");
            }
            return;
        }
        // Any code other than WORD or MATH, including unknown values, falls through to the slider
        // puzzle dialog.
        switch (captchaType) {
            case CaptchaType.WORD:
                WordCaptchaDialog wordDialog = new WordCaptchaDialog(activity);
                wordDialog.setCallback(callback);
                wordDialog.show();
                break;
            case CaptchaType.MATH:
                MathCaptchaDialog mathDialog = new MathCaptchaDialog(activity);
                mathDialog.setCallback(callback);
                mathDialog.show();
                break;
            case CaptchaType.BLOCK_PUZZLE:
            default:
                BlockPuzzleCaptchaDialog puzzleDialog = new BlockPuzzleCaptchaDialog(activity);
                puzzleDialog.setCallback(callback);
                puzzleDialog.show();
                break;
        }
    }

    /**
     * Walks the ContextWrapper base chain until it meets an Activity. For example, a
     * ContextThemeWrapper around an Activity returns that Activity one step down, while a chain
     * with no Activity ends at a non-wrapper and yields null.
     */
    private static Activity findActivity(Context context) {
        Context currentContext = context;
        while (currentContext instanceof ContextWrapper) {
            if (currentContext instanceof Activity) {
                return (Activity) currentContext;
            }
            currentContext = ((ContextWrapper) currentContext).getBaseContext();
        }
        return null;
    }

    public static void initEnv(int companyid, int cur_env) {
        CaptchaApi.initEnv(companyid, cur_env);
    }
}
