/*
 * Contract for a media-channel adapter, where T is the type of the extra data passed to init,
 * logout, the role calls and similar hooks, while regist, login, setPay and setUserId take a plain
 * Object. Implementations must supply seven methods: two-argument init, initApplication, isOpen,
 * regist, login, setPay and setUserId. Every other method has a default that only logs its name,
 * and the getters return "", so an adapter overrides just the hooks it needs.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * TAG, as an interface field, is implicitly public static final and shared by every
 * implementation.
 */
public interface IMediaChannel<T> {
    /**
     * 日志标签
     */
    String TAG = "cs_media_code";

    /**
     * 初始化sdk
     *
     * @param activity
     * @param extra    其他信息，由SDK转发，内容和格式由渠道平台定制
     */
    void init(Context activity,T extra);

    void initApplication(Context activity,T extra);

    boolean isOpen(Context activity);

    default void init(Context activity,T extra, IMediaCallback callback) {
        // The default neither calls the two-argument init nor invokes callback, so a caller
        // waiting on the callback gets no reply unless this is overridden.
        println("init-callback");
    }

    /**
     * 注册成功后调用
     *
     * @param activity
     * @param username
     * @param password
     * @param extra    其他信息，由SDK转发，内容和格式由渠道平台定制
     */
    void regist(Context activity, String username, String password, Object extra);

    /**
     * 登录成功后调用
     *
     * @param activity
     * @param username
     * @param password
     * @param extra    其他信息，由SDK转发，内容和格式由渠道平台定制
     */
    void login(Context activity, String username, String password, Object extra);

    /**
     * 退出登录后调用
     */
    default void logout(Context activity,T extra) {
        println("logout");
    }

    /**
     * 支付成功后调用
     *
     * @param activity
     * @param result   支付获得的结果
     * @param extra    其他信息，由SDK转发，内容和格式由渠道平台定制
     */
    void setPay(Context activity, String result, Object extra);

    /**
     * 设置用户id
     *
     * @param activity
     * @param oldId    旧id
     */
    void setUserId(Context activity, String oldId, Object extra);

    default void appActivity(Context context, T extra) {
        println("appActivity");
    }

    /**
     * 获取媒介的渠道Id
     */
    default String getMeidaChannel(Context activity) {
        println("getMeidaChannel");
        // An empty string here stands for "no channel id" to callers that use the default.
        return "";
    }

    /**
     * 获取oaid
     */
    default String getMediaOaid(Context activity) {
        println("getMediaOaid");
        return "";
    }

    /**
     * 给SDK设置oaid
     */
    default void setOaid(Context activity, String oaid) {
        println("setOaid");
    }

    /**
     * 角色数据上报 , 需要单独调用
     */
    default void trackReport(Context activity,T extra) {
        println("trackReport");
    }

    /**
     * 自定义的事件上报
     */
    default void eventReport(String eventName, Map<String, Object> params) {
        // Null and empty maps log the same way; otherwise the map's toString is appended to the
        // logged name.
        if (null == params || params.isEmpty()) {
            println("reportEvent");
        } else {
            println("reportEvent:" + params.toString());
        }
    }

    // begin:各个生命周期的调用
    default void onResume(Context activity) {
        println("onResume");
    }

    default void onPause(Context activity) {
        println("onPause");
    }

    default void onStart(Context activity) {
        println("onStart");
    }

    default void onRestart(Context activity) {
        println("onRestart");
    }

    default void onStop(Context activity) {
        println("onStop");
    }

    default void onDestroy(Context activity) {
        println("onDestroy");
    }

    default void onRequestPermissionsResult(Context activity,int requestCode, String[] permissions, int[] grantResults) {
        println("onRequestPermissionsResult");
    }
    //end:各个生命周期的调用


    //角色上报
    /**
     * 角色上传
     */
    default void onCreateRole(Context activity,T extra) {
        println("onCreateRole");
    }
    default void onUpRole(Context activity,T extra) {
        println("onUpRole");
    }
    default void onEnterRole(Context activity,T extra) {
        println("onEnterRole");
    }

    default void reportPayByModel(Context activity, boolean isUseModelSubmitPay) {
        println("reportPayByModel");
    }

    default String getResult(Context activity,T extra){
        println("getResult");
        return "";
    }
    default void extra(Context activity,T extra){
        println("extra");
    }

    /**
     * All defaults except ReActive log through here at error level under TAG, so overriding
     * println changes their output but not that of ReActive.
     */
    default void println(String funName) {
        Log.e(TAG, "默认实现方法:==========" + funName + "==========");
    }

    default void ReActive(){
        Log.e(TAG, "默认实现方法:==========ReActive==========");
    }

}
