/*
 * Forwards requests to CSMasterHttpTask. Every POST overload ends in the four-argument doPost,
 * which, like doGET, creates a new CSMasterHttpTask and starts it with CSMasterBaseSDK.mActivity,
 * a GET flag, the URL, the params, an optional hMap and the callback. Only the most recent inner
 * task is kept, so cancel reaches that one alone.
 */
package com.cs.master.http;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterHttpCallBack;

import java.util.HashMap;
import java.util.Map;

public class CSMasterAsyTask {

	private CSMasterHttpTask task;

	public static CSMasterAsyTask newInstance() {
		return new CSMasterAsyTask();
	}
	/**
	 * Accepts params of any type; like the String and Map overloads it passes a null hMap.
	 */
	public void doPostObject(String httpURL, Object params,
							 final CSMasterHttpCallBack callBack) {
		doPost(httpURL,params,null,callBack);
	}
	public void doPost(String httpURL, String params,
			final CSMasterHttpCallBack callBack) {
		doPost(httpURL,params,null,callBack);
	}

	public void doPost(String httpURL, Map<String, Object> params,
			final CSMasterHttpCallBack callBack) {
		doPost(httpURL,params,null,callBack);
	}
	public void doPost(String httpURL, Object params, Map<String,String> hMap,
			final CSMasterHttpCallBack callBack) {

		//没有参数的请求使用一个空参数
		if (null == params) {
			// Null params become an empty map, so the inner task never gets null params.
			params = new HashMap< String,Object>();
		}

		task = new CSMasterHttpTask();
		// The false flag marks a POST; doGET passes true.
		task.start(CSMasterBaseSDK.mActivity, false ,httpURL , params,hMap,callBack);
	}

	public void doGET(String url, Object params, CSMasterHttpCallBack callBack) {
		if (null == params) {
			params = new HashMap< String,Object>();
		}
		task = new CSMasterHttpTask();
		task.start(CSMasterBaseSDK.mActivity, true, url, params, null,callBack);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		// False when no request has been started on this instance.
		return task != null && task.cancel (mayInterruptIfRunning);

	}

}
