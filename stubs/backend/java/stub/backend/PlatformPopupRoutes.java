/*
 * Stand-in for the vendor's servers: the platform SDK's other paths of the backend stand-in (see
 * Backend; the accounts are PlatformRoutes'). On the platform's API hosts: the SDK config, device id,
 * update gate, emulator limits, enter-game and role reports, and what the login chain, float ball and
 * quit dialog show (pop rules, notices, marquees, activities, menu, ball image, coupon, quit popup), each
 * game's as a test sets it (by default nothing is shown; with -Dbackend.popups=text or image, which the
 * start command passes from BACKEND_POPUPS, every game starts with the whole after-login chain on). On assets-pt.gamesdk.example the H5 cash desk
 * for the master's order named in extra_info (unpaid unless a test marks it paid; a paid order's page
 * goes on to last_server.php, which the pay dialog takes as success); on h5-sdk.example the float
 * centre page of the user its access token names.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlatformPopupRoutes {

    private static final List<String> PAY_HOSTS = Arrays.asList("assets-pt.gamesdk.example");
    private static final List<String> CENTRE_HOSTS = Arrays.asList("h5-sdk.example", "h5-sdk-test.example");
    private static final List<String> STAGES = Arrays.asList("before_login", "user_login", "role_login");
    private static final List<String> RULES = Arrays.asList("launchNotice", "bindPhone", "realname", "couponPop");

    /** game id → its settings (absent keys take their defaults) */
    private static final Map<String, JSONObject> games = new ConcurrentHashMap<>();
    /** user name + ":" + coupon id of the coupons taken */
    private static final Set<String> drawn = ConcurrentHashMap.newKeySet();
    private static final List<JSONObject> enters = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> roleReports = new CopyOnWriteArrayList<>();

    private PlatformPopupRoutes() {
    }

    /** Forgets the game settings, taken coupons and reports (PlatformRoutes.reset calls it). */
    static void clear() {
        games.clear();
        drawn.clear();
        enters.clear();
        roleReports.clear();
    }

    /**
     * Sets a value of the game's /custom_api/sdkConfig answer (null leaves the key out). Defaults:
     * quick_mobile_close "0", login_verify "0", register_agreement_url and privacy_agreement_url (the
     * game's pages), is_open_float_menu, is_show_bind_mobile_notice, cs_hardware_accelerated true,
     * sdk_red_bag_open, sdk_pay_report_open, sdk_zhaoshang_alipay_open false; no h5_pay_url.
     */
    public static void sdkConfig(String gid, String key, Object value) {
        JSONObject config = game(gid).getJSONObject("config");
        if (config == null) {
            config = new JSONObject();
            game(gid).put("config", config);
        }
        config.put(key, value);
    }

    /**
     * Publishes a new version of the game for the update gate (/v2/sdk/match): an app below versionCode
     * is asked to update at stage (before_login, user_login or role_login); force: the dialog cannot be
     * left; browser: the package opens in the browser. Returns the package URL (served on pt-upload.example).
     */
    public static String publishRelease(String gid, int versionCode, boolean force, boolean browser, String stage, String popupImageUrl) {
        if (!STAGES.contains(stage)) {
            throw new IllegalArgumentException(stage);
        }
        String url = MasterRoutes.upload(gid, versionCode);
        game(gid).put("release", PlatformRoutes.map("version_code", versionCode, "is_force", force ? 1 : 0,
                "is_browser", browser ? 1 : 0, "package_url", url, "popup_image_url", popupImageUrl == null ? "" : popupImageUrl,
                "stage", stage));
        return url;
    }

    /**
     * A rule of the after-login chain (/v2/sdk/dialogPopRule): launchNotice or bindPhone (value: show
     * times, -1 unlimited), realname (value: 1 cannot be closed), couponPop (value unused). All off by default.
     */
    public static void popRule(String gid, String rule, boolean on, int value) {
        if (!RULES.contains(rule)) {
            throw new IllegalArgumentException(rule);
        }
        game(gid).put("rule:" + rule, PlatformRoutes.map("on", on, "value", value));
    }

    /**
     * The launch notice of the game at position 1 (before login) or 2 (after login): an image
     * (picLink) or a text (message); buttonLink: the page its button opens ("" none); closes itself after
     * autoCloseSecond. None by default.
     */
    public static void notice(String gid, int position, boolean image, String message, String picLink, String buttonLink, int autoCloseSecond) {
        game(gid).put("notice:" + position, noticeOf(image, message, picLink, buttonLink, autoCloseSecond));
    }

    private static JSONObject noticeOf(boolean image, String message, String picLink, String buttonLink, int autoCloseSecond) {
        return PlatformRoutes.map("noticeType", image ? 1 : 0, "message", message,
                "buttonAction", buttonLink.isEmpty() ? "close" : "link", "buttonLink", buttonLink,
                "autoCloseSecond", String.valueOf(autoCloseSecond), "noticePicLink", picLink);
    }

    /** The marquee at position loginBox (login dialogs) or loginHint (after login); fontColor "red" or "". None by default. */
    public static void marquee(String gid, String position, String message, String fontColor, String link) {
        JSONObject game = game(gid);
        synchronized (game) {
            game.put("marquees", game.getIntValue("marquees") + 1);
            game.put("marquee:" + position, PlatformRoutes.map("id", String.valueOf(game.getIntValue("marquees")),
                    "message", message, "fontColor", fontColor, "link", link));
        }
    }

    /** Adds (or replaces) an activity of the game: pushType "1", "2" or "3", pushNum the times "3" shows its tip. */
    public static void activity(String gid, int id, String pushType, int pushNum) {
        JSONObject game = game(gid);
        synchronized (game) {
            JSONObject activities = game.getJSONObject("activities");
            if (activities == null) {
                activities = new JSONObject(true);
                game.put("activities", activities);
            }
            activities.put(String.valueOf(id), PlatformRoutes.map("id", id, "title", "活动" + id, "pushType", pushType,
                    "pushNum", String.valueOf(pushNum)));
        }
    }

    /** The float ball's image of the game ("" the SDK's own). */
    public static void floatImage(String gid, String url) {
        game(gid).put("floating_image", url);
    }

    /** The coupon the game offers each user once (/v1/dudection/get_undrawdown_max_money until taken). */
    public static void coupon(String gid, String id, String money, String name) {
        game(gid).put("coupon", PlatformRoutes.map("id", id, "money", money, "name", name));
    }

    /** Whether the user has taken the coupon (/v1/dudection/drawdown). */
    public static boolean couponDrawn(String name, String id) {
        return drawn.contains(name + ":" + id);
    }

    /** The quit dialog's image, the page it opens and how (webViewShow, popWindow, directDownload). None by default. */
    public static void quitPopup(String gid, String image, String url, String operateMode) {
        game(gid).put("quit", PlatformRoutes.map("image", image, "url", url, "operateMode", operateMode));
    }

    /** Whether an emulator may not log in / register in the game (/v2/sdk/getGame). Both allowed by default. */
    public static void emulatorLimits(String gid, boolean login, boolean register) {
        game(gid).fluentPut("emulatorLogin", login).put("emulatorRegister", register);
    }

    /** Anti-addiction on or off for the game (/nppa/config); off by default. */
    public static void antiAddiction(String gid, boolean open) {
        game(gid).put("antiAddiction", open);
    }

    /** Marks the master's order paid (its pay page then goes on to last_server.php); false if there is none. */
    public static boolean markPaid(String orderId) {
        JSONObject order = MasterRoutes.order(orderId);
        if (order == null) {
            return false;
        }
        order.put("paid", true);
        return true;
    }

    /** Each /report/enter_game taken on the platform hosts: its parameters, user_id and host. */
    public static List<JSONObject> enters() {
        return enters;
    }

    /** Each /report/role taken on the platform hosts: its parameters, user_id and host. */
    public static List<JSONObject> roleReports() {
        return roleReports;
    }

    static JSONObject game(String gid) {
        return games.computeIfAbsent(gid, PlatformPopupRoutes::defaults);
    }

    /**
     * A game's settings before any test sets one: none, unless the system property backend.popups is
     * "text" or "image" (for a person driving the start command): then every rule of the chain is on
     * (launch notice and bind-phone prompt each login, real name that can be put off), the launch
     * notice after login is a text or a 9:16 image, and a marquee and a coupon are offered.
     */
    private static JSONObject defaults(String gid) {
        JSONObject game = new JSONObject();
        String popups = System.getProperty("backend.popups", "");
        if (popups.equals("text") || popups.equals("image")) {
            for (String rule : RULES) {
                game.put("rule:" + rule, PlatformRoutes.map("on", true, "value", "realname".equals(rule) ? 0 : -1));
            }
            game.put("notice:2", noticeOf(popups.equals("image"), "今晚 23:00 停服维护一小时，请提前下线。",
                    "https://cdn-game.example/img/540x960/3366cc.png", "", 30));
            game.put("marquees", 1);
            game.put("marquee:loginHint", PlatformRoutes.map("id", "1", "message", "新区今日 10:00 开放，快来抢先体验！", "fontColor", "", "link", ""));
            game.put("coupon", PlatformRoutes.map("id", "welcome", "money", "10", "name", "新人礼券"));
        }
        return game;
    }

    public static void register() {
        List<String> hosts = PlatformRoutes.HOSTS;
        PlatformRoutes.serve(hosts, "/custom_api/sdkConfig", call -> {
            String gid = PlatformRoutes.gid(call);
            if (!"sdkConfig".equals(call.param("postfix"))) {
                return PlatformRoutes.fail(0, "未配置");
            }
            return known(gid) ? PlatformRoutes.ok("ok", config(gid)) : PlatformRoutes.fail(0, "游戏不存在");
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/make_device_unique_id", call -> {
            String id = call.param("prefix") + UUID.randomUUID().toString().replace("-", "");
            JSONObject body = PlatformRoutes.map("code", 1, "msg", "ok", "unique_id", id);
            body.put("data", PlatformRoutes.map("unique_id", id));
            return Backend.Reply.json(body);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/match", PlatformPopupRoutes::match);
        PlatformRoutes.serve(hosts, "/v2/sdk/getGame", call -> {
            String gid = PlatformRoutes.gid(call);
            if (!known(gid)) {
                return PlatformRoutes.fail(0, "游戏不存在");
            }
            JSONObject game = game(gid);
            return PlatformRoutes.ok("ok", PlatformRoutes.map("game_id", gid,
                    "emulator_login_limit", game.getBooleanValue("emulatorLogin") ? "1" : "0",
                    "emulator_register_limit", game.getBooleanValue("emulatorRegister") ? "1" : "0",
                    "reg_captcha_type", PlatformRoutes.captchaType()));
        });
        PlatformRoutes.serve(hosts, "/report/enter_game", call -> {
            JSONObject user = PlatformRoutes.user(call);
            if (user == null) {
                return PlatformRoutes.tokenInvalid();
            }
            if (PlatformRoutes.gid(call).isEmpty() || call.param("server_id").isEmpty()) {
                return PlatformRoutes.fail(0, "参数错误");
            }
            enters.add(record(call, user));
            return PlatformRoutes.ok("ok", null);
        });
        PlatformRoutes.serve(hosts, "/report/role", call -> {
            String csrf = call.header("CSRFAUTH");
            if (csrf == null || !csrf.matches("[0-9a-f]{32}")) {
                return PlatformRoutes.fail(0, "CSRF 校验失败");
            }
            JSONObject user = PlatformRoutes.user(call);
            if (user == null) {
                return PlatformRoutes.tokenInvalid();
            }
            // the CSRF header goes with the session cookie of the same user's login
            if (!user.getString("username").equals(PlatformRoutes.sessionUser(call))) {
                return PlatformRoutes.fail(0, "CSRF 校验失败");
            }
            if (call.param("action").isEmpty() || call.param("role_id").isEmpty()) {
                return PlatformRoutes.fail(0, "参数错误");
            }
            roleReports.add(record(call, user));
            return PlatformRoutes.ok("ok", null);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/dialogPopRule", call -> {
            JSONObject game = game(PlatformRoutes.gid(call));
            JSONObject data = new JSONObject(true);
            for (String rule : RULES) {
                JSONObject set = game.getJSONObject("rule:" + rule);
                boolean on = set != null && set.getBooleanValue("on");
                int value = set == null ? ("realname".equals(rule) ? 0 : -1) : set.getIntValue("value");
                JSONObject item = PlatformRoutes.map("is_on", on ? "1" : "0");
                if ("realname".equals(rule)) {
                    item.put("is_force_open", value);
                } else if (!"couponPop".equals(rule)) {
                    item.put("show_times", value);
                }
                data.put(rule, item);
            }
            return PlatformRoutes.ok("ok", data);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/notice", call -> {
            JSONObject notice = game(PlatformRoutes.gid(call)).getJSONObject("notice:" + call.param("position"));
            return PlatformRoutes.ok("ok", "launch".equals(call.param("type")) ? notice : null);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/loginMarquee", call -> {
            JSONObject marquee = game(PlatformRoutes.gid(call)).getJSONObject("marquee:" + call.param("show_position"));
            return PlatformRoutes.ok("ok", marquee == null ? new JSONObject() : marquee);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/activity", call -> {
            if (PlatformRoutes.user(call) == null) {
                return PlatformRoutes.tokenInvalid();
            }
            return PlatformRoutes.ok("ok", PlatformRoutes.map("list", activities(PlatformRoutes.gid(call))));
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/menu", call -> {
            JSONObject user = PlatformRoutes.user(call);
            if (user == null) {
                return PlatformRoutes.tokenInvalid();
            }
            boolean account = PlatformRoutes.string(user, "cellphone").isEmpty() || PlatformRoutes.string(user, "id_card").isEmpty();
            return PlatformRoutes.ok("ok", new JSONArray()
                    .fluentAdd(PlatformRoutes.map("name", "账号", "showRedPoint", account ? "1" : "0"))
                    .fluentAdd(PlatformRoutes.map("name", "活动", "showRedPoint", activities(PlatformRoutes.gid(call)).isEmpty() ? "0" : "1"))
                    .fluentAdd(PlatformRoutes.map("name", "客服", "showRedPoint", "0")));
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/skinCustom", call -> {
            if (PlatformRoutes.user(call) == null) {
                return PlatformRoutes.tokenInvalid();
            }
            String image = game(PlatformRoutes.gid(call)).getString("floating_image");
            return PlatformRoutes.ok("ok", PlatformRoutes.map("floating_image", image == null ? "" : image));
        });
        PlatformRoutes.serve(hosts, "/v1/dudection/get_undrawdown_max_money", call -> {
            JSONObject user = PlatformRoutes.user(call);
            if (user == null) {
                return PlatformRoutes.tokenInvalid();
            }
            JSONObject coupon = game(PlatformRoutes.gid(call)).getJSONObject("coupon");
            boolean open = coupon != null && !couponDrawn(user.getString("username"), coupon.getString("id"));
            return PlatformRoutes.ok("ok", open ? coupon : new JSONObject());
        });
        PlatformRoutes.serve(hosts, "/v1/dudection/drawdown", call -> {
            JSONObject user = PlatformRoutes.user(call);
            if (user == null) {
                return PlatformRoutes.tokenInvalid();
            }
            JSONObject coupon = game(PlatformRoutes.gid(call)).getJSONObject("coupon");
            if (coupon == null || !coupon.getString("id").equals(call.param("id"))) {
                return PlatformRoutes.fail(0, "优惠券不存在");
            }
            if (!drawn.add(user.getString("username") + ":" + coupon.getString("id"))) {
                return PlatformRoutes.fail(0, "优惠券已领取");
            }
            return PlatformRoutes.ok("领取成功", null);
        });
        PlatformRoutes.serve(hosts, "/v2/sdk/logoutPop", call -> {
            JSONObject quit = game(PlatformRoutes.gid(call)).getJSONObject("quit");
            return PlatformRoutes.ok("ok", quit != null ? quit : PlatformRoutes.map("image", "", "url", "", "operateMode", ""));
        });
        PlatformRoutes.serve(PAY_HOSTS, "/pay/pay_v3.html", PlatformPopupRoutes::payPage);
        PlatformRoutes.serve(PAY_HOSTS, "/pay/last_server.php", call -> {
            JSONObject order = MasterRoutes.order(call.param("order_id"));
            return order == null ? page(404, "支付结果", "<p>订单不存在</p>")
                    : page(200, "支付结果", "<p>订单 " + esc(call.param("order_id")) + (order.getBooleanValue("paid") ? " 已支付" : " 未支付") + "</p>");
        });
        PlatformRoutes.serve(CENTRE_HOSTS, "/sdkindex", PlatformPopupRoutes::centre);
        startRelease(System.getProperty("backend.release", ""));
    }

    /**
     * The release the start command publishes (-Dbackend.release, from BACKEND_RELEASE) for game 1001
     * before login: "force" or "optional", with ",broken" its package taken off the upload host, so
     * the download fails. None when empty.
     */
    private static void startRelease(String release) {
        List<String> words = Arrays.asList(release.split(","));
        if (words.contains("force") || words.contains("optional")) {
            String url = publishRelease("1001", 100, words.contains("force"), false, "before_login", "");
            if (words.contains("broken")) {
                MasterRoutes.withdraw(url);
            }
        }
    }

    /** /v2/sdk/match: the release's update at its stage for an older app; before login, which later stages to ask at. */
    private static Backend.Reply match(Backend.Call call) {
        String stage = call.param("call_stage");
        if (!STAGES.contains(stage)) {
            return PlatformRoutes.fail(0, "参数错误");
        }
        JSONObject release = game(PlatformRoutes.gid(call)).getJSONObject("release");
        JSONObject data = PlatformRoutes.map("need_force", 0, "need_check_user_login", 0, "need_check_role_login", 0);
        if (release == null) {
            return PlatformRoutes.ok("ok", data);
        }
        data.put("need_check_user_login", "user_login".equals(release.getString("stage")) ? 1 : 0);
        data.put("need_check_role_login", "role_login".equals(release.getString("stage")) ? 1 : 0);
        int version;
        try {
            version = Integer.parseInt(call.param("app_version_code"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (stage.equals(release.getString("stage")) && version < release.getIntValue("version_code")) {
            data.put("need_force", 1);
            for (String key : Arrays.asList("is_force", "is_browser", "package_url", "popup_image_url")) {
                data.put(key, release.get(key));
            }
        }
        return PlatformRoutes.ok("ok", data);
    }

    /**
     * The H5 cash desk for the order in extra_info (encoded once more than the query): the order of
     * the user_id and amount the page is opened with. It hands the order id to the pay dialog
     * (CSImpl.setOrderId); a paid order goes on to last_server.php, an unpaid one stays with a
     * reload link and a close button (CSImpl.closeWindow).
     */
    private static Backend.Reply payPage(Backend.Call call) throws Exception {
        String orderId = URLDecoder.decode(call.param("extra_info"), "UTF-8");
        if (call.param("user_id").isEmpty() || call.param("amount").isEmpty() || call.param("gid").isEmpty() || orderId.isEmpty()) {
            return page(400, "收银台", "<p>参数错误</p>");
        }
        JSONObject order = MasterRoutes.order(orderId);
        if (order == null) {
            return page(404, "收银台", "<p>订单不存在</p>");
        }
        if (!call.param("user_id").equals(order.getString("user_id")) || !sameAmount(order.getString("amount"), call.param("amount"))) {
            return page(400, "收银台", "<p>订单信息不符</p>");
        }
        String id = esc(orderId);
        String setOrder = "<script>if(window.CSImpl){CSImpl.setOrderId('" + id + "')}</script>";
        if (order.getBooleanValue("paid")) {
            String next = "https://" + PAY_HOSTS.get(0) + "/pay/last_server.php?order_id=" + URLEncoder.encode(orderId, "UTF-8");
            return page(200, "收银台", setOrder + "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">"
                    + "<p>订单 " + id + " 已支付</p><a id=\"next\" href=\"" + next + "\">返回游戏</a>");
        }
        StringBuilder self = new StringBuilder("https://" + PAY_HOSTS.get(0) + "/pay/pay_v3.html?");
        for (Map.Entry<String, String> e : call.params().entrySet()) {
            self.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        return page(200, "收银台", setOrder
                + "<p>订单 " + id + "</p><p>账号 " + esc(call.param("username")) + "</p><p>角色 " + esc(call.param("role"))
                + "</p><p>金额 ¥" + esc(call.param("amount")) + "</p><p id=\"status\">未支付</p>"
                + "<a id=\"reload\" href=\"" + esc(self.toString()) + "\">我已支付，刷新</a> "
                + "<button onclick=\"if(window.CSImpl){CSImpl.closeWindow()}\">关闭</button>");
    }

    /** The float centre (user centre) page of the user the query's access_token names. */
    private static Backend.Reply centre(Backend.Call call) {
        JSONObject user = PlatformRoutes.user(call);
        if (user == null || !call.param("username").isEmpty() && !call.param("username").equals(user.getString("username"))) {
            return page(200, "用户中心", "<p>登录已失效，请重新登录</p>"
                    + "<button onclick=\"CSFloatWebviewJSImpl.closeFloatView()\">关闭</button>");
        }
        String phone = PlatformRoutes.string(user, "cellphone");
        String js = "CSFloatWebviewJSImpl.";
        return page(200, "用户中心", "<p>账号 " + esc(user.getString("username")) + "</p>"
                + "<p>手机 " + (phone.isEmpty() ? "未绑定" : PlatformRoutes.masked(phone)) + "</p>"
                + "<p>实名 " + (PlatformRoutes.string(user, "id_card").isEmpty() ? "未认证" : "已认证") + "</p>"
                + "<p>活动 " + activities(PlatformRoutes.gid(call)).size() + " 个</p>"
                + "<button onclick=\"" + js + "openAccountSecurity()\">账号安全</button>"
                + "<button onclick=\"" + js + "openChangePassword()\">修改密码</button>"
                + (phone.isEmpty() ? "<button onclick=\"" + js + "openBindPhone()\">绑定手机</button>" : "")
                + "<button onclick=\"" + js + "closeFloatView()\">关闭</button>");
    }

    /** The game's sdkConfig answer: the defaults with what a test set over them. */
    private static JSONObject config(String gid) {
        String pages = "https://pt-upload.example/pt_public/pages/" + gid + "/";
        JSONObject data = PlatformRoutes.map("quick_mobile_close", "0", "login_verify", "0",
                "register_agreement_url", pages + "yhxy.html", "privacy_agreement_url", pages + "ysxy.html",
                "is_open_float_menu", true, "is_show_bind_mobile_notice", true, "cs_hardware_accelerated", true,
                "sdk_red_bag_open", false, "sdk_pay_report_open", false, "sdk_zhaoshang_alipay_open", false);
        JSONObject set = game(gid).getJSONObject("config");
        if (set != null) {
            for (Map.Entry<String, Object> e : set.entrySet()) {
                if (e.getValue() == null) {
                    data.remove(e.getKey());
                } else {
                    data.put(e.getKey(), e.getValue());
                }
            }
        }
        return data;
    }

    private static JSONArray activities(String gid) {
        JSONObject activities = game(gid).getJSONObject("activities");
        return activities == null ? new JSONArray() : new JSONArray(new java.util.ArrayList<Object>(activities.values()));
    }

    /** A game id the server knows: any positive number. */
    private static boolean known(String gid) {
        return gid.matches("[1-9]\\d*");
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return a != null && Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return b.equals(a);
        }
    }

    private static JSONObject record(Backend.Call call, JSONObject user) {
        JSONObject record = new JSONObject(new HashMap<String, Object>(call.params()));
        record.put("user_id", user.get("user_id"));
        record.put("host", call.host);
        return record;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Backend.Reply page(int status, String title, String body) {
        return new Backend.Reply(status, "text/html; charset=utf-8",
                ("<html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>" + title
                        + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
