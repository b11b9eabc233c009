/*
 * Finds a per-install id for the SDK by looking in an in-memory cache, two SharedPreferences
 * stores and a hidden file on external storage. The callback form then asks the server and,
 * failing that, makes a random local id. Ids it finds in the file or creates are copied to
 * SharedPreferenceUtil and, when write permission is granted, to the file, so later launches and
 * the synchronous getters find them. getLocalUniqueId skips the file, and getUniqueId(Context)
 * never goes to the network.
 */
package com.cs.csgamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.mastersdk.support.v4.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 唯一id获取
 * 依次从本地存储、SD卡文件读取，都没有时向服务器申请，失败则本地生成
 */

public class UniqueIDUtil {
    /**
     * Process-wide cache shared by the three getters; an empty value counts as not found, so each
     * getter searches the stores again.
     */
    private static String uniqueid;

    /**
     * The lookup order is the cache, then the "csmasterSDK" file, then SharedPreferenceUtil, then
     * ".csunique" under the external storage root, then the server, and finally a local UUID. The
     * callback may run before this method returns or later from the network callback, a failed
     * request included.
     */
    public static void getUniqueId(final Context context,final CSCallback<String> callBack){
        if(!TextUtils.isEmpty(uniqueid)){
            callBack.onSuccess(1,uniqueid);
            return;
        }
        // The "csmasterSDK" file is tried first, and an id found there is used as is, without
        // being copied to SharedPreferenceUtil.
        uniqueid = getPreferenceString(context,"CSUNIQUEID","");
        if(TextUtils.isEmpty(uniqueid)){
            uniqueid = (String) SharedPreferenceUtil.getPreference(context,"CSUNIQUEID","");
        }


        if(TextUtils.isEmpty(uniqueid)) {
            if(verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())){
                uniqueid = readFile(getSDPath()+File.separator+".csunique");
            }
            if(!TextUtils.isEmpty(uniqueid)){
                // An id recovered from the external file is copied into SharedPreferenceUtil, so
                // the next lookup stops at the preferences.
                SharedPreferenceUtil.savePreference(context,"CSUNIQUEID",uniqueid);
            }
        }


