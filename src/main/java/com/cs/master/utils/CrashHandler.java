/*
 * A singleton crash handler that init installs as the process default, remembering the handler it
 * replaces. init also sends any trace left by the previous run. uncaughtException saves the trace
 * to AppPreference and then passes the crash on, so the text survives the process ending. init
 * must have run before a crash so that context is set.
 */
package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.entity.CSMasterLogTrackInfo;
import com.cs.master.entity.CSMasterSDKConfigInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集: an uncaught exception's trace is kept (AppPreference crashHandler) before the previous
 * handler ends the app, and is sent as an "unknownCrash" log record on the next init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, CSMasterSDKConfigInfo configInfo, CSMasterBaseSDK baseSDK) {
        this.context = context;
        // This guard stops a second init from chaining the handler to itself, which would recurse
        // on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        String crash = AppPreference.getInstance(context).getCrashInfo();
        if (!TextUtils.isEmpty(crash)) {
            // The trace is cleared before sending, so each stored crash is reported at most once.
            AppPreference.getInstance(context).setCrashInfo("");
            // The game name goes on the first line and the stored trace follows it.
            CSMasterLogTrackInfo.getInstance(context, baseSDK, CSMasterLogTrackInfo.KEY_METHOD_UNKNOWN_CRASH,
                    configInfo.getGameName() + "\n" + crash, null).commitmsg();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        LogUtil.e("CrashHandler", trace.toString());
        // The trace is saved before the previous handler runs, since that handler usually ends the
        // process.
        AppPreference.getInstance(context).setCrashInfo(trace.toString());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is killed here so it does not linger after an
            // uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
