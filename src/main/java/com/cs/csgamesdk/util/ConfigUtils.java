/*
 * Builds the ShanYan one-key login page configuration in two shapes: a screen-width-sized dialog
 * and a screen-height-sized landscape dialog. Both inflate an alternate-login row and a logo
 * header from layouts found by name. They route taps on these to the given OneKeyLoginCallBack,
 * load drawables by name, and convert the pixel size of the dialog to dp for the library. Only the
 * portrait variant adds a loading view. Every resource is found through getIdentifier in the
 * context's package, which yields 0 for a name that does not exist.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ConfigUtils {

    /**
     * privacy and protocal are the links for the two agreements, which are labelled with
     * sdkplatform as a prefix; check is the starting state of the privacy checkbox; closeRegist
     * hides the register entry, and showWechat shows the WeChat entry.
     */
    public static ShanYanUIConfig getDialogUiConfig(final Context context, String sdkplatform,String privacy,String protocal,
        boolean check, boolean closeRegist,boolean showWechat,
        OneKeyLoginCallBack callBack ) {
        ShanYanUIConfig uiConfig;
        LinearLayout.LayoutParams layoutParamsOther;
        //自定义加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // It is inflated without a parent, so its layout params are set by hand; it starts hidden.
        RelativeLayout view_dialog = (RelativeLayout) inflater.inflate(getLayoutId(context,"shanyan_demo_dialog_layout"),null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_dialog.setLayoutParams(loadingLayoutParams); // 设置布局大小属性
        view_dialog.setVisibility(View.GONE);

        //  dialog另一种登录方式布局
        LinearLayout layout = (LinearLayout) inflater.inflate(getLayoutId(context,"shanyan_demo_other_login_item"),null);
        layoutParamsOther = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels: 30 on each side and 180 from the top.
        layoutParamsOther.setMargins(ScreenUtil.dip2px(context, 30), ScreenUtil.dip2px(context, 180), ScreenUtil.dip2px(context, 30), 0);
        layout.setLayoutParams(layoutParamsOther);
        // Clicks are wired before the view is handed to the builder, which takes the row as a
        // relative custom view.
        otherLogin(context, layout,closeRegist,showWechat, callBack);

        //窗口logo
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(getLayoutId(context,"cs_include_logo"), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10));
        linearLayout.setLayoutParams(layoutParams);
        logo(context, linearLayout,context, callBack);

        Drawable authBackground = context.getResources().getDrawable(getDrawableId(context, "cs_login_dialog_backgroud2"));
        Drawable logBtnImgPath = context.getResources().getDrawable( getDrawableId(context, "cs_btn_red"));
        Drawable uncheckedImgPath = context.getResources().getDrawable(getDrawableId(context, "cs_cb_unchecked"));
        Drawable checkedImgPath = context.getResources().getDrawable(getDrawableId(context,"cs_cb_checked"));

        float dp420 = context.getResources().getDimension(getDimenId(context, "dp_420"));  //类似dp
        float dp380 = context.getResources().getDimension(getDimenId(context, "dp_380"));  //类似dp
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int dialogWidth;
        // Size bands by screen width in pixels: 720 and up uses 85% of the dp_420 dimension, 480
        // and up uses 85% of dp_380, and narrower screens use 90% of the screen width. For
        // example, a 400 px screen gives a width of 360.
        if (screenWidth >= 720) {
            dialogWidth = (int) (dp420 * 0.85); // 宽度的85%
        } else if (screenWidth >= 480) {
            dialogWidth = (int) (dp380 * 0.85); // 宽度的85%
        } else {
            dialogWidth = screenWidth  * 9 / 10; // 屏幕宽度的90%
        }
        // Keeps a 310:267 width-to-height ratio; a width of 360 gives 360*267/310 = 310 after
        // integer division.
        int dialogHeight = dialogWidth * 267 / 310; // 根据宽度和比例计算高度
        // The library takes the dialog's size in dp: 1071 x 922 px at three pixels a dp give 357 x 307.
        float density = context.getResources().getDisplayMetrics().density;

        // Unlike the landscape builder, this one sets the inflated loading view.
        uiConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, (int) (dialogWidth / density), (int) (dialogHeight / density), 0, 0, false)
                .setAuthBGImgPath(authBackground)
                .setDialogDimAmount(0.6f)
                .setAuthNavHidden(true)
                .setLogoHidden(true)
                .setNumberColor(0xff000000)
                .setNumFieldOffsetY(73)
                .setNumberSize(19)
                .setNumberBold(true)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnOffsetY(128)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(267)//dp
                .setLogBtnHeight(37)//dp
                .setAppPrivacyOne(sdkplatform+"用户协议", protocal)
                .setAppPrivacyTwo( sdkplatform+"隐私协议", privacy)
                .setAppPrivacyColor(0xff999999, 0xffeb4f43)
                .setPrivacyOffsetBottomY( 15)
                .setPrivacyTextSize(9)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setcheckBoxOffsetXY(5, 5)
                .setCheckBoxMargin(0, 0, 0, 0)
                .setCheckBoxWH(25, 25)
                .setPrivacyOffsetX(12)
                .setCheckBoxHidden(false)
                .setPrivacyState(check)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(103)
                .setSloganTextSize( 10)
                .setLoadingView(view_dialog)
                .setRelativeCustomView(layout, false, 15, 15, 15, 5, null)
                .addCustomView(linearLayout, false, false, null)
                .build();

        return uiConfig;
    }

    /**
     * Takes the same parameters as getDialogUiConfig, but the dialog size follows the screen
     * height and no loading view is set.
     */
    public static   ShanYanUIConfig getLandscapeUi(final Context context, String sdkplatform,String privacy,String protocal,
        boolean check, boolean closeRegist,boolean showWechat,
        OneKeyLoginCallBack callBack) {
        ShanYanUIConfig uiConfig;
        LinearLayout.LayoutParams layoutParamsOther;

        //  dialog另一种登录方式布局
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout  layout = (LinearLayout) inflater.inflate(getLayoutId(context,"shanyan_demo_other_login_item"),null);
        layoutParamsOther = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherLogin(context, layout,closeRegist,showWechat,callBack);

        //窗口logo
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(getLayoutId(context,"cs_include_logo"), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10));
        linearLayout.setLayoutParams(layoutParams);
        logo(context, linearLayout,context,callBack);

        Drawable authBackground = context.getResources().getDrawable(getDrawableId(context, "cs_login_dialog_backgroud2"));
        Drawable logBtnImgPath = context.getResources().getDrawable(getDrawableId(context, "cs_btn_red"));
        Drawable uncheckedImgPath = context.getResources().getDrawable(getDrawableId(context, "cs_cb_unchecked"));
        Drawable checkedImgPath = context.getResources().getDrawable(getDrawableId(context,"cs_cb_checked"));

        // For example, a 1080 px height gives 1080*267/345 = 835, then a width of 835*324/267 =
        // 1013; at density 3 that becomes 337 x 278 dp.
        int dialogHeight = ScreenUtil.getScreenHeight(context) * 267 / 345; // 根据屏幕高度和比例计算高度
        int dialogWidth = dialogHeight *  324 / 267; // 根据高度和比例计算宽度
        // The library takes the dialog's size in dp, so the pixels are divided by the density.
        float density = context.getResources().getDisplayMetrics().density;

        uiConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, (int) (dialogWidth / density), (int) (dialogHeight / density), 0, 0, false)
                .setAuthBGImgPath(authBackground)
                .setDialogDimAmount(0.6f)
                .setAuthNavHidden(true)
                .setNumberColor(0xff000000)
                .setNumFieldOffsetY(73)
                .setNumberSize(19)
                .setNumberBold(true)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnOffsetY(128)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(267)//dp
                .setLogBtnHeight(37)//dp
                .setLogoHidden(true)
                .setAppPrivacyOne(sdkplatform+"用户协议", protocal)
                .setAppPrivacyTwo( sdkplatform+"隐私协议", privacy)
                .setAppPrivacyColor(0xff999999, 0xffeb4f43)
                .setPrivacyOffsetBottomY( 15)
                .setPrivacyOffsetX(2)
                .setPrivacyTextSize(9)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setcheckBoxOffsetXY(5, 5)
                .setCheckBoxMargin(0, 0, 0, 0)
                .setCheckBoxWH(25, 25)
                .setPrivacyOffsetX(12)
                .setCheckBoxHidden(false)
                .setPrivacyState(check)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(103)
                .setSloganTextSize( 10)
                .setRelativeCustomView(layout, false, 15, 15, 15, 5, null)
                .addCustomView(linearLayout, false, false, null)
                .build();

        return uiConfig;
    }

    /**
     * The WeChat and register entries are shown or hidden from the flags. Each of the four entries
     * first asks OneKeyLoginManager to close the authorization page, then calls its matching
     * callback method.
     */
    private static void otherLogin(Context context,LinearLayout linearLayout, boolean closeRegist,boolean showWechat,
        OneKeyLoginCallBack callBack) {
        LinearLayout ll_login_mobile_other = linearLayout.findViewById(getId(context, "ll_login_mobile_other"));
        LinearLayout ll_login_account = linearLayout.findViewById(getId(context, "ll_login_account"));
        LinearLayout ll_login_register = linearLayout.findViewById(getId(context, "ll_login_register"));
        LinearLayout ll_login_wechat = linearLayout.findViewById(getId(context, "ll_wechat_login"));
        if(showWechat) {
            ll_login_wechat.setVisibility(View.VISIBLE);
        }else {
            ll_login_wechat.setVisibility(View.GONE);
        }

        if(closeRegist) {
            ll_login_register.setVisibility(View.GONE);
        }else {
            ll_login_register.setVisibility(View.VISIBLE);
        }
        ll_login_mobile_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyLoginManager.getInstance().finishAuthActivity();
                callBack.onOtherClick();
            }
        });

        //普通登录
        ll_login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyLoginManager.getInstance().finishAuthActivity();
               callBack.onLoginClick();
            }
        });
        //注册
        ll_login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneKeyLoginManager.getInstance().finishAuthActivity();
              callBack.onRegistClick();
            }
        });
        ll_login_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneKeyLoginManager.getInstance().finishAuthActivity();
                callBack.onWechatClick();
            }
        });
    }
    /**
     * Wires only the iv_login_kefu image to onKefuClick; unlike the entries in otherLogin, this
     * tap leaves the authorization page open.
     */
    private static void logo(Context context,LinearLayout linearLayout ,Context mContext,OneKeyLoginCallBack callBack) {
        ImageView kefu = linearLayout.findViewById(getId(context, "iv_login_kefu"));
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onKefuClick();
            }
        });
    }

    /**
     * The four lookups differ only in resource type; each searches the context's package name.
     */
    public static int getId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }
    public static int getDimenId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }
}
