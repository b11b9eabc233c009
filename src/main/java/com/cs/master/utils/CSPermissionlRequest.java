/*
 * Asks the server whether the storage permission prompt should be enabled and passes a boolean to
 * the caller. getPermission builds a request with the "SdkInitDataConfig" key, the manifest game
 * id and a fixed sdk_version, then sends it from a newly started thread. The answer is true only
 * when "status" is "1" and data.storage_permission is "1". The callback runs on whatever thread
 * delivers the HTTP result, so callers must post any UI work themselves.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSPermissionlRequest {

    private static final String KEY_PERMISSION_URL = CSMasterHttp.BASE_URL + "api.php?m=Sdk&c=Customapi&a=getSdkCfg"; //api地址

    //获取权限接口回调
    public interface IPermissionCallback{
        void isOpenPermission(boolean isOpenPermission);
    }
    /**
     * 请求服务器 storage_permission 判断是否需要请求游戏玩家授权
     * @param context
     * @param callback
     */
    public static void getPermission(Context context, final IPermissionCallback callback) {
        Log.d("CSPermissionlRequest", "request...");
        Map<String,Object> mMaps=new HashMap<>();
        mMaps.put("postfix","SdkInitDataConfig");
        mMaps.put("game_id",getGameId(context));
        mMaps.put("sdk_version","1.1.17");
        // Each call starts a new thread instead of reusing a pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CSMasterAsyTask.newInstance().doPost(CSMasterHttp.KEY_PERMISSION_URL,mMaps, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // isOpen stays false when parsing throws, for example when the response is
                        // not a JSON object or lacks "status" or "data".
                        boolean isOpen=false;
                        try {
                            JSONObject object=new JSONObject(response);
                            // getString converts numbers to text, so a numeric status of 1 also
                            // matches; a missing "status" throws and ends in the catch with false.
                            if(object.getString("status").equals("1")){
                                JSONObject jsonObject=object.getJSONObject("data");
                                // The has check keeps a missing storage_permission from throwing;
                                // in that case the result stays false.
                                if(jsonObject.has("storage_permission")
                                        && jsonObject.getString("storage_permission").equals("1")){
                                    isOpen=true;
                                }
                                Log.e("storage_permission","isOpen="+isOpen);
                            }else{
                                Log.e("storage_permission","-isOpen=false");
                                isOpen=false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called on the HTTP callback's thread, not posted to the main thread.
                        callback.isOpenPermission(isOpen);
                    }
                    @Override
                    public void onCancel() {
                        // Cancellation is reported as false, so the player is not prompted.
                        callback.isOpenPermission(false);//默认不请求权限
                    }
                });
            }
        }).start();
    }
    /**
     * Reads APPGAME_APPID through Bundle.getInt, which gives 0 when the key is missing. "-1" is
     * returned only when the package lookup itself fails.
     */
    private static String getGameId(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo != null) {
            Log.e("tag1", "获取Manifest中的gameId==" + applicationInfo.metaData.getInt("APPGAME_APPID"));
            return String.valueOf(applicationInfo.metaData.getInt("APPGAME_APPID"));
        }
        return "-1";
    }
}
