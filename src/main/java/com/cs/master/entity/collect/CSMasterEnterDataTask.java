/*
 * Sends one activity report by posting the map from CSMasterEnterDataChannel.build() to the
 * enter-data URL, and only logs the response or the cancel.
 */
package com.cs.master.entity.collect;

import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;

/**
 * 活跃数据收集
 */
public class CSMasterEnterDataTask {
	public static CSMasterEnterDataTask newInstance() {
		return new CSMasterEnterDataTask();
	}
	
	/**
	 * The map is built on the caller's thread at call time; nothing is returned and the outcome
	 * only reaches the log.
	 */
	public void doRequest(CSMasterEnterDataChannel mChannel) {
		CSMasterAsyTask.newInstance().doPost(CSMasterHttp.NEW_URL_ENTER_DATA, mChannel.build(),
				new CSMasterHttpCallBack() {
					
					@Override
					public void onResponse(String response) {
						Log.e("tag", "活跃统计数据成功："+response);
					}
					
					@Override
					public void onCancel() {
						Log.e("tag", "活跃统计数据失败");
					}
				});
	}
}
