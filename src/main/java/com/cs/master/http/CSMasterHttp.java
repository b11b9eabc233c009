/*
 * Holds the server addresses the SDK posts to, as static strings built from a few base URLs. These
 * are a V3 base, three fixed mirror bases, a separate base, a V2 base and a relay domain. Each
 * endpoint is its base plus a path, computed once when the class initializes. The bases choose
 * test or production hosts from isDebug at that moment, so setIsDebug affects only code that reads
 * isDebug later, not URLs already built. Fields without final can be reassigned at runtime, but
 * any URL derived from them keeps the value it was built with.
 */
package com.cs.master.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Url链接
 * 
 * 
 */
public class CSMasterHttp {

    /**
     * 调试模式
     */
    public static Boolean isDebug = false;

    /**
     * Returns the flag as it is now, which may differ from the value the URLs were built with.
     */
    public static Boolean getIsDebug() {
        return isDebug;
    }

    public static void setIsDebug(Boolean isDebug) {
        CSMasterHttp.isDebug = isDebug;
    }

    public static final int NEW_SUCCESS_CODE = 1;

    /**
     * V3.0环境信息：
     */
    public static String V3_BASE_URL = isDebug ? "https://api-v2-test.gamevendor.example/" : "https://api-v2.gamevendor.example/";

    /**
     * 备用环境信息
     */
    public static final String BASE_URL_4 = "https://s-api-v2.mirror-one.example/";
    /**
     * The mirror bases are fixed hosts with no debug variant.
     */
    public static final String BASE_URL_5 = "https://s-api-v2.mirror-two.example/";
    public static final String BASE_URL_6 = "https://s-api-v2.mirror-three.example/";
    /*切换域名*/
    public static final String[] NEW_BASE_ULRS = {V3_BASE_URL, BASE_URL_4, BASE_URL_5, BASE_URL_6};

    /**
     * V3:---------------------------用户信息---------------------------
     **/
    public static final String V3_URL_TEST_LOGIN = V3_BASE_URL + "user/login";

    /**
     * V2->V3合并:------------支付、登陆相关-----------
     **/
    /*支付、注册、登陆*/
    public static final String V3_URL_LOGIN_VERIFY = V3_BASE_URL + "user/combine_login";
    /**
     * CSMasterGotPayOrderTask posts to URL_PAY through getUrlPay, not to this address.
     */
    public static final String V3_URL_PAY_NEW = V3_BASE_URL + "pay/combine/order";

    /**
     * 秒果环境信息
     **/
    public static String MIAOGUO_BASE_URL = isDebug ? "https://ms-api-test.gamevendor.example/" : "https://ms-api.gamevendor.example/";


    /**
     * V3接口
     **/
    /**
     * 设备唯一ID
     **/
    public static String NEW_URL_DEVICEID = V3_BASE_URL + "v2/sdk/make_device_unique_id?prefix=csgame_";
    /**
     * 激活游戏
     **/
    public static String NEW_URL_ACTIVE_GAME = V3_BASE_URL + "report/device_active";
    /**
     * 进入游戏数据
     **/
    public static String NEW_URL_ENTER_DATA = V3_BASE_URL + "report/enter_game";
    /**
     * 游戏角色信息上报
     **/
    public static String NEW_URL_Report_Role = V3_BASE_URL + "report/role";
    /**
     * 游戏更新信息
     **/
    public static String NEW_URL_UPDATE_GAME = V3_BASE_URL + "custom_api/data_by_gid?game_id=%s&postfix=forceUpdate&apk_version_code=%d";
    /**
     * 上报日志
     **/
    public static String NEW_URL_COMMIT_LOG = V3_BASE_URL + "v2/sdk/bugs";
    /**
     * 获取客服信息
     **/
    public static String NEW_URL_KEFU = V3_BASE_URL + "kefu/getConfig";
    /**
     * 按游戏id获取自定义配置
     **/
    public static String NEW_URL_CUSTOM_API = V3_BASE_URL + "custom_api/data_by_gid";
    /**
     * sdk 配置
     **/
    public static String NEW_URL_CUSTOM_API_SDKCONFIG = V3_BASE_URL + "custom_api/sdkConfig";


    /**
     * V2环境信息
     **/
    public static String BASE_URL = isDebug ? "http://tester.gamevendor.example/" : "https://s-api.mirror-one.example/";

    public static String NEW_URL = "";
    public static Map<String, String> urlMap = new HashMap<String, String>();

