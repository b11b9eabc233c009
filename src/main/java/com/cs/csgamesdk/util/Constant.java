/*
 * Holds the SDK's fixed endpoint hosts, request paths, storage names and server result codes as
 * constants shared across the SDK. The newer hosts have no trailing slash and nearly every path
 * starts with one, so host plus path joins with a single slash, while the older hosts end with a
 * slash and pair with slash-less paths such as CSPAY. BASE_ULRS groups four of the older hosts,
 * and NEW_BASE_URLS groups NEW_DOMAIN_URL with BASE_URL_4 to BASE_URL_6, in that order.
 */
package com.cs.csgamesdk.util;

/**
 * All String and int fields here are constant expressions, so the compiler copies their values
 * into each caller; changing one means rebuilding the callers as well.
 */
public class Constant {
	/**
	 * The older hosts end with a slash, so a path joined to them must not begin with one.
	 */
	public static final String BASE_URL_0 = "https://wvw.gamesdk.example/";
	public static final String BASE_URL_1 = "https://wvw.gamesdk.example/";
	public static final String BASE_URL_2 = "https://wvw.gamesdk.example/";
	public static final String BASE_URL_3 = "https://wvw.gamesdk.example/";
	public static final String BASE_URL_OLD = "https://wvw.gamesdk.example/";
	/**
	 * Unlike the older hosts, these carry no trailing slash and suit the slash-prefixed paths
	 * below.
	 */
	public static final String BASE_URL_4 ="https://s-api-v2.sdk-a.example";
	public static final String BASE_URL_5 ="https://s-api-v2.sdk-b.example";
	public static final String BASE_URL_6 ="https://s-api-v2.sdk-c.example";
	/**
	 * Holds only BASE_URL_0 to BASE_URL_3; BASE_URL_OLD is not in it.
	 */
	public static final String[] BASE_ULRS = new String[]{BASE_URL_0, BASE_URL_1,
			BASE_URL_2, BASE_URL_3};

	/**
	 * Being a compile-time false, any if-branch guarded by this flag alone is compiled out.
	 */
	public static final boolean NEW_DOMAIN_DEBUG = false;
	/**
	 * Heads NEW_BASE_URLS; the test host on the next line is not part of that array.
	 */
	public static final String NEW_DOMAIN_URL = "https://api-v2.gamesdk.example";
	public static final String NEW_DOMAIN_TEST_URL = "https://api-v2-test.gamesdk.example";
	public static final String BASE_URL = "";
	/**
	 * Ends with '?', so query parameters are appended straight after it; with no leading slash it
	 * fits the slash-terminated older hosts.
	 */
	public static final String CSPAY = "pay_v3.php?";
	/**
	 * A format pattern: its single %s takes one String, for example through String.format, which
	 * becomes the first host label; the trailing '?' lets query parameters follow directly.
	 */
	public static final String CSPAY2 = "https://%s.gamesdk.example/pay/pay_v3.html?";
	/**
	 * 设备标识 GUID
	 */
	public static final String CSUNIQUEID = "CSUNIQUEID";
	/**
	 * 设备唯一标识文件
	 */
	public static final String CSUNIQUEIDFILE = ".csunique";

	public static final String LOGIN_COOKIE = "LOGIN_COOKIE";
	/**
	 * 登录数据
	 */
	public static final String LOGIN_FILE = "cslogin";
	/**
	 * 注册数据
	 */
	public static final String REGISTER_FILE = "csregister";
	/**
	 * 登录历史记录数据
	 */
	public static final String LOGIN_HISTORY_FILE = "csloginhistory";
	public static final int THREAD_NUMBER = 3;
	/**
	 * From here on the paths are relative and begin with '/', so they join the slash-less newer
	 * hosts with exactly one slash.
	 */
	public static final String BIND_PHONE = "/user/bind_mobile";
	/**
	 * This and the next value are package-qualified names, not URL paths.
	 */
	public static final String BIND_PHONE_RECEIVER = "com.cs.csgamesdk.bindphonereceiver";
	public static final String MODIFY_PASSWORD_RECEIVER = "com.cs.csgamesdk.modifypasswordreceiver";
	public static final String GET_NEW_ACCOUNT = "/user/fast_reg_username";
	public static final String USER_INFO = "/user/info";
	/**
	 * A single directory name with no slashes, not a full path.
	 */
	public static final String SAVE_DIR = "CSSDK2.0";
	//authentication
	public static final String REAL_AVLID_CHECK = "/nppa/check";
	/**
	 * These share the /nppa prefix with REAL_AVLID_CHECK above.
	 */
	public static final String ANTI_ADDICTION_CONFIG = "/nppa/config";
	public static final String ANTI_ADDICTION_PAY_LIMIT = "/nppa/payLimit";
	public static final String ANTI_ADDICTION_GAME_LIMIT = "/nppa/gameLimit";
	public static final String GAME_ONLINE = "/nppa/duration";

