package com.cs.master.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterHttpCallBack;

import org.json.JSONObject;

class QqGroupCallBack implements CSMasterHttpCallBack{
    final CSMasterJSUtils jsUtils;

    QqGroupCallBack(CSMasterJSUtils jsUtils){
        this.jsUtils=jsUtils;
    }
    @Override
    public void onResponse(String s) {
        Log.e("tag", "qq群返回：" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (TextUtils.isEmpty(jsonObject.getString("data"))) {
                Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), "游戏暂未创建QQ群", Toast.LENGTH_LONG).show();
            } else {
                if (jsonObject.getInt("code") == 1) {
                    String data = jsonObject.getString("data");
                    Intent intent = new Intent();
                    intent.setData(Uri
                            .parse(
                                    "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + data));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        CSMasterJSUtils.getActivity(jsUtils).startActivity(intent);
                    } catch (Exception e) {
                        // 未安装手Q或安装的版本不支持
                        Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        Log.e("tag", "请求中断");
    }
}
