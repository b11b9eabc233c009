/*
 * Asks the update server whether this build must update, posting a fixed filter request to a URL
 * built from the configured app ID and version code. When the response has code 1 and
 * data.need_force is 1, package_url becomes the result and is_browser becomes the update type;
 * otherwise the URL is null. An old package file is deleted when no partial download is pending.
 * The result then always reaches callBack.onSuccess, while a cancelled request reaches
 * callBack.onCancel instead.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTypeCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Static, so a response without a forced update keeps the type from the previous check rather
     * than resetting it.
     */
    private static int switchUpdateType = 0;
    /**
     * Package-private so that UpdateResponseCallback can store its force flag here.
     */
    static String ext8;


    public static void checkUpdate(final Activity activity, final String gameId, final CSMasterTypeCallBack callBack) {
        final String[] url = {null};

        String update_url = String.format(CSMasterHttp.NEW_URL_UPDATE_GAME, ConfigUtil.getAppgameAppId(activity), ConfigUtil.getVersionCode(activity));
        CSMasterAsyTask.newInstance().doPost(update_url, buildParams(gameId), new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("tag", "更新数据返回：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // All three conditions must hold; a missing data object or a need_force other
                    // than 1 gives no URL.
                    if (1 == jsonObject.optInt("code") && jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optInt("need_force") == 1) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        switchUpdateType = json.optInt("is_browser");
                        url[0] = json.getString("package_url");
                    } else {
                        url[0] = null;
                    }
                } catch (JSONException e) {
                    url[0] = null;
                }
                if (url[0] != null) {
                    // isFrist defaults to true and is false only while a download started by
                    // DownUtils is unfinished, so a partial file is kept for resume.
                    boolean isFrist = AppPreference.getInstance(activity).getBoolean("isFrist", true);
                    if (isFrist) {//如果开启新的下载则将对应文件夹中已经存在的安装包删除
                        String apkName = "update.apk";
                        int nIndex = url[0].lastIndexOf("/");
                        if (nIndex != -1) {
                            apkName = url[0].substring(nIndex + 1);
                        }
                        // The same folder that DownUtils writes to, so the deletion removes the
                        // file a new download would otherwise resume.
                        File filesDir = activity.getExternalFilesDir(null);
                        File apkDir = new File(filesDir, "csFile");
                        File apkFile = new File(apkDir, apkName);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                    }
                }
                // Runs for every response, failures included, with url null when there is nothing
                // to download.
                callBack.onSuccess(switchUpdateType, url[0]);
            }

            @Override
            public void onCancel() {
                url[0] = null;
                callBack.onCancel();
            }
        });
    }


    /**
     * Builds the filter_data request. gameId is sent as map[title], and the name value is sent
     * already percent-encoded, exactly as written.
     */
    public static Map<String, Object> buildParams(String gameId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("do", "filter_data");
        map.put("name", "%E5%AE%89%E5%8D%93SDK%E5%88%86%E6%B8%B8%E6%88%8F%E6%9B%B4%E6%96%B0");
        map.put("postfix", "android_sdk_update");
        map.put("map[title]", gameId);
        return map;
    }
}
