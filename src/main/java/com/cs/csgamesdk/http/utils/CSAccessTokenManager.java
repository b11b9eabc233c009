/*
 * Holds one access token in a volatile static field backed by a shared-preference entry, and adds
 * it to request parameters. saveToken writes both copies, getToken serves memory first and
 * otherwise reads preferences and caches a non-empty result, and clearToken drops both.
 * ensureAccessToken asks shouldAutoFillAccessToken, which needs the login flag and a URL outside
 * isAuthFreeUrl's substring list, and only then fetches the token, and only if the caller left
 * access_token blank.
 */
package com.cs.csgamesdk.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.SharedPreferenceUtil;

import java.util.Map;

/**
 * {@code access_token} 的统一读写入口。
 *
 * <ul>
 *   <li>保存时写入内存 {@link #memoryToken} 并落盘；</li>
 *   <li>读取时若内存为空，从 {@link SharedPreferenceUtil} 懒加载；</li>
 *   <li>业务请求组装阶段通过 {@link #ensureAccessToken} 自动给白名单
 *       （已登录 && 非 auth-free 接口）补齐 {@code access_token}。</li>
 * </ul>
 */
public final class CSAccessTokenManager {

    private static final String KEY = "jwt_token";
    private static final String TAG = "CSAccessTokenManager";

    /**
     * Null or empty means not loaded yet; volatile lets a token saved on one thread be seen by
     * getToken on another without locking.
     */
    private static volatile String memoryToken;

    private CSAccessTokenManager() {
    }

    /** 保存 token（内存 + 落盘），{@code token} 为空忽略。 */
    public static void saveToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            Logger.e(TAG, "saveToken ignored: token is empty");
            return;
        }
        memoryToken = token;
        // With a null context the token lives only in memory for this process and is gone on
        // restart.
        if (context != null) {
            SharedPreferenceUtil.savePreference(context, KEY, token);
        }
    }

    /** 获取 token；内存为空时从持久化读取并回填内存。 */
    public static String getToken(Context context) {
        if (!TextUtils.isEmpty(memoryToken)) {
            return memoryToken;
        }
        // With neither context available the result is an empty string, never null.
        Context ctx = context != null ? context : CSGameSDK.mContext;
        if (ctx == null) {
            return "";
        }
        Object obj = SharedPreferenceUtil.getPreference(ctx, KEY, "");
        String v = obj != null ? String.valueOf(obj) : "";
        // An empty stored value is not cached, so every later call reads preferences again until a
        // token is saved.
        if (!TextUtils.isEmpty(v)) {
            memoryToken = v;
        }
        return v;
    }

    /** 清空 token（内存 + 持久化）。 */
    public static void clearToken(Context context) {
        // Memory is cleared even without a context; the stored entry then survives, and a later
        // getToken with a context loads it back.
        memoryToken = null;
        Context ctx = context != null ? context : CSGameSDK.mContext;
        if (ctx != null) {
            SharedPreferenceUtil.remove(ctx, KEY);
        }
    }

    /**
     * 在请求组装阶段自动补齐 {@code access_token}。
     *
     * <p>仅当 {@code url} 命中「已登录且非 auth-free 白名单」时才会注入，
     * 且不会覆盖调用方显式传入的值。</p>
     */
    public static void ensureAccessToken(Context context,
                                         Map<String, Object> params,
                                         String url) {
        if (params == null || !shouldAutoFillAccessToken(url)) {
            return;
        }
        Object current = params.get("access_token");
        // A non-null value whose string form is non-empty is kept as the caller set it; null or an
        // empty string gets filled.
        if (current != null && !TextUtils.isEmpty(String.valueOf(current))) {
            return;
        }
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            params.put("access_token", token);
        } else {
            // The request still goes out without the parameter; only the log records it.
            Logger.e(TAG, "access_token missing, url=" + url);
        }
    }

    /** 已登录 && URL 不在 auth-free 白名单内 → 需要自动补齐 access_token。 */
    private static boolean shouldAutoFillAccessToken(String url) {
        if (TextUtils.isEmpty(url) || !CSGameSDK.isLogined) {
            return false;
        }
        return !isAuthFreeUrl(url);
    }

    /**
     * auth-free 白名单：登录 / 注册 / 找回密码及其他无需 {@code access_token} 的接口。
     */
    private static boolean isAuthFreeUrl(String url) {
        // Each test below is a plain substring search over the whole URL, query included, so the
        // make_device_unique_id entry exempts only URLs whose query begins with prefix=csgame_.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // 登录 / 注册链路
        if (url.contains("/user/encrypt_login")
                || url.contains("/user/encrypt_register")
                || url.contains("/user/captcha_login")
                || url.contains("/user/encrypt/captcha_login")
                || url.contains("/user/local_mobile_login")
                || url.contains("encrypt_api/login.php")
                || url.contains("encrypt_api/register.php")) {
            return true;
        }
        // 忘记密码 / 用户名校验
        if (url.contains("forget_password")
                || url.contains("check_username")) {
            return true;
        }
        // 其余无需登录态的接口
        if (url.contains("/v2/sdk/getGame")
                || url.contains("/kefu/getConfig")
                || url.contains("/v2/sdk/make_device_unique_id?prefix=csgame_")
                || url.contains("/v2/sdk/dialogPopRule")
                || url.contains("/v2/sdk/logoutPop")
                || url.contains("/user/fast_reg_username")
                || url.contains("/v2/sdk/match")) {
            return true;
        }
        return false;
    }
}
