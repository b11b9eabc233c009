/*
 * Reads the OAID from a class looked up by name, so this code still loads when that class is
 * absent. On success it stores the value in DevicesUtil.oaid for getOaid. It calls exactly one of
 * onSuccess or onFailed, on the calling thread.
 */
package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;

/**
 * OAID from the platform SDK's OaIdUtils, looked up by name so the master SDK runs without it; once
 * known, DevicesUtil.getOaid() returns it.
 */
public class ReflectionOaidUtil {

    public static void initOAIDWithReflection(Context context, CSMasterCallBack<String> callBack) {
        try {
            // getOAID is invoked with a null target, so it must be public, static and take no
            // arguments; any lookup or call error lands in the catch.
            Object value = Class.forName("com.cs.csgamesdk.util.OaIdUtils").getMethod("getOAID").invoke(null);
            String oaid = value == null ? "" : value.toString();
            // An empty result counts as a failure and leaves any earlier stored OAID unchanged.
            if (TextUtils.isEmpty(oaid)) {
                callBack.onFailed(new CSMasterErrorInfo(-1, "OAID为空"));
                return;
            }
            DevicesUtil.oaid = oaid;
            callBack.onSuccess(oaid);
        } catch (Exception e) {
            callBack.onFailed(new CSMasterErrorInfo(-1, "OAID获取失败:" + e));
        }
    }
}
