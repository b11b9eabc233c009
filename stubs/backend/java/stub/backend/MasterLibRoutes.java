/*
 * Stand-in for the vendor's servers: the master SDK's screen paths of the backend stand-in (see
 * Backend): permission and protocol config (and the platform's customer service contacts on the same
 * path, kefu_type "kefu"), test login, the relay gateway's
 * switch-login page and calls, the channel-pay switch and the official web-pay page. The platform's
 * accounts, their sessions and each game's settings are kept in memory; MasterRoutes, which routes
 * the paths both serve, asks this class for the platform's part and keeps the orders.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MasterLibRoutes {

    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** login token → user name */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** game id → its settings (absent keys take their defaults) */
    private static final Map<String, JSONObject> games = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(10000);

    private MasterLibRoutes() {
    }

    /** Forgets every user, session, game setting and count (orders go by user id, new with each user). */
    public static void reset() {
        users.clear();
        sessions.clear();
        games.clear();
        hits.clear();
    }

    /** A registered account; its user id. */
    public static String addUser(String name, String password) {
        JSONObject user = new JSONObject();
        user.put("user_id", String.valueOf(ids.incrementAndGet()));
        user.put("username", name);
        user.put("password", password);
        user.put("register_time", now());
        users.put(name, user);
        return user.getString("user_id");
    }

    /** A paid order of this account. */
    public static void pay(String name, String amount) {
        MasterRoutes.paidOrder(users.get(name), amount);
    }

    /** Whether the first launch prompts for permissions, and whether a later launch asks again. */
    public static void permissions(String gid, boolean prompt, boolean askAgain) {
        game(gid).fluentPut("prompt", prompt).put("askAgain", askAgain);
    }

    public static void protocolPopup(String gid, boolean open) {
        game(gid).put("protocolPopup", open);
    }

    public static void switchLogin(String gid, boolean open) {
        game(gid).put("switchLogin", open);
    }

    /** The game's official-pay switch: least paid amount, least account age (s), highest app version, least pay count. */
    public static void unionConfig(String gid, int thumb, long minAge, int maxVersion, int minPayTimes) {
        game(gid).put("union", new JSONObject().fluentPut("title", gid).fluentPut("url", "click")
                .fluentPut("thumb", String.valueOf(thumb)).fluentPut("ext1", String.valueOf(minAge))
                .fluentPut("ext2", String.valueOf(maxVersion)).fluentPut("ext3", String.valueOf(minPayTimes)));
    }

    public static void qqGroup(String gid, String group, String key) {
        game(gid).put("qq:" + group, key);
    }

    /** Requests taken on a path (relay calls count under their Api-Name). */
    public static int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    public static void register() {
        Backend.route("/custom_api/sdkConfig", call -> "SdkInitDataConfig".equals(call.param("postfix"))
                ? permissionConfig(call, "storage_permission", "askAgain", "1", "0") : Backend.Reply.status(404));
        Backend.route("/kefu/getConfig", call -> {
            count(call.path);
            String gid = call.param("game_id");
            JSONObject game = known(gid);
            if (game == null) {
                return fail("游戏不存在");
            }
            if ("kefu".equals(call.param("kefu_type"))) {
                return ok(new JSONObject(true).fluentPut("客服QQ", content("800000" + gid))
                        .fluentPut("客服电话", content("400-000-" + gid)).fluentPut("服务时间", content("09:00-22:00")));
            }
            String pages = "https://pt-upload.example/pt_public/pages/" + gid + "/";
            return ok(new JSONObject()
                    .fluentPut("protocolPop", content(game.getBooleanValue("protocolPopup") ? "1" : "0"))
                    .fluentPut("agreement", content(pages + "yhxy.html"))
                    .fluentPut("privacy_agreement", content(pages + "ysxy.html"))
                    .fluentPut("child_protect_agreement", content(pages + "etbhzc.html"))
                    .fluentPut("need_permission", content(game.getBooleanValue("prompt") ? "1" : "0")));
        });
        Backend.routePrefix("/pt_public/pages/", call -> page("协议", call.path));
        Backend.route("/user/login", call -> {
            count(call.path);
            JSONObject user = login(call);
            if (user == null) {
                return fail("用户名或密码错误");
            }
            return ok(new JSONObject().fluentPut("user_id", user.get("user_id")).fluentPut("username", user.get("username"))
                    .fluentPut("token", user.get("token")).fluentPut("timestamp", now()));
        });
        Backend.route("/api/gateway/android/cgi", MasterLibRoutes::relay);
        Backend.route("/assets/login.html", call -> call.param("gid").isEmpty() ? Backend.Reply.status(400)
                : page("切换账号", "<input id=u><input id=p type=password>"
                + "<button onclick=\"JSImpl.switchLoginCallBack(JSON.stringify({username:u.value,password:p.value}))\">登录</button>"
                + "<button onclick=\"JSImpl.switchRegisterCallBack(JSON.stringify({username:u.value,password:p.value}))\">注册</button>"));
        Backend.Route payPage = call -> call.param("username").isEmpty() || call.param("amount").isEmpty() || call.param("gid").isEmpty()
                ? Backend.Reply.status(400)
                : page("官方充值", "<p>账号 " + call.param("username") + "</p><p>金额 " + call.param("amount") + "</p>"
                + "<button onclick=\"JSImpl.closeWindow()\">关闭</button>");
        Backend.route("/pay.php", payPage);
        Backend.route("/assets/pay.html", payPage);
    }

    /** custom_api/data_by_gid, postfix android_permission_switch: whether the game's first launch prompts. */
    static Backend.Reply permissionSwitch(Backend.Call call) {
        return permissionConfig(call, "status", "prompt", "0", "1");
    }

    /** api/sdk.php, name union_config: the official-pay switch of the game named by map[title]. */
    static Backend.Reply unionConfig(Backend.Call call) {
        count(call.path);
        JSONObject game = games.get(call.param("map[title]"));
        JSONArray records = new JSONArray();
        if (game != null && game.containsKey("union")) {
            records.add(game.getJSONObject("union").fluentPut("timestamp", String.valueOf(now())));
        }
        return Backend.Reply.json(records);
    }

    /** The account of this name if {@code token} is a session of it (its login on the platform), else null. */
    static JSONObject session(String token, String name) {
        return name.equals(sessions.get(token)) ? users.get(name) : null;
    }

    static JSONObject account(String name) {
        return users.get(name);
    }

    /** The first account whose {@code field} is {@code value}, else null. */
    static JSONObject accountBy(String field, String value) {
        for (JSONObject user : users.values()) {
            if (!value.isEmpty() && value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    /** A new login session (token) of the account named {@code name}. */
    static String newSession(String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, name);
        return token;
    }

    /** The permission setting {@code key} of the call's game as field {@code field}: {@code on} or {@code off}. */
    private static Backend.Reply permissionConfig(Backend.Call call, String field, String key, String on, String off) {
        count(call.path);
        JSONObject game = known(call.param("game_id"));
        return game == null ? fail("游戏不存在") : ok(new JSONObject().fluentPut(field, game.getBooleanValue(key) ? on : off));
    }

    private static Backend.Reply relay(Backend.Call call) {
        String api = call.header("Api-Name") == null ? "" : call.header("Api-Name");
        String gid = call.param("gid");
        switch (api) {
            case "/h5/api/sdk.php":
                if (!"log_swi".equals(call.param("name"))) {
                    return Backend.Reply.status(404);
                }
                count(api);
                gid = call.param("map[title]");
                JSONObject game = known(gid);
                if (game == null) {
                    return fail("游戏不存在");
                }
                return ok(new JSONArray().fluentAdd(new JSONObject().fluentPut("title", gid)
                        .fluentPut("ext1", game.getBooleanValue("switchLogin") ? "click" : "")));
            case "/login.php":
                count(api);
                if ("register".equals(call.param("do"))) {
                    String name = call.param("username");
                    if (name.isEmpty() || call.param("password").isEmpty()) {
                        return fail("用户名或密码不能为空");
                    }
                    if (users.containsKey(name)) {
                        return fail("用户名已被注册");
                    }
                    String id = addUser(name, call.param("password"));
                    return ok(new JSONObject().fluentPut("user_id", id).fluentPut("username", name));
                }
                JSONObject user = login(call);
                JSONObject data = user == null ? new JSONObject().fluentPut("status", 1).fluentPut("msg", "用户名或密码错误")
                        : new JSONObject().fluentPut("status", 0).fluentPut("msg", "登录成功")
                        .fluentPut("user_id", user.get("user_id")).fluentPut("username", user.get("username"))
                        .fluentPut("token", user.get("token")).fluentPut("register_time", user.get("register_time"));
                return Backend.Reply.json(new JSONObject().fluentPut("code", 1).fluentPut("msg", "").fluentPut("data", data.toJSONString()));
            case "/api/qq_group.php":
                count(api);
                String key = known(gid) == null ? null : games.get(gid).getString("qq:" + call.param("qq_group"));
                return ok(key == null ? "" : key);
            default:
                return Backend.Reply.status(404);
        }
    }

    /** The account the call names with its right password, with a new session token; else null. */
    private static JSONObject login(Backend.Call call) {
        JSONObject user = users.get(call.param("username"));
        if (!"login".equals(call.param("do")) || user == null || !user.getString("password").equals(call.param("password"))) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("username"));
        return ((JSONObject) user.clone()).fluentPut("token", token);
    }

    private static JSONObject game(String gid) {
        return games.computeIfAbsent(gid, k -> new JSONObject().fluentPut("prompt", true).fluentPut("askAgain", false)
                .fluentPut("protocolPopup", true).fluentPut("switchLogin", true));
    }

    /** The settings of a game id the server knows (any positive number), else null. */
    private static JSONObject known(String gid) {
        return gid.matches("[1-9]\\d*") ? game(gid) : null;
    }

    private static JSONObject content(String value) {
        return new JSONObject().fluentPut("content", value);
    }

    private static Backend.Reply ok(Object data) {
        return Backend.Reply.json(new JSONObject().fluentPut("code", 1).fluentPut("msg", "").fluentPut("data", data));
    }

    /** Refused: code 0, and status 1 for the clients that read the older status field. */
    private static Backend.Reply fail(String msg) {
        return Backend.Reply.json(new JSONObject().fluentPut("code", 0).fluentPut("status", 1).fluentPut("msg", msg));
    }

    private static Backend.Reply page(String title, String body) {
        return new Backend.Reply(200, "text/html; charset=utf-8",
                ("<html><head><meta charset=utf-8><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
                        + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static void count(String path) {
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
