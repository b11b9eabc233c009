package com.cs.report.center;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCallbackListener {
	public final void dispatchResponse(String response, int code, String message){
		if(code < 0){
			onFailure(code, message);
			return;
		} 
		
		switch(code){
		case 200:
			try{
			  JSONObject json = new JSONObject(response);
			  onSuccess(json);
			} catch (JSONException e){
				String errorMessage = "JSONException: " + e.getMessage();
				this.onFailure(-1, errorMessage);
			}
			break;
		case 500:
			this.onFailure(code, "server error 500");
			break;
		case 503:
			this.onFailure(code, "unavailable 503");
			break;
		case 502:
			this.onFailure(code, "bad gateway 502");
			break;
		case 504:
			this.onFailure(code, "gateway timeout 504");
			break;
		case 408:
			this.onFailure(code, "client timeout 408");
			break;
		default:
			message = "unknown response code: " + code;
			this.onFailure(code, message);
			break;
		}
	}
	
    public abstract void onSuccess(JSONObject json);  
    public abstract void onFailure(int code, String message);
}
