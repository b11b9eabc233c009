/*
 * An Activity that requests the customer service info once in onCreate and writes it into a single
 * TextView. The request carries the game id and user name (each "" when unset), kefu_type from the
 * intent, and the device data. The callback either lists the entries under data or shows a message
 * in the same view.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSGameSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The customer service page: the game's service config (extra "type", "kefu" when absent) from the
 * service config path, one line per entry (its content), links and numbers tappable.
 */
public class CSServerActivity extends Activity {

    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "cs_activity_server"));
        mTvContent = (TextView) findViewById(ResourceUtil.getId(this, "tv_server_content"));
        findViewById(ResourceUtil.getId(this, "iv_server_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String type = getIntent().getStringExtra("type");
        Map<String, Object> params = new HashMap<>();
        // Uses "" instead of null when the SDK has no game params or user, so the map holds only
        // strings.
        params.put("game_id", CSGameSDK.mGameParams == null ? "" : CSGameSDK.mGameParams.getGameId());
        params.put("username", CSGameSDK.userName == null ? "" : CSGameSDK.userName);
        // A missing or empty "type" extra asks for the "kefu" set.
        params.put("kefu_type", TextUtils.isEmpty(type) ? "kefu" : type);
        params.putAll(DevicesUtil.getpublicData(this));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(this, Constant.KEFU_INFO, params, null, false,
                new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject data = json.optJSONObject("data");
                            // When the code is not NEW_SUCCESS_CODE or there is no data object,
                            // the server's msg is shown; the default text appears only when msg is
                            // absent.
                            if (json.optInt("code") != Constant.NEW_SUCCESS_CODE || data == null) {
                                mTvContent.setText(json.optString("msg", "暂无客服信息"));
                                return;
                            }
                            StringBuilder text = new StringBuilder();
                            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                JSONObject entry = data.optJSONObject(key);
                                // An entry may be an object, read for its "content", or a plain
                                // value read as text. For example,
                                // {"qq":{"content":"123"},"tel":"400"} gives the lines "qq：123"
                                // and "tel：400".
                                String value = entry != null ? entry.optString("content") : data.optString(key);
                                // Empty values are dropped, so no bare "key：" line appears.
                                if (!TextUtils.isEmpty(value)) {
                                    text.append(key).append("：").append(value).append('\n');
                                }
                            }
                            // trim removes the last newline; when every entry was empty, the
                            // default text is shown.
                            mTvContent.setText(text.length() > 0 ? text.toString().trim() : "暂无客服信息");
                        } catch (Exception e) {
                            // Malformed JSON shows the default text instead of crashing the page.
                            mTvContent.setText("暂无客服信息");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // onCancel replaces the content with the network-failure text.
                        mTvContent.setText("网络连接失败，请稍后再试");
                    }
                });
    }
}