        Log.d("csgame","uniqueid:"+uniqueid);
        if(TextUtils.isEmpty(uniqueid)){
            HashMap<String,Object> params = new HashMap<>();
            // The reply is used only when its code equals Constant.NEW_SUCCESS_CODE and unique_id
            // is non-empty. Any other reply, a JSON error or onCancel leads to a "csgame_" plus
            // random UUID id. Neither path sets the cache field, so the next call looks the id up
            // again in the stores written here.
            CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doGet(context, Constant.NEW_URL_DEVICEID, params, null, false, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("tag","url:"+Constant.NEW_URL_DEVICEID+"response:"+response);
                        if(Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code") && !TextUtils.isEmpty(jsonObject.optString("unique_id"))){
                            SharedPreferenceUtil.savePreference(context,"CSUNIQUEID",jsonObject.optString("unique_id"));
                            String sdPath = getSDPath();
                            if(verifyStoragePermissions(context) && !TextUtils.isEmpty(sdPath)){
                                // The file copy lets getUniqueId(Context) recover the id even when
                                // both preference stores are empty.
                                writeFile(sdPath+ File.separator+".csunique",jsonObject.optString("unique_id"));
                            }
                            callBack.onSuccess(1,jsonObject.optString("unique_id"));
                        }else{
                            String localId = "csgame_" + UUID.randomUUID().toString();
                            SharedPreferenceUtil.savePreference(context, "CSUNIQUEID", localId);
                            String sdPath = getSDPath();
                            if(verifyStoragePermissions(context) && !TextUtils.isEmpty(sdPath)){
                                writeFile(sdPath+ File.separator+".csunique",localId);
                            }
                            callBack.onSuccess(1,localId);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        String localId = "csgame_" + UUID.randomUUID().toString();
                        SharedPreferenceUtil.savePreference(context, "CSUNIQUEID", localId);
                        String sdPath = getSDPath();
                        if(verifyStoragePermissions(context) && !TextUtils.isEmpty(sdPath)){
                            writeFile(sdPath+ File.separator+".csunique",localId);
                        }
                        callBack.onSuccess(1,localId);
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("csgame","request device id faile");
                    // No answer: the local id, as for a reply without one.
                    onResponse("{}");
                }
            });
        }else{
            // A cached or stored id answers synchronously, before this method returns.
            callBack.onSuccess(1,uniqueid);
        }
    }
    /**
     * Same lookup as the callback form, but without the server step and without copying a file id
     * back. It can return an empty string when nothing is stored, and then the next call searches
     * again.
     */
    public static String getUniqueId(Context context){
        if(!TextUtils.isEmpty(uniqueid)){
            return uniqueid;
        }
        uniqueid = getPreferenceString(context,"CSUNIQUEID","");
        if(TextUtils.isEmpty(uniqueid)){
            uniqueid = (String) SharedPreferenceUtil.getPreference(context,"CSUNIQUEID","");
        }


        if(TextUtils.isEmpty(uniqueid)) {
            if(verifyStoragePermissions(context) && !TextUtils.isEmpty(getSDPath())){
                uniqueid = readFile(getSDPath()+File.separator+".csunique");
            }
        }
        return uniqueid;
    }
    /**
     * Uses only the cache and the two preference stores, never the external file.
     */
    public static String getLocalUniqueId(Context context){
        if(!TextUtils.isEmpty(uniqueid)){
            return uniqueid;
        }
        uniqueid = getPreferenceString(context,"CSUNIQUEID","");
        if(TextUtils.isEmpty(uniqueid)){
            uniqueid = (String) SharedPreferenceUtil.getPreference(context,"CSUNIQUEID","");
        }
        return uniqueid;
    }
    /**
     * Returns an empty string when external storage is not mounted, which callers test before
     * building the .csunique path.
     */
    public static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();   //获取跟目录
        }
        return null == sdDir ? "":sdDir.toString();
    }


    /**
     * Only reports whether WRITE_EXTERNAL_STORAGE is granted; it asks the user for nothing.
     */
    public static boolean verifyStoragePermissions(Context context) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 写入文件
     * @param filePath String 文件路径 + 文件名
     * @param fileContent String 文件内容
     * @return
     */
    public static boolean writeFile(String filePath, String fileContent) {
        BufferedOutputStream out = null;

        // Parent folders are created as needed, and an existing file is overwritten, not appended
        // to, with the UTF-8 bytes of fileContent.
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

        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(fileContent.getBytes(StandardCharsets.UTF_8));

            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns true whenever it gets here, even if opening or writing failed and only a stack
        // trace was printed, so the result says nothing about success.
        return true;
    }

    /**
     * 读取文件
     * @param filePath 文件路径
     * @return
     */
    public static String readFile(String filePath) {
        StringBuilder result = new StringBuilder();
        File file = new File(filePath);
        // A missing path or a directory yields an empty string, the same as an empty file; the
        // bytes are decoded in 1024-byte chunks with the platform default charset.
        if(file.exists() && file.isFile()){
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));

                byte[] temp = new byte[1024];
                int size = 0;
                while ((size = in.read(temp)) > 0) {
                    result.append(new String(temp, 0, size));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * 从SharedPreferences中取值
     *
     * @param context      上下文
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    public static String getPreferenceString(Context context, String key, String defaultValue) {
        // 得到SharedPreferences
        SharedPreferences preferences = context.getSharedPreferences("csmasterSDK", Context.MODE_PRIVATE);

        // Reads the "csmasterSDK" file, which is separate from the "cs_preference_file" used by
        // SharedPreferenceUtil's own file branch.
        return preferences.getString(key, String.valueOf(defaultValue));
    }

}
