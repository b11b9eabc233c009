/*
 * Shows a confirm dialog for quitting that Back cannot dismiss, so exactly one of callBack.quit or
 * callBack.cancel runs.
 */
package com.cs.master.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.cs.master.callback.CSMasterQuitCallBack;

/**
 * 默认退出框
 */
public class UIUtil {

    public static void showDefaultQuit(Context context, final CSMasterQuitCallBack callBack) {
        // context must be able to host a window, since the dialog is shown at once.
        new AlertDialog.Builder(context)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> callBack.quit())
                .setNegativeButton("取消", (dialog, which) -> callBack.cancel())
                .show();
    }
}
