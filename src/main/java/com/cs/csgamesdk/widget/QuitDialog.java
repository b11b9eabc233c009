/*
 * A quit-confirmation dialog for the game SDK that shows an optional promotional image, reports
 * exposure and click events, and passes the player's choice back through a callback. The
 * view-binding step must run before the listener and logic steps, because both use the view fields
 * it fills. Quitting marks the player offline, reports an exit event, dismisses the dialog and
 * signals success. Cancelling dismisses the dialog and signals failure. Tapping the image opens
 * its URL in the way chosen by the operate mode.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CSWebViewActivity;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.imageloader.ImageLoader;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;

import java.util.HashMap;

public class QuitDialog extends BaseDialog {
    private TextView tv_quit;
    private TextView tv_cancel;
    private ImageView iv_quit;
    /**
     * A quit leads to onSuccess(200, "") and a cancel to onFailure(); while this is null, both
     * buttons only dismiss the dialog.
     */
    private CSCallback<String> mCallback;
    private String mQuitImage;
    private String mQuitUrl;
    /**
     * "webViewShow" opens the URL in CSWebViewActivity and "popWindow" hands it to the system as
     * an ACTION_VIEW intent.
     */
    private String mQuitOperateMode;
    private Context mContext;

    public QuitDialog(Context context, String quit_image, String quit_url,String quit_operateMode) {
        super(context, 0.9f);
        this.mContext=context;
        this.mQuitImage = quit_image;
        this.mQuitUrl=quit_url;
        this.mQuitOperateMode=quit_operateMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "iv_close")) {
            dismiss();
        }
        else if (v.getId() == ResourceUtil.getId(getContext(), "tv_quit")) {
            //下线
            CSGameSDK.defaultSDK().gameOnline(getContext(),false);

            // Event 438 is sent with an empty page_id, and nothing else goes in the map.
            HashMap<String, Object> extMap = new HashMap<>();
            //退出游戏
            extMap.put("page_id", "");
            ReportCenterManager.getInstance().reportEvent(new EventItem(438, "exit_game", 0, "", "", true), extMap);

            // The dialog is dismissed before the callback runs, so the caller acts after closing
            // has begun.
            dismiss();
            if (mCallback != null) {
                mCallback.onSuccess(200, "");
            }
        }
        else if (v.getId() == ResourceUtil.getId(getContext(), "tv_cancel")) {
            dismiss();
            if (mCallback != null) {
                mCallback.onFailure();
            }
        }
        else if (v.getId() == ResourceUtil.getId(getContext(), "iv_quit")) {
            //退出广告图点击事件上报
            if(!TextUtils.isEmpty(mQuitUrl)) {//跳转地址不为空
                // The constant is compared first, so a null mode fails every branch without
                // throwing.
                if("webViewShow".equals(mQuitOperateMode)) {//跳转到二级页面
                    Intent intent = new Intent(getContext(), CSWebViewActivity.class);
                    intent.putExtra("url", mQuitUrl);
                    mContext.startActivity(intent);
                }
                else if("popWindow".equals(mQuitOperateMode)) {//弹框的方式
                    Uri uri = Uri.parse(mQuitUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    mContext.startActivity(intent);
                }
                else if("directDownload".equals(mQuitOperateMode)) {//直接下载

                }
                // This event is reported for any non-empty URL, even when the mode matches no
                // branch; an empty URL reports nothing.
                ReportCenterManager.getInstance().reportEvent(new EventItem(370, "exit_pic_click", 0, "", "", true), null);
            }
        }
    }

    @Override
    protected void findViewById() {
        // Views are looked up by resource name in the layout from loadLayout.
        iv_quit = (ImageView) findViewById("iv_quit");
        tv_quit = (TextView) findViewById("tv_quit");
        tv_cancel = (TextView) findViewById("tv_cancel");
    }

    @Override
    protected void processLogic() {
        // With no image URL, iv_quit keeps its layout content, but the exposure event below is
        // still reported.
        if (!TextUtils.isEmpty(mQuitImage)) {
            ImageLoader.with(getContext())
                    .load(mQuitImage)
                    .into(iv_quit);
        }
        //退出页曝光上报
        ReportCenterManager.getInstance().reportEvent(new EventItem(369, "exit_page", 0, "", "", true), null);
    }

    @Override
    protected void setListener() {
        tv_quit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_quit.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        // The layout must define iv_quit, tv_quit and tv_cancel, because findViewById and onClick
        // resolve those names.
        setContentView("cs_v3_dialog_quit");
    }

    public void setCallback(CSCallback<String> callback) {
        mCallback = callback;
    }
}
