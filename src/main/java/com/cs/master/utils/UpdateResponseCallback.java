/*
 * Parses an update-check response whose data field holds a JSON array and decides whether to offer
 * a package URL. The first entry's ext1 must exceed the installed version code and its url must
 * contain ".apk". If ext4 lists IMEIs, the current device must be one of them. The chosen URL, or
 * null, is written into the shared url[0] slot. An old package file is deleted when a fresh
 * download is due, and callBack.onSuccess then receives type 1 when ext8 is empty and 0 otherwise.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTypeCallBack;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateResponseCallback implements CSMasterHttpCallBack {
    final Activity activity;
    /**
     * One-element array shared with the caller as an out-parameter for the chosen URL.
     */
    final String[] url;
    final CSMasterTypeCallBack callBack;

    UpdateResponseCallback(Activity activity, String[] url, CSMasterTypeCallBack callBack) {
        this.activity = activity;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        try {
            boolean result = false;

            JSONObject jsonObject = new JSONObject(response);
            // data is read as a string and parsed again as an array; only its first element is
            // used.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
            JSONObject json = jsonArray.getJSONObject(0);
            //渠道版本号
            String ext1 = json.getString("ext1");
            //是否强制更新
            UpdateUtil.ext8 = json.getString("ext8");
            //需要测试的手机
            String ext4 = json.getString("ext4");

            if (!ext4.trim().equals("")) {
                // ext4 is split on the full-width comma. An empty ext4 allows every device;
                // otherwise result becomes true only if the device IMEI equals one of the entries.
                String ext[] = ext4.split("，");
                String str_imei = DevicesUtil.getIMEI(activity);
                for (int i = 0; i < ext.length; i++) {
                    if (str_imei.equals(ext[i])) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
            int versionId = DevicesUtil.getVersionCode(activity);
            // ext1 must be an integer string. A non-number throws NumberFormatException, which the
            // catch turns into no update.
            if (Integer.valueOf(ext1) > versionId) {
                if (json.getString("url").contains(".apk")) {
                    if (result) {
                        url[0] = json.getString("url");
                    } else {
                        url[0] = null;
                    }
                } else {
                    url[0] = null;
                }
            } else {
                url[0] = null;
            }
        } catch (JSONException | NumberFormatException e) {
            // Any parse failure means no URL, but the callback below still runs.
            url[0] = null;
        }

        if (url[0] != null) {
            boolean isFrist = AppPreference.getInstance(activity).getBoolean("isFrist", true);
            if (isFrist) {//如果开启新的下载则将对应文件夹中已经存在的安装包删除
                String apkName = "update.apk";
                int nIndex = url[0].lastIndexOf("/");
                if (nIndex != -1) {
                    apkName = url[0].substring(nIndex + 1);
                }
                // The package is looked for under csFile in the external storage root.
                File apkDir = new File(Environment.getExternalStorageDirectory(), "csFile");
                File apkFile = new File(apkDir, apkName);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }
        }

        // If parsing failed before ext8 was assigned, the value left by an earlier response
        // decides the type.
        if (TextUtils.isEmpty(UpdateUtil.ext8)) {
            callBack.onSuccess(1, url[0]);
        } else {
            callBack.onSuccess(0, url[0]);
        }
    }

    @Override
    public void onCancel() {
    }
}