    /**
     * 悬浮按钮初始化
     **/
    public static String FLOAT_URL = BASE_URL + "api/sdk.php?";
    /**
     * 悬浮导航栏获取
     **/
    public static String URL_FLOAT = BASE_URL + "h5/nav.php?";
    /**
     * 登陆测试
     **/
    public static final String URL_TEST_LOGIN = BASE_URL + "login.php?";
    /**
     * 登录/账号注册
     **/
    public static String URL_LOGIN_VERIFY = BASE_URL + "api/combine_sdk/login.php?";
    /**
     * Alternate login address on the V2 base, with the action chosen by query parameters.
     */
    public static String URL_LOGIN_VERIFY_NEW = BASE_URL + "api.php?m=channelBlend&c=index&a=login";

    /**
     * CSMasterGotUserTask reads URL_LOGIN_VERIFY directly rather than through this getter.
     */
    public static String getUrlLoginVerify() {
        return URL_LOGIN_VERIFY;
    }

    public static String getUrlLoginVerifyNew() {
        return URL_LOGIN_VERIFY_NEW;
    }

    /**
     * 支付
     **/
    public static final String URL_PAY = BASE_URL + "api/combine_sdk/pay.php?";
    /**
     * Alternate pay address on the V2 base, selected by query parameters.
     */
    public static final String URL_PAY_NEW = BASE_URL + "api.php?m=channelBlend&c=index&a=preOrder";

    /**
     * CSMasterGotPayOrderTask.pay uses this as its order-creation address.
     */
    public static String getUrlPay() {
        return URL_PAY;
    }

    public static String getUrlPayNew() {
        return URL_PAY_NEW;
    }

    /**
     * 广告支付
     **/
    public static final String URL_AD_PAY_NEW = BASE_URL + "api.php?m=RewardAd&c=Index&a=order";
    /**
     * Same operation as URL_AD_PAY_NEW, but on the V3 base.
     */
    public static final String URL_AD_PAY_NEW2 = V3_BASE_URL + "v2/rewardad/order";

    /**
     * 广告回调
     **/
    public static final String URL_AD_NOTIFY_NEW2 = V3_BASE_URL + "v2/rewardad/sdkNotify";
    /**
     * V2 form of the ad notify address; URL_AD_NOTIFY_NEW2 above is the V3 form.
     */
    public static final String URL_AD_NOTIFY_NEW = BASE_URL + "api.php?m=RewardAd&c=Index&a=sdkNotify";


    /**
     * 切换支付接口
     **/
    public static String URL_SWITCH_PAY = BASE_URL + "api/sdk.php?";
    /**
     * 官方支付接口
     **/
    public static String URL_OFFICIAL = BASE_URL + "pay.php?";
    /**
     * YSDK支付
     **/
    public static String URL_YSDK_PAY = BASE_URL + "api/combine_sdk/ysdk/pay.php?";
    /**
     * 中转域名
     **/
    public static String TRANSFER_DOMAIN_NAME = "https://api.relay-gateway.example";

    /**
     * Built from TRANSFER_DOMAIN_NAME at class load, so reassigning the domain later does not
     * change this URL.
     */
    public static String URL_SWITCH = TRANSFER_DOMAIN_NAME + "/api/gateway/android/cgi";

    /**
     * 激励广告上报
     **/
    public static String URL_AD_REWARDAD_REPORT = BASE_URL + "api.php?m=RewardAd&c=Index&a=report";
    /**
     * V3 counterpart of the rewarded-ad report address on the V2 base.
     */
    public static String URL_AD_REWARDAD_REPORT_V3 = V3_BASE_URL + "v2/rewardad/report";

    /**
     * 广告支付订单
     **/
    public static String URL_AD_PAY_ORDER = V3_BASE_URL + "api.php?m=Pay&c=Pay&a=order";
    /**
     * Unlike URL_AD_PAY_ORDER, which uses the V3 base, this address uses the V2 base.
     */
    public static String URL_AD_PAY_ORDER_TOBID = BASE_URL + "api.php?m=RewardAd&c=index&a=payOrder";


    /**
     * 设备唯一ID
     **/
    public static String URL_DEVICEID = BASE_URL + "api/get_unique_id.php?prefix=csgame_";
    /**
     * 激活游戏
     **/
    public static String URL_ACTIVE_GAME = BASE_URL + "api/tj.php?";
    /**
     * 进入游戏数据
     **/
    public static String URL_ENTER_DATA = BASE_URL + "api/tj.php?";
    /**
     * 游戏更新
     **/
    public static String URL_UPDATE_GAME = BASE_URL + "api/sdk.php?";
    /**
     * 游戏角色信息上报
     **/
    public static String URL_Report_Role = BASE_URL + "api.php?m=game&c=ReportRole&a=push";

    /**
     * 上报日志
     **/
    public static String URL_COMMIT_LOG = BASE_URL + "form/submit.php";

    /**
     * SDK配置
     **/
    public static final String KEY_PERMISSION_URL = BASE_URL + "api.php?m=Sdk&c=Customapi&a=getSdkCfg";


}
