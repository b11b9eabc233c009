/*
 * Looks up this app's installed APK path and, when one is found, reports the signature string from
 * SignatureExtractor.computeSignatureSha1, posting each result to the given Handler. It runs once
 * as a Runnable and then shuts down the executor it was given.
 */
package com.cs.report.center;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ExecutorService;

public class SignatureTask implements Runnable {
    public final SignatureExtractor extractor;
    public final Context context;
    public final Handler handler;
    public final SignatureExtractor.SignatureCallback callback;
    public final ExecutorService executor;

    public SignatureTask(SignatureExtractor extractor, Context context, Handler handler, SignatureExtractor.SignatureCallback callback, ExecutorService executor) {
        this.extractor = extractor;
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            String apkPath = getApkPath(extractor, this.context);
            if (apkPath != null) {
                String pmSignature;
                // Both values passed to onSuccess come from the same computed signature. The APK
                // path is only checked for null and is not passed on.
                String apkSignature = SignatureExtractor.computeSignatureSha1(extractor, this.context);
                pmSignature = apkSignature;
                this.handler.post(() -> this.callback.onSuccess(apkSignature, pmSignature));
            } else {
                this.handler.post(() -> this.callback.onFailure("Failed to get APK path"));
            }
        } catch (Exception e) {
            // Any exception from the lookup or the computation becomes a failure message; an
            // exception with no message yields the text "Error: null".
            this.handler.post(() -> this.callback.onFailure("Error: " + e.getMessage()));
        } finally {
            // This runs after every outcome, so the executor stops accepting new tasks once this
            // one ends.
            this.executor.shutdown();
        }
    }

    /**
     * Returns the installed package's sourceDir. Returns null, after a warning log, when the
     * package manager cannot find this package name.
     */
    private static String getApkPath(SignatureExtractor extractor, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("TrackingRP", "getApkPath error", e);
            return null;
        }
    }
}
