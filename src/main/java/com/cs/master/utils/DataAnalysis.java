/*
 * Sends a one-time activation report, keeping a preference flag set until the server confirms it
 * or the channel is exempt; failures leave the flag set so a later call retries.
 */
package com.cs.master.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterActivationInfo;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.http.CSMasterActivationTask;

public class DataAnalysis {

    /**
     * 激活统计
     *
     * @param context context
     * @param channel 渠道
     * @param isLogin 是否为登录
     */
    public static void initActivation(final Context context, final String channel, boolean isLogin) {
        if (AppPreference.getInstance(context).isNeedActivation()) {
            //未激活
            CSMasterActivationInfo info = new CSMasterActivationInfo(context, channel);
            // Without a network a toast is shown and the flag stays set, so the next call tries
            // again.
            if (!NetworkUtil.isNetworkConnected(context)) {
                //没有网络 激活失败
                Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
                return;
            }
            // Channel "9377" is marked as activated without contacting the server.
            if("9377".equals(CSMasterBaseSDK.channelName)){
                Log.e("tag","激活统计 当前渠道为9377 不需要激活");
                AppPreference.getInstance(context).setNeedActivation(false);
                return;
            }
            CSMasterActivationTask.newInstance().doRequest(info, isLogin, new CSMasterCallBack<CSMasterActivationInfo>() {
                @Override
                public void onSuccess(CSMasterActivationInfo obj) {
                    //激活成功 保存本地
                    Log.e("tag", "激活游戏成功");
                    // Only success clears the flag; onFailed leaves it set for the next attempt.
                    AppPreference.getInstance(context).setNeedActivation(false);
                }

                @Override
                public void onFailed(CSMasterErrorInfo error) {
                    Log.e("tag", "激活游戏失败");
                }
            });
        }
    }
}
