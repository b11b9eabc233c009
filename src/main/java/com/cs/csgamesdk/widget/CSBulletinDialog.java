/*
 * Shows an announcement from a JSON string, before or after login. The JSON is parsed in the
 * constructor. The overridden hooks then load the layout, find the views, choose between image
 * style and text style, fill in the text, start the confirm-button countdown and attach click
 * listeners. Every close path dismisses the dialog and then calls whichever close listeners are
 * set. The confirm button and the image can instead open buttonLink in the system browser, with
 * game and login parameters appended. Popup and click events are reported under the before_login
 * or after_login event ids, chosen by whether curPosi is 1.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.ButtonTimer;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.OnSingleClickListener;
import com.cs.imageloader.ImageLoader;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSBulletinDialog extends BaseDialog{
	
	private static final String TAG = CSBulletinDialog.class.getSimpleName();
	/**
	 * Kept as the raw string and parsed into seconds only in processLogic.
	 */
	private String autoCloseSecond;
	private String notiCont;
	private String buttonAction;
	private String buttonLink;

	private String noticePicLink = "";
	/**
	 * A value of 1 selects the before-login events and any other value the after-login ones; the
	 * constructor always overwrites the default.
	 */
	private int curPosi = 2;
	/**
	 * A value of 1 shows the image style; anything else shows the text style.
	 */
	private int noticeType = 0;
	/**
	 * When non-null, both close listeners are called after every dismissal.
	 */
	private LoginDialog.OnWindowCloseListener windowCloseListener;
	private LoginOfMobileDialog.OnWindowCloseListener mobileWindowCloseListener;

	private TextView tv_content;
	private LinearLayout rl_root;
	private RelativeLayout rl_style_of_image;
	private RelativeLayout rl_style_of_txt;
	private ImageView iv_close, iv_close2, iv_close3;
	private ImageView iv_launch;
	private Button bt_ok;

    /**
     * Created once, so repeated processLogic calls do not restart the countdown.
     */
    private ButtonTimer timer;
    
    
	/**
	 * Parses extras and stores the listener before any view is found.
	 */
	public CSBulletinDialog(Context context, String extras, int type, boolean matchParent, LoginDialog.OnWindowCloseListener listener) {
		super(context, matchParent, 0.9f);
		initData(extras, type, listener);
	}
	
	private void initData(String extras, int type, LoginDialog.OnWindowCloseListener listener){
		windowCloseListener = listener;
		setCancelable(false);//按返回键不退出
		curPosi = type;
		// For a missing key, optString gives an empty string. JSON that cannot be parsed is caught
		// instead, which leaves notiCont, buttonAction, buttonLink and autoCloseSecond null and
		// noticeType at 0, the text style.
		try {
			JSONObject object = new JSONObject(extras);
			noticeType = object.optInt("noticeType", 0); //1为图片型公告，其他值为文本公告
			notiCont =  object.optString("message");
			
			buttonAction = object.optString("buttonAction");
			buttonLink = object.optString("buttonLink");
			autoCloseSecond = object.optString("autoCloseSecond");
			// Only a non-empty link replaces the empty default, so an empty value skips the image
			// load later.
			if (object.has("noticePicLink") && (!TextUtils.isEmpty(object.optString("noticePicLink")))) {
				noticePicLink = object.optString("noticePicLink");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The show listener only writes a log line.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Log.e("TAG",curPosi == 2 ? "登录后公告展示了" : "登录前公告展示了");
			}
		});
	}
	
		
	/**
	 * 寻找控件.
	 */
	@Override
	protected void findViewById() {
		Log.e(TAG, "==========findViewById=============");
		
		tv_content = (TextView) findViewById("tv_content");
		bt_ok = (Button) findViewById("bt_ok");
		rl_root = (LinearLayout) findViewById("rl_root");
		rl_style_of_txt = (RelativeLayout) findViewById("rl_style_of_txt");
        rl_style_of_image = (RelativeLayout) findViewById("rl_style_of_image");
		iv_close = (ImageView) findViewById("iv_close");
		iv_close2 = (ImageView) findViewById("iv_close2");
		iv_close3 = (ImageView) findViewById("iv_close3");
		iv_launch = (ImageView) findViewById("iv_launch");

		// Only this close button reports a click event, sending buttonLink as popup_name; the
		// other two just dismiss and notify.
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> map = new HashMap<>();
				map.put("popup_name",buttonLink);
				map.put("announcement_id","");
				map.put("operate","关闭");
				if (curPosi == 1) {
					ReportCenterManager.getInstance().reportEvent(new EventItem(417,"before_login_ann_click",0,"","",true),map);
				} else {
					ReportCenterManager.getInstance().reportEvent(new EventItem(419,"after_login_ann_click",0,"","",true),map);
				}
				CSBulletinDialog.this.dismiss();
				if (windowCloseListener != null) {
					windowCloseListener.onWindowClose();
				}

				if (mobileWindowCloseListener != null) {
					mobileWindowCloseListener.onWindowClose();
				}

			}
		});

		// In image mode only one of iv_close2 and iv_close3 is visible, picked by screen
		// orientation.
		iv_close2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSBulletinDialog.this.dismiss();
				if (windowCloseListener != null) {
					windowCloseListener.onWindowClose();
				}

				if (mobileWindowCloseListener != null) {
					mobileWindowCloseListener.onWindowClose();
				}

			}
		});

		iv_close3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSBulletinDialog.this.dismiss();
				if (windowCloseListener != null) {
					windowCloseListener.onWindowClose();
				}

				if (mobileWindowCloseListener != null) {
					mobileWindowCloseListener.onWindowClose();
				}

			}
		});
		
		// In image style the root background is transparent, so only the picture shows.
		if(noticeType == 1) {
			rl_style_of_image.setVisibility(View.VISIBLE);
			rl_style_of_txt.setVisibility(View.GONE);
			rl_root.setBackgroundColor(Color.TRANSPARENT);
			// With an empty picture link, the image section stays visible but is neither resized
			// nor loaded.
			if (!TextUtils.isEmpty(noticePicLink)) {
				int width_dp = CommonUtil.getScreenWidth(CSGameSDK.mContext);
				int height_dp = CommonUtil.getScreenHeight(CSGameSDK.mContext);
				int screent_width_px = CommonUtil.getWidthMetrics(CSGameSDK.mContext);
				int screent_height_px = CommonUtil.getHeightMetrics(CSGameSDK.mContext);
				Log.e(TAG, "origint  screent_width_px:" + screent_width_px + ", screent_height_px："
						+ screent_height_px
						+ ", width_dp："+width_dp + ", height_dp："+ height_dp);

				ViewGroup.LayoutParams params = iv_launch.getLayoutParams();
				// Both branches give a 16:9 shape. In portrait, a height of 2340 gives 1708 by
				// 960; in landscape, a width of 2340 gives 1638 by 921.
				if (CommonUtil.getScreenDirection(CSGameSDK.mContext) == Configuration.ORIENTATION_PORTRAIT) {//竖屏的，根据高度得出宽度 Screen orientation is portrait.
					iv_close2.setVisibility(View.VISIBLE);
					iv_close3.setVisibility(View.GONE);
					params.height = (int) ((screent_height_px) * 0.73f);//公告是屏幕的0.73
					params.width = (int) ((screent_height_px) * 0.73f * 9F / 16F);

				} else {//横屏，横屏根据宽度得出高度 Screen orientation is landscape.
					iv_close2.setVisibility(View.GONE);
					iv_close3.setVisibility(View.VISIBLE);
					params.width = (int)((screent_width_px) * 0.7f);//公告是屏幕的0.7
					params.height = (int) ((screent_width_px) * 0.7f * 9F / 16F);
				}
				// The params object was changed in place, so requestLayout is what applies the new
				// size.
				iv_launch.requestLayout();
				Log.e(TAG, "origint  iv_launch width:" + params.width +" , iv_launch height:"+ params.height);
				ImageLoader.with(getContext()).load(noticePicLink).into(iv_launch);
			}
		} else {
			rl_style_of_image.setVisibility(View.GONE);
			rl_style_of_txt.setVisibility(View.VISIBLE);
		}

		// The popup event is reported from findViewById, so it fires when the views are bound, not
		// in the show listener.
		Map<String,Object> map = new HashMap<>();
		map.put("popup_name",buttonLink);
		map.put("announcement_id","");

		if (curPosi == 1) {
			ReportCenterManager.getInstance().reportEvent(new EventItem(416,"before_login_ann_popup",0,"",notiCont,true),map);
		} else {
			ReportCenterManager.getInstance().reportEvent(new EventItem(418,"after_login_ann_popup",0,"",notiCont,true),map);
		}
		

	}

	/**
	 * 处理具体逻辑
	 */
	@Override
	protected void processLogic() {
		
		// When autoCloseSecond is "3", ButtonTimer gets 3000 ms in total and a 1000 ms interval.
		// An empty or missing value keeps the default of 5 seconds.
		int countTime = 5;
		if(!TextUtils.isEmpty(autoCloseSecond)) {
			try {
				countTime = Integer.parseInt(autoCloseSecond);
			} catch (NumberFormatException e) {
				// 非数字（如 null）时按默认 5 秒
			}
		}
		// bt_ok comes from findViewById, so that hook has to run before this one.
		if(timer == null){
			
			timer = new ButtonTimer(countTime*1000, 1000L, bt_ok);
			timer.start();
		}

		// With an empty message, the layout's default text stays.
		if (!TextUtils.isEmpty(notiCont)) {
			tv_content.setText(notiCont);
		}
		
	}

	/**
	 * 设置监听器.
	 */
	@Override
	protected void setListener() {
		// Reports the click with the message as popup_name, then either opens the link or just
		// closes.
		bt_ok.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				Map<String,Object> map = new HashMap<>();
				map.put("popup_name",notiCont);
				map.put("announcement_id","");
				map.put("operate","知道了");

				if (curPosi == 1) {
					ReportCenterManager.getInstance().reportEvent(new EventItem(417, "before_login_ann_click", 1, "", notiCont, true), map);
				} else {
					ReportCenterManager.getInstance().reportEvent(new EventItem(419, "after_login_ann_click", 1, "", notiCont, true), map);
				}

				// The link path needs buttonAction to be exactly "link" and a non-empty link; any
				// other case only closes.
				if("link".equals(buttonAction) && !TextUtils.isEmpty(buttonLink)){

					//拼接游戏与登录参数后用系统浏览器打开
					if (!TextUtils.isEmpty(buttonLink)) {
						String token = CSAccessTokenManager.getToken(getContext()).toString();
						if (!buttonLink.contains("?")) {
							buttonLink += "?" + "gid" + "=" + CSGameSDK.mGameParams.getGameId() + "&" + "username" + "=" + CSGameSDK.userName + "&" + "access_token" + "=" + token;
						} else {
							buttonLink += "&" + "gid" + "=" + CSGameSDK.mGameParams.getGameId() + "&" + "username" + "=" + CSGameSDK.userName + "&" + "access_token" + "=" + token;
						}
					}

					// Dismisses first, then opens the browser, then notifies the listeners.
					dismiss();
					openSystemBrowser(getContext(), buttonLink);
					if (windowCloseListener != null) {
						windowCloseListener.onWindowClose();
					}

					if (mobileWindowCloseListener != null) {
						mobileWindowCloseListener.onWindowClose();
					}
				} else {
					dismiss();
					if (windowCloseListener != null) {
						windowCloseListener.onWindowClose();
					}

					if (mobileWindowCloseListener != null) {
						mobileWindowCloseListener.onWindowClose();
					}
				}
			}
		});

		// Does the same as the confirm button, but reports no click event.
		iv_launch.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				if("link".equals(buttonAction) && !TextUtils.isEmpty(buttonLink)){

					//拼接游戏与登录参数后用系统浏览器打开
					if (!TextUtils.isEmpty(buttonLink)) {
						String token = CSAccessTokenManager.getToken(getContext()).toString();
						if (!buttonLink.contains("?")) {
							buttonLink += "?" + "gid" + "=" + CSGameSDK.mGameParams.getGameId() + "&" + "username" + "=" + CSGameSDK.userName + "&" + "access_token" + "=" + token;
						} else {
							buttonLink += "&" + "gid" + "=" + CSGameSDK.mGameParams.getGameId() + "&" + "username" + "=" + CSGameSDK.userName + "&" + "access_token" + "=" + token;
						}
					}
					dismiss();
					openSystemBrowser(getContext(), buttonLink);
					if (windowCloseListener != null) {
						windowCloseListener.onWindowClose();
					}

					if (mobileWindowCloseListener != null) {
						mobileWindowCloseListener.onWindowClose();
					}
				} else {
					dismiss();
					if (windowCloseListener != null) {
						windowCloseListener.onWindowClose();
					}

					if (mobileWindowCloseListener != null) {
						mobileWindowCloseListener.onWindowClose();
					}
				}
			}
		});

	}
	
	/**
	 * startActivity throws ActivityNotFoundException when no app can view the URI, and nothing
	 * here catches it.
	 */
	private void openSystemBrowser(Context mContext, String url){  
        Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        mContext.startActivity(intent);
    }

	@Override
	protected void loadLayout() {
		// The layout is looked up by resource name.
		setContentView("cs_dialog_bulletin");
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
