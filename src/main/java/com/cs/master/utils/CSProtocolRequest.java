/*
 * Fetches the protocol-popup switch and the user, privacy and child-protection agreement addresses
 * from the server, saves them in shared preferences and passes them to an IPrivacyCallback.
 * getPrivacy builds the request parameters, then issues the POST from a newly started thread, so
 * it returns to its caller before any result exists. Each address starts at its built-in default
 * and is replaced only by a matching "content" field in a successful response, so the callback
 * still receives usable values when fields are absent or the request is cancelled. getGameId
 * supplies the game id from manifest meta-data.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSProtocolRequest {

    /**
     * Fallback addresses, used whenever the server omits a field, answers with a code other than
     * 1, or the request is cancelled.
     */
    public static final String KEY_USER_URL = "https://pt-upload.example/pt_public/pages/yhxy.html";/**用户协议*/
    public static final String KEY_PRIVATE_URL = "https://pt-upload.example/pt_public/pages/ysxy.html";/**隐私协议*/
    public static final String KEY_CHILD_URL = "https://pt-upload.example/pt_public/pages/tg/etbhzc.html";/**儿童协议*/

    /**
     * Results arrive only through the callback: once from onResponse and once from onCancel, never
     * directly from this method.
     */
    public static void getPrivacy(final Context context, final IPrivacyCallback callback) {
        Log.d("ProtocolRequest", "request...");
        final Map<String, Object> params = new HashMap<>();
        params.put("api_code", "SdkInitDataConfig");
        params.put("game_id", getGameId(context));
        params.put("kefu_type", "SdkInitDataConfig");
        params.put("sdk_version", "3.0.0");

        new Thread(new Runnable() {
            @Override
            public void run() {
                CSMasterAsyTask.newInstance().doPost(CSMasterHttp.NEW_URL_KEFU, params, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // Locals start at the defaults, so whatever parsing has replaced before it
                        // stops is what the callback gets; e.g. if parsing throws after the
                        // agreement field was read, only the user address differs from its
                        // default.
                        boolean isOpen = false;
                        String defaultUser = KEY_USER_URL;
                        String defaultPrivacy = KEY_PRIVATE_URL;
                        String defaultChild = KEY_CHILD_URL;
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt yields 0 when "code" is missing, so such a response takes the
                            // else branch and nothing is saved to preferences.
                            if (json.optInt("code") == 1) {
                                JSONObject data = json.optJSONObject("data");
                                // optJSONObject returns null when "data" or a field is missing or
                                // not an object; the resulting NullPointerException is caught
                                // below, leaving the remaining values as they were.
                                if (data.has("protocolPop")) {
                                    // The popup counts as enabled only when content is exactly the
                                    // string "1"; "0", "true" or a missing content leave it false.
                                    if (data.optJSONObject("protocolPop").has("content"))
                                        isOpen = data.optJSONObject("protocolPop").optString("content").equals("1");//返回1说明开启协议弹窗
                                }
                                if (data.has("agreement")) {
                                    if (data.optJSONObject("agreement").has("content"))
                                        defaultUser = data.optJSONObject("agreement").optString("content");
                                }
                                if (data.has("privacy_agreement")) {
                                    if (data.optJSONObject("privacy_agreement").has("content"))
                                        defaultPrivacy = data.optJSONObject("privacy_agreement").optString("content");
                                }
                                if (data.has("child_protect_agreement")) {
                                    if (data.optJSONObject("child_protect_agreement").has("content"))
                                        defaultChild = data.optJSONObject("child_protect_agreement").optString("content");
                                }
                                if (data.has("agreement")) {
                                    if (data.optJSONObject("agreement").has("content"))
                                        defaultUser = data.optJSONObject("agreement").optString("content");
                                }
                                // need_permission is only written to preferences, never passed to
                                // the callback, and the stored value is left untouched when the
                                // field is absent.
                                if (data.has("need_permission")) {  //权限开关
                                    if (data.optJSONObject("need_permission").has("content"))
                                        SharedPreferenceUtil.savePreference(context,"need_permission", data.optJSONObject("need_permission").optString("content"));
                                }
                                //存储用户协议地址
                                SharedPreferenceUtil.savePreference(context,"cs_user_agreement_url", defaultUser);
                                //存储隐私协议地址
                                SharedPreferenceUtil.savePreference(context,"cs_user_privacy_url", defaultPrivacy);
                                //存储儿童协议地址
                                SharedPreferenceUtil.savePreference(context,"cs_child_protect_url", defaultChild);
                                Log.e("defaultUser", "agreement=" + defaultUser + "\ndefaultPrivacy=" + defaultPrivacy + "\ndefaultChild=" + defaultChild + "\nisOpen=" + isOpen);
                            } else {
                                Log.e("CSProtocolRequest", "ysurl");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after both the success and failure paths, including caught
                        // exceptions, so each response produces exactly one callback.
                        callback.protocol(isOpen, defaultUser, defaultPrivacy, defaultChild);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled request reports the popup as off with all three built-in
                        // addresses and stores nothing.
                        callback.protocol(false, KEY_USER_URL, KEY_PRIVATE_URL, KEY_CHILD_URL);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns "-1" when the package's own ApplicationInfo cannot be found; Bundle.getInt returns 0
     * for a missing APPGAME_APPID key, so an absent entry yields "0" rather than "-1".
     */
    private static String getGameId(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            //未获取到
        }
        if (info == null) {
            return "-1";
        }
        Log.e("tag1", "获取Manifest中的gameId==" + info.metaData.getInt("APPGAME_APPID"));
        return String.valueOf(info.metaData.getInt("APPGAME_APPID"));
    }

    private static boolean isUsefulUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Single-method callback receiving the popup switch and the three agreement addresses.
     */
    public interface IPrivacyCallback {
        void protocol(boolean isOpen, String userUrl, String privacyUrl, String childUrl);
    }
}
