/*
 * Provides a device identifier, looking it up in order from an in-memory field, the app's
 * preferences under "CSUNIQUEID", and a hidden ".csunique" file at the external storage root, and
 * only then asking the server for one. A server answer, or a random "csgame_" UUID when the answer
 * is unusable, is written back to both the preference and the file, so the identifier can outlast
 * the app's own data while the storage file stays readable. The file is touched only while
 * WRITE_EXTERNAL_STORAGE is granted and storage is mounted. A synchronous variant performs the
 * same local lookups without any network call.
 */
package com.cs.master.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.mastersdk.support.v4.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取唯一标识的类
 */
public class CSUniqueIDUtil {
    private static final String TAG = CSUniqueIDUtil.class.getSimpleName();
    /**
     * In-memory cache shared by both getUniqueId variants; once non-empty it short-circuits every
     * later lookup.
     */
    private static String uniqueid;

    public static void getUniqueId(final Context context, final CSMasterCallBack<String> callBack) {
        if (!TextUtils.isEmpty(uniqueid)) {
            callBack.onSuccess(uniqueid);
            return;
        }
        // Preferences come first; the file is read only if the preference is empty, and a value
        // found there is copied back into preferences so later calls skip file I/O.
        uniqueid = AppPreference.getInstance(context).getString("CSUNIQUEID", "");
        if (TextUtils.isEmpty(uniqueid) && verifyStoragePermissions(context) && !TextUtils.isEmpty(CSUniqueIDUtil.getSDPath())) {
            uniqueid = CSUniqueIDUtil.readFile(CSUniqueIDUtil.getSDPath() + File.separator + ".csunique");
            if (!TextUtils.isEmpty(uniqueid))
                AppPreference.getInstance(context).putString("CSUNIQUEID", uniqueid);
        }
        Log.e(TAG, "uniqueid:" + uniqueid);
        // Empty here only when neither the preference nor the file held a value; otherwise the
        // local value goes straight to onSuccess.
        if (TextUtils.isEmpty(uniqueid)) {
            HashMap<String, Object> map = new HashMap<>();
            CSMasterAsyTask.newInstance().doGET(CSMasterHttp.NEW_URL_DEVICEID, map, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String responses) {
                    Log.e(TAG, "responses---:" + responses);
                    try {
                        JSONObject json = new JSONObject(responses);
                        // getInt throws JSONException when "code" is missing or not numeric, which
                        // lands in the catch branch and produces a random id instead of a failure.
                        if (json.getInt("code") == 1 && json.optJSONObject("data") != null) {
                            Log.e(TAG, "response:" + responses);
                            // The server branch and both fallback branches store the new id in
                            // preferences and the file but leave the static field unchanged, so
                            // the next call reloads it from preferences.
                            AppPreference.getInstance(context).putString("CSUNIQUEID", json.optJSONObject("data").optString("unique_id"));
                            /**存到SD卡中*/
                            String path = CSUniqueIDUtil.getSDPath();
                            if (CSUniqueIDUtil.verifyStoragePermissions(context) && !TextUtils.isEmpty(path))
                                CSUniqueIDUtil.writeFile(path + File.separator + ".csunique", json.optJSONObject("data").optString("unique_id"));
                            callBack.onSuccess(json.optJSONObject("data").optString("unique_id"));
                        } else {
                            // A non-1 code or missing data still ends in onSuccess, with a locally
                            // generated id such as "csgame_" followed by a random UUID.
                            String uniqueId = "csgame_" + UUID.randomUUID().toString();
                            AppPreference.getInstance(context).putString("CSUNIQUEID", uniqueId);
                            String path = CSUniqueIDUtil.getSDPath();
                            if (CSUniqueIDUtil.verifyStoragePermissions(context) && !TextUtils.isEmpty(path))
                                CSUniqueIDUtil.writeFile(path + File.separator + ".csunique", uniqueId);
                            callBack.onSuccess(uniqueId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String uniqueId = "csgame_" + UUID.randomUUID().toString();
                        AppPreference.getInstance(context).putString("CSUNIQUEID", uniqueId);
                        String path = CSUniqueIDUtil.getSDPath();
                        if (CSUniqueIDUtil.verifyStoragePermissions(context) && !TextUtils.isEmpty(path))
                            CSUniqueIDUtil.writeFile(path + File.separator + ".csunique", uniqueId);
                        callBack.onSuccess(uniqueId);
                    }

                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "request device id faile");
                    // Only a cancelled request reaches onFailed, carrying code -100000; nothing is
                    // stored, so the next call asks the server again.
                    callBack.onFailed(new CSMasterErrorInfo(-100000, "request device id faile"));
                }
            });
        } else {
            callBack.onSuccess(uniqueid);
        }
    }

    /**
     * Unlike the callback variant it never contacts the server, so it returns "" (or whatever text
     * the file holds) when no id has been stored yet.
     */
    public static String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(uniqueid))
            return uniqueid;
        uniqueid = AppPreference.getInstance(context).getString("CSUNIQUEID", "");
        if (TextUtils.isEmpty(uniqueid) && verifyStoragePermissions(context) && !TextUtils.isEmpty(CSUniqueIDUtil.getSDPath()))
            uniqueid = CSUniqueIDUtil.readFile(CSUniqueIDUtil.getSDPath() + File.separator + ".csunique");
        return uniqueid;
    }

    /**
     * 获取SD卡目录
     */
    public static String getSDPath() {
        File sdDir = null;
        // Returns "" when storage is not mounted, which callers treat as a signal to skip the
        // file.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if (sdDir == null) {
            return "";
        }
        try {
            return sdDir.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks if the app has permission to write to device storage
     */
    public static boolean verifyStoragePermissions(Context context) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the write permission is checked, and callers use it to gate reads of the .csunique
        // file as well.
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 写文件
     *
     * @param filePath
     * @param content
     */
    public static boolean writeFile(String filePath, String content) {

        // Missing parent directories are created first; FileOutputStream without append replaces
        // any existing content, so the file holds only the latest id.
        File file = new File(filePath);
        File fileparent = new File(file.getParent());
        if (!fileparent.exists()) {
            fileparent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(content.getBytes("utf-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns true in every case; a failure to create or write the file is only printed.
        return true;
    }

    /**
     * 读取文件
     *
     * @param filePath
     * @return
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        StringBuilder sb = new StringBuilder("");
        // A missing path or a directory yields "" without throwing.
        if (file.exists() && file.isFile()) {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] temp = new byte[1024];
                int len = 0;
                // Reads in 1024-byte chunks until read returns -1, appending each chunk as a
                // String; an I/O error keeps what was read so far.
                while ((len = in.read(temp)) > 0) {
                    sb.append(new String(temp, 0, len));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