	/*****************************新接口***********************************/
	public static final String[] NEW_BASE_URLS = new String[]{NEW_DOMAIN_URL, BASE_URL_4,
			BASE_URL_5, BASE_URL_6};
	/**
	 * Plain int codes, so a reply code that arrives as text must be parsed before it can equal
	 * this or NEW_USER_TOKEN_INVALID_CODE.
	 */
	public static final int NEW_SUCCESS_CODE = 1;
	/**
	 * 登录认证过期的错误码
	 */
	public static final int NEW_USER_TOKEN_INVALID_CODE = 45555;
	/**
	 * 启动设备上报接口
	 */
	public static final String NEW_DEVICE_ACTIVE = "/report/device_active";
	/**
	 * Already carries a query string, so any further parameter must be joined with '&', not '?'.
	 */
	public static final String NEW_URL_DEVICEID = "/v2/sdk/make_device_unique_id?prefix=csgame_";
	/**
	 * 发送验证码接口
	 */
	public static final String NEW_SEND_CAPTCHA = "/v2/user/send_captcha";
	/**
	 * 检查用户是否存在
	 */
	public static final String NEW_CHECK_USERNAME = "/user/check_username";
	/**
	 * 验证码登陆
	 */
	public static final String NEW_CAPTCHA_LOGIN = "/user/captcha_login";
	/**
	 * 加密验证码登陆
	 */
	public static final String NEW_CAPTCHA_ENCRYPT_LOGIN = "/user/encrypt/captcha_login";
	/**
	 * 密码登陆
	 */
	public static final String NEW_ENCRYPT_LOGIN = "/user/encrypt_login";
	/**
	 * 注册接口
	 */
	public static final String NEW_ENCRYPT_REGIST = "/user/encrypt_register";
	/**
	 * 请求优惠券接口的领取码
	 */
	public static final String NEW_RECEIVE_COUPON_ID = "/v1/dudection/drawdown";
	/**
	 * 本机一键登录
	 */
	public static final String NEW_PHONE_ONE_KEY_LOGIN = "/user/local_mobile_login";
	/**
	 * token免密登陆
	 */
	public static final String NEW_TOKEN_LOGIN = "/user/token_login";
	/**
	 * 加密token免密登陆
	 */
	public static final String NEW_ENCRYPT_TOKEN_LOGIN = "/user/encrypt/token_login";
	/**
	 * 选区上报进入
	 */
	public static final String NEW_ENTER_DATA = "/report/enter_game";
	/**
	 * 上报角色信息
	 */
	public static final String NEW_REPORT_ROLE = "/report/role";
	/**
	 * 修改密码
	 */
	public static final String NEW_MODIFY_PASSWORD = "/user/modify_password";
	/**
	 * 忘记密码
	 */
	public static final String NEW_FORGET_PASSWORD = "/user/forget_password";
	/**
	 * 修改/绑定激活后的手机号
	 */
	public static final String NEW_CHANGE_PHONE = "/user/change_mobile";
	/**
	 * 获取用户密保问题
	 */
	public static final String NEW_SET_SECURITY_QUESTION = "/user/sec_question";
	/**
	 * 重置密保接口
	 */
	public static final String NEW_RESET_SECURITY_QUESTION = "/user/sec_question/reset";
	/**
	 * 获取用户可抵扣的最大金额
	 */
	public static final String NEW_COUPON_GET_MAX_AMOUNT = "/v1/dudection/get_undrawdown_max_money";
	/**
	 * 礼包列表
	 */
	public static final String GIFT_LIST = "/v2/sdk/gift/list";
	/**
	 * 领取礼包
	 */
	public static final String GET_GIFT = "/v2/sdk/gift/get";
	/**
	 * 获取渠道相关密钥
	 */
	public static final String SECRET = "/v2/sdk/secret";
	/**
	 * 活动列表
	 */
	public static final String SDK_ACTIVITY_LIST_URL = "/v2/sdk/activity";
	/**
	 * 模拟器限制接口
	 */
	public static final String EMULATOR_LIMIT = "/v2/sdk/getGame";
	/**
	 * 客服信息接口
	 */
	public static final String KEFU_INFO = "/kefu/getConfig";
	/**
	 * 获取悬浮自定义配置
	 */
	public static final String FLOAT_URL = "/v2/sdk/skinCustom";
	/**
	 * 获取登录公告
	 */
	public static final String NOTICE = "/v2/sdk/notice";
	/**
	 *获取游戏配置
	 */
	public static final String DATA_BY_GID = "/custom_api/sdkConfig";
	/**
	 *获取登录跑马灯
	 */
	public static final String LOGIN_MARQUEE = "/v2/sdk/loginMarquee";
	/**
	 *获取登出弹窗信息
	 */
	public static final String LOGOUT_POP = "/v2/sdk/logoutPop";
	/**
	 *获取匹配游戏
	 */
	public static final String URL_UPDATE_GAME = "/v2/sdk/match";
	/**
	 *获取菜单
	 */
	public static final String NEW_MENU = "/v2/sdk/menu";
	/**
	 *获取弹窗规则
	 */
	public static final String NEW_DIALOG_POP_RULE = "/v2/sdk/dialogPopRule";
	/**
	 *获取referer
	 */
	public static final String NEW_REFERER = "/v2/pay/referer";
	/**
	 *获取道具配置
	 */
	public static final String ITEM_CONFIG = "/v2/sdk/itemConfig";
	/**
	 *心跳接口
	 */
	public static final String SDK_HEARTBEAT_URL = "/user/healthz";
	/**
	 *红点已读
	 */
	public static final String RED_POINT_READ = "/v2/sdk/redPointRead";
}
