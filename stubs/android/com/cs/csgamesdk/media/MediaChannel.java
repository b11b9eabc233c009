/*
 * Stand-in for the media channels (the Baidu and gism ad-attribution SDKs, each behind the platform's
 * IMediaChannel): one plain channel that CSMediaUtil holds when sdk.properties or the manifest names
 * a media app id (baidu_appid or gismAppID). It sends nothing: each call is recorded in calls as
 * "<method> <arguments>" (and logged). It knows no OAID (getMediaOaid answers "").
 */
package com.cs.csgamesdk.media;

import android.content.Context;
import android.util.Log;

import com.cs.csgamesdk.util.IMediaChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaChannel implements IMediaChannel<HashMap> {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void init(Context activity, HashMap extra) {
        record("init " + extra);
    }

    @Override
    public void initApplication(Context activity, HashMap extra) {
        record("initApplication " + extra);
    }

    @Override
    public boolean isOpen(Context activity) {
        return true;
    }

    @Override
    public void regist(Context activity, String username, String type, Object extra) {
        record("regist " + username + " " + type + " " + extra);
    }

    @Override
    public void login(Context activity, String username, String type, Object extra) {
        record("login " + username + " " + type + " " + extra);
    }

    @Override
    public void setPay(Context activity, String result, Object extra) {
        record("setPay " + result + " " + extra);
    }

    @Override
    public void setUserId(Context activity, String userId, Object extra) {
        record("setUserId " + userId + " " + extra);
    }

    @Override
    public void onResume(Context activity) {
        record("onResume");
    }

    @Override
    public void onPause(Context activity) {
        record("onPause");
    }

    private static synchronized void record(String call) {
        calls.add(call);
        Log.d(TAG, call);
    }
}
