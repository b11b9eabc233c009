package com.cs.master.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.CSMasterGotFloatMsg;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取浮标信息
 */
public class CSMasterGotFloatMsgTask {

    private CSMasterAsyTask task;
    private Context context;
	public static CSMasterGotFloatMsgTask newInstance(Context context){
		return new CSMasterGotFloatMsgTask(context);
	}
	
	private CSMasterGotFloatMsgTask(Context context){
        this.context = context;
    }
	
	public void doRequest(Map<String,Object> param,final CSMasterCallBack<CSMasterGotFloatMsg> callBack){
		task = CSMasterAsyTask.newInstance();

		// Offline is reported through callBack as -100000, not shown to the user.
		if (!NetworkUtil.isNetworkConnected(context)) {
			Log.e("master", "获取浮窗信息失败，没有网络,请检查网络设置");
			callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
			return;
		}
		task.doPost(CSMasterHttp.FLOAT_URL,param, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				LogUtil.e("libMaster","response:"+response);
				// parseJson reports its own parse errors; anything else it throws is swallowed,
				// and callBack gets nothing.
				try {
                    parseJson(response,callBack);
				} catch (Exception e) {
				}    
			}
			
			@Override
			public void onCancel() {
				Log.e("master", "获取浮窗信息失败");
				callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
			}
		});
	}
	
	public boolean doCancel(){
		if(task != null){
			return task.cancel(true);
		}
		return false;
	}

	/**
	 * Expects a JSON array. Only the first entry whose url equals the app id is reported. With no
	 * match callBack is never called. A missing key or a short ext8 throws and is reported as
	 * -1003002.
	 */
	final void parseJson(String response,CSMasterCallBack<CSMasterGotFloatMsg> callBack){
		try {
			JSONArray array = new JSONArray(response);
			for (int j = 0; j < array.length(); j++) {

				JSONObject jsonObject = array.getJSONObject(j);

				String url = jsonObject.getString("url");
				if (url != null && url.equals(ConfigUtil.getAppgameAppId(context))) {
					CSMasterGotFloatMsg msg = new CSMasterGotFloatMsg();
					String open = jsonObject.getString("ext6");
					String version = jsonObject.getString("ext5");
					String mount_register = jsonObject.getString("ext8");
					// The format is "mount|register|payTime", so "100|7|30" sets 100, 7 and 30.
					// Fewer than three parts throws and is reported like a missing key.
					if (!TextUtils.isEmpty(mount_register)){
						String mount = mount_register.split("\\|")[0];
						String register = mount_register.split("\\|")[1];
						String payTime = mount_register.split("\\|")[2];
						Log.e("float","mount:"+mount+ "   /time:"+register +"   /"+payTime);
						msg.setLimitMount(mount);
						msg.setLimitRegister(register);
						msg.setPayTime(payTime);
					}
					String iconUrl = jsonObject.getString("thumb");
					msg.setIconUrl(iconUrl);
					msg.setOpen(open);
					msg.setVersion(version);
					callBack.onSuccess(msg);
					return;
				}
			}
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			callBack.onFailed(new CSMasterErrorInfo(-1003002, "json解释出错"));
			e.printStackTrace();
		}
	}
}
