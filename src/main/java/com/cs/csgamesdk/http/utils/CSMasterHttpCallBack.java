package com.cs.csgamesdk.http.utils;

/**
 * The platform requests' callback: the body of a 200 answer, or onCancel when every try failed.
 * The same shape as the master SDK's callback, whose type it extends.
 */
public interface CSMasterHttpCallBack extends com.cs.master.callback.CSMasterHttpCallBack {
}
