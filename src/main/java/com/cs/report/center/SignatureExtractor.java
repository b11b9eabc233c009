/*
 * Keeps one lazily built instance and two static signature strings shared across the process.
 * While both strings are empty, buildSignatureJson triggers fetchSignatures. That runs
 * SignatureTask on a one-off executor and stores the result through a callback. Callers get ""
 * until a fetch has finished and must call again later to get the JSON.
 */
package com.cs.report.center;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily collects the app's signing-certificate hash into static fields and renders them as a
 * small JSON string.
 */
public class SignatureExtractor {

    public static volatile SignatureExtractor instance;

    /**
     * These are written by the fetch callback and read by every buildSignatureJson call; isEmpty
     * treats null and "" alike.
     */
    public static String pmsSign;
    public static String apkSign;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static SignatureExtractor getInstance() {
        if (instance == null) {
            synchronized (SignatureExtractor.class) {
                if (instance == null) {
                    instance = new SignatureExtractor();
                }
            }
        }
        return instance;
    }


    /**
     * The first call, with both fields empty, starts a background fetch and returns "". Once
     * either field is set, it returns {"apksign":"…","pmssign":"…"}, with "" in place of a missing
     * value.
     */
    public String buildSignatureJson(Context context) {

        if (TextUtils.isEmpty(apkSign) && TextUtils.isEmpty(pmsSign)) {
            fetchSignatures(context);
            return "";
        } else {
            // Storing "" here leaves the emptiness checks unchanged, because isEmpty treats null
            // and "" the same.
            if(TextUtils.isEmpty(apkSign)){
                apkSign = "";
            }
            if(TextUtils.isEmpty(pmsSign)){
                pmsSign = "";
            }
            // For example, with only the apk value known, this gives
            // {"apksign":"AB12…","pmssign":""}.
            return "{\"apksign\":\"" + apkSign + "\",\"pmssign\":\"" + pmsSign + "\"}";
        }
    }

    /**
     * Does nothing if either value is already set. Otherwise it starts a background fetch whose
     * result is stored on the main thread.
     */
    public void fetchSignatures(Context context) {
        // A fetch starts only while both values are empty. Two calls made before the first result
        // arrives each start their own fetch.
        if (!TextUtils.isEmpty(apkSign)) {
            return;
        }
        if (!TextUtils.isEmpty(pmsSign)) {
            return;
        }

        SignatureCallback callback = new SignatureCallback() {
            @Override
            public void onSuccess(String apkSignature, String pmSignature) {
                // Whatever SignatureTask reports is stored as it is; buildSignatureJson later puts
                // "" in place of an empty value.
                apkSign = apkSignature;
                pmsSign = pmSignature;
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure both fields stay empty, so the next buildSignatureJson call starts
                // another fetch.
                Log.w("TrackingRP", "signature error: " + errorMessage);
            }
        };

        // A fresh single-thread executor is made for each fetch; SignatureTask shuts it down when
        // it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Passed to SignatureTask with the callback, so the result can be delivered on the main
        // looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new SignatureTask(this, context, mainHandler, callback, executor));
    }

    public interface SignatureCallback {
        void onSuccess(String apkSignature, String pmSignature);

        void onFailure(String errorMessage);
    }

    // SHA1 of the first signing certificate as uppercase hex, or "" on error
    public static String computeSignatureSha1(SignatureExtractor ignoredExtractor, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // GET_SIGNING_CERTIFICATES exists from API 28 (P) on. Older versions use
            // GET_SIGNATURES, which matches the field read below.
            PackageInfo packageInfo =
                    context
                            .getPackageManager()
                            .getPackageInfo(
                                    context.getPackageName(),
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                            ? PackageManager.GET_SIGNING_CERTIFICATES
                                            : PackageManager.GET_SIGNATURES);

            // From Android P on, signers come from signingInfo, and before that from the
            // signatures array. Only the first signer is hashed.
            Signature[] arrSignature =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? packageInfo.signingInfo.getApkContentsSigners()
                            : packageInfo.signatures; // 多签名
            byte[] cert = arrSignature[0].toByteArray();
            // SHA1 gives 20 bytes, so the result is 40 uppercase hex characters; byte 0x0A becomes
            // "0A". Any failure here, including an empty signer array, is caught and yields "".
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            byte[] publicKey = sha.digest(cert);
            for (byte aPublicKey : publicKey) {
                String appendString = String.format("%02X", aPublicKey);
                stringBuilder.append(appendString);
            }
        } catch (Exception e) {
            // Logged with its stack trace under the same tag as a failed fetch.
            Log.w("TrackingRP", "getPMSignature error", e);
            return "";
        }
        return stringBuilder.toString();
    }

}
