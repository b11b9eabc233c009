/* Stand-in for the vendor's game servers: the master SDK's paths of the backend stand-in (see Backend). */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * The master SDK's server (com.cs.master.http.CSMasterHttp): V3 paths on api-v2.gamevendor.example and
 * its mirrors, V2 paths on s-api.mirror-one.example ("/api.php" by its m/c/a query). It checks the
 * signs made with the keys in the code (activation, enter game), decrypts the RSA ad bodies with the
 * private key beside this file, and keeps devices, channel users, roles, orders (unpaid), ad orders,
 * logs, releases and the config records a test sets. The own platform's accounts, sessions and game
 * settings are MasterLibRoutes'; the paths both serve are routed here and ask it for that part.
 */
public final class MasterRoutes {

    private static final List<String> V3 = Arrays.asList("api-v2.gamevendor.example", "api-v2-test.gamevendor.example",
            "s-api-v2.mirror-one.example", "s-api-v2.mirror-two.example", "s-api-v2.mirror-three.example");
    private static final List<String> V2 = Arrays.asList("s-api.mirror-one.example", "tester.gamevendor.example");
    private static final String APK_HOST = "pt-upload.example";
    /** CSMasterActivationInfo.key and CSMasterEnterDataChannel.key */
    private static final String ACTIVATION_KEY = "YOUR_SIGN_KEY";
    private static final String ENTER_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final List<String> ACTIONS = Arrays.asList("ENTER_SERVER", "LEVEL_UP", "CREATE_ROLE", "LOGIN", "ROLE_LOGOUT");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static final AtomicInteger next = new AtomicInteger(100000);
    private static final Set<String> deviceIds = ConcurrentHashMap.newKeySet();
    /** device_imei → its activation */
    private static final Map<String, JSONObject> activations = new ConcurrentHashMap<>();
    /** cp + ":" + channel uid → user */
    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static final List<JSONObject> enters = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> roleReports = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> adOrders = new ConcurrentHashMap<>();
    private static final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** game id → {version_code, is_browser, package_url} */
    private static final Map<String, JSONObject> releases = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** custom_api postfix or api/sdk.php name → its record(s) */
    private static final Map<String, Object> configs = new ConcurrentHashMap<>();
    private static RSAPrivateKey privateKey;

    private MasterRoutes() {
    }

    public static Set<String> deviceIds() {
        return deviceIds;
    }

    public static JSONObject activation(String deviceImei) {
        return activations.get(deviceImei);
    }

    public static List<JSONObject> enters() {
        return enters;
    }

    public static List<JSONObject> roleReports() {
        return roleReports;
    }

    public static JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    public static JSONObject adOrder(String orderId) {
        return adOrders.get(orderId);
    }

    public static List<JSONObject> logs() {
        return logs;
    }

    /** Publishes an APK of the game as its newest version; returns its URL. */
    public static String publish(String gameId, int versionCode, int isBrowser) {
        String url = upload(gameId, versionCode);
        JSONObject release = new JSONObject();
        release.put("version_code", versionCode);
        release.put("is_browser", isBrowser);
        release.put("package_url", url);
        releases.put(gameId, release);
        return url;
    }

    /** Puts an APK of the game's version up for download (/apk/ on the APK host); returns its URL. */
    static String upload(String gameId, int versionCode) {
        String url = "https://" + APK_HOST + "/apk/" + gameId + "_" + versionCode + ".apk";
        // The download is not a real APK but filler bytes seeded by the version code, 150000 plus
        // that code in length. Version 7, for example, always gives the same 150007 bytes, so each
        // version has its own size and content that can be checked again after a later upload.
        byte[] apk = new byte[150_000 + versionCode];
        new Random(versionCode).nextBytes(apk);
        packages.put(url.substring(url.indexOf("/apk/")), apk);
        return url;
    }

    public static byte[] apk(String url) {
        return packages.get(url.substring(url.indexOf("/apk/")));
    }

    /** Takes the APK off the APK host: its URL then answers 404. */
    public static void withdraw(String url) {
        packages.remove(url.substring(url.indexOf("/apk/")));
    }

    /** Sets a config record: custom_api/data_by_gid answers it by postfix, api/sdk.php (an array) by name. */
    public static void config(String name, Object value) {
        configs.put(name, value);
    }

    public static void register() {
        Backend.route("/v2/sdk/make_device_unique_id", on(V3, call -> {
            String id = call.param("prefix") + UUID.randomUUID().toString().replace("-", "");
            deviceIds.add(id);
            return reply(1, "ok", map("unique_id", id));
        }));
        Backend.route("/report/device_active", on(V3, call -> {
            if (!"device_data".equals(call.param("do")) || !signed(call, ACTIVATION_KEY, "game")) {
                return reply(0, "签名错误", null);
            }
            activations.put(call.param("device_imei"), record(call));
            return reply(1, "ok", null);
        }));
        Backend.route("/report/enter_game", on(V3, call -> {
            if (!"enter_data".equals(call.param("do")) || !signed(call, ENTER_KEY, "game_id") || call.param("server_id").isEmpty()) {
                return reply(0, "签名错误", null);
            }
            enters.add(record(call));
            return reply(1, "ok", null);
        }));
        Backend.route("/report/role", on(V3, MasterRoutes::reportRole));
        Backend.route("/user/combine_login", on(V3, MasterRoutes::login));
        Backend.route("/api/combine_sdk/login.php", on(V2, MasterRoutes::login));
        Backend.route("/api/combine_sdk/pay.php", on(V2, call -> {
            String refused = refusal(call, call.param("amount"));
            if (refused != null) {
                return Backend.Reply.json(map("status", 1, "msg", refused));
            }
            JSONObject order = newOrder(call);
            JSONObject body = map("status", 0, "order_id", order.get("order_id"), "amount", order.get("amount"),
                    "ext", order.get("extra_info"), "extra", "");
            body.put("checksum", String.valueOf(paid(order.getString("user_id"), true)));
            body.put("times", (int) paid(order.getString("user_id"), false));
            return Backend.Reply.json(body);
        }));
        Backend.route("/pay/combine/order", on(V3, MasterRoutes::preOrder));
        Backend.route("/v2/rewardad/order", on(V3, call -> adOrder(call, decrypt(call.param("data")), true)));
        Backend.route("/v2/rewardad/sdkNotify", on(V3, call -> adNotify(decrypt(call.param("data")))));
        Backend.route("/api.php", call -> {
            String action = (call.param("m") + "/" + call.param("c") + "/" + call.param("a")).toLowerCase();
            boolean v3 = V3.contains(call.host);
            if (!v3 && !V2.contains(call.host)) {
                return Backend.Reply.status(404);
            }
            switch (v3 ? "v3:" + action : action) {
                case "channelblend/index/login":
                    return login(call);
                case "channelblend/index/preorder":
                    return preOrder(call);
                case "rewardad/index/order":
                    return adOrder(call, decrypt(call.text()), true);
                case "rewardad/index/sdknotify":
                    return adNotify(decrypt(call.text()));
                case "rewardad/index/payorder":
                case "v3:pay/pay/order":
                    return adOrder(call, record(call), false);
                default:
                    return Backend.Reply.status(404);
            }
        });
        Backend.route("/v2/sdk/bugs", on(V3, MasterRoutes::log));
        Backend.route("/form/submit.php", on(V2, MasterRoutes::log));
        Backend.route("/custom_api/data_by_gid", on(V3, call -> {
            if ("android_permission_switch".equals(call.param("postfix"))) {
                return MasterLibRoutes.permissionSwitch(call);
            }
            if (call.param("apk_version_code").isEmpty()) {
                Object config = configs.get(call.param("postfix"));
                return config == null ? reply(0, "未配置", null) : reply(1, "ok", config);
            }
            JSONObject release = releases.get(call.param("game_id"));
            if (release == null || Integer.parseInt(call.param("apk_version_code")) >= release.getIntValue("version_code")) {
                return reply(1, "ok", map("need_force", 0));
            }
            JSONObject data = map("need_force", 1);
            data.putAll(release);
            return reply(1, "ok", data);
        }));
        Backend.route("/api/sdk.php", on(V2, call -> "union_config".equals(call.param("name")) ? MasterLibRoutes.unionConfig(call)
                : Backend.Reply.json(configs.getOrDefault(call.param("name"), new JSONArray()))));
        Backend.routePrefix("/apk/", call -> {
            byte[] apk = packages.get(call.path);
            if (!APK_HOST.equals(call.host) || apk == null) {
                return Backend.Reply.status(404);
            }
            Matcher range = RANGE.matcher(String.valueOf(call.header("Range")));
            if (!range.matches()) {
                return new Backend.Reply(200, "application/vnd.android.package-archive", apk);
            }
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(range.group(2)), apk.length - 1);
            return new Backend.Reply(206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, to + 1));
        });
    }

    /** A role event of a logged-in user (access_token = its jwt), with the CSRF header the SDK adds. */
    private static Backend.Reply reportRole(Backend.Call call) {
        String csrf = call.header("CSRFAUTH");
        if (csrf == null || !csrf.matches("[0-9a-f]{32}")) {
            return reply(0, "CSRF 校验失败", null);
        }
        if (!ACTIONS.contains(call.param("action")) || call.param("role_id").isEmpty()) {
            return reply(0, "参数错误", null);
        }
        JSONObject user = userBy("jwt_token", call.param("access_token"));
        if (user == null) {
            return reply(0, "未登录", null);
        }
        JSONObject report = record(call);
        report.put("user_id", user.get("user_id"));
        report.put("host", call.host);
        roleReports.add(report);
        return reply(1, "ok", null);
    }

    /**
     * Verifies a channel login (cp, data: the channel's login data, URL-encoded JSON with its uid and
     * token) and answers the CS user of that channel account, made at its first login, with a new jwt.
     * A login of the own platform (cp 9377) must carry a session of the account it names.
     */
    private static Backend.Reply login(Backend.Call call) throws Exception {
        String text = call.param("data");
        JSONObject data = JSON.parseObject(text.startsWith("{") ? text : URLDecoder.decode(text, "UTF-8"));
        String uid = first(data, "uid", "user_id", "openid");
        String token = first(data, "token", "access_token", "sid");
        if (call.param("cp").isEmpty() || call.param("game_id").isEmpty() || uid.isEmpty() || token.isEmpty()) {
            return reply(0, "渠道登录校验失败", null);
        }
        JSONObject user = "9377".equals(call.param("cp")) ? MasterLibRoutes.session(token, first(data, "username"))
                : users.computeIfAbsent(call.param("cp") + ":" + uid, key -> {
            String name = first(data, "username");
            return map("user_id", String.valueOf(next.incrementAndGet()),
                    "username", name.isEmpty() ? call.param("cp") + "_" + uid : name,
                    "register_time", String.valueOf(System.currentTimeMillis() / 1000), "channel", call.param("cp"));
        });
        if (user == null) {
            return reply(0, "登录校验失败", null);
        }
        String jwt = UUID.randomUUID().toString().replace("-", "");
        user.put("jwt_token", jwt);
        JSONObject reply = map("user_id", user.get("user_id"), "username", user.get("username"),
                "register_time", user.get("register_time"), "channel", call.param("cp"), "jwt_token", jwt);
        reply.put("token", jwt);
        reply.put("user_id_token", jwt);
        reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.put("money", String.valueOf(paid(user.getString("user_id"), true)));
        reply.put("pay_times", String.valueOf((int) paid(user.getString("user_id"), false)));
        reply.put("game_id", call.param("game_id"));
        reply.put("env", "prod");
        reply.put("company_id", "1");
        return reply(1, "ok", reply);
    }

    private static Backend.Reply preOrder(Backend.Call call) {
        String refused = refusal(call, call.param("amount"));
        if (refused != null) {
            return reply(0, refused, null);
        }
        JSONObject order = newOrder(call);
        return reply(1, "ok", map("order_id", order.get("order_id"), "sdk_order_id", order.get("sdk_order_id"),
                "amount", order.get("amount"), "ext", order.get("extra_info"), "extra", "",
                "notify_url", "https://" + V2.get(0) + "/api/combine_sdk/notify.php?cp=" + call.param("cp"),
                "order_token", order.get("order_token")));
    }

    /** Why the order is refused, or null: the game, a positive amount and the paying user (payer). */
    private static String refusal(Backend.Call call, String amount) {
        if (call.param("game_id").isEmpty() && call.param("gid").isEmpty()) {
            return "游戏不存在";
        }
        try {
            if (Double.parseDouble(amount) <= 0) {
                return "金额错误";
            }
        } catch (NumberFormatException e) {
            return "金额错误";
        }
        return payer(call) == null ? "用户不存在" : null;
    }

    /**
     * The logged-in channel user of the call's user_id and username, else the own platform's account
     * of that username (the platform knows its accounts by name); null when neither.
     */
    private static JSONObject payer(Backend.Call call) {
        JSONObject user = userBy("user_id", call.param("user_id"));
        return user != null && user.getString("username").equals(call.param("username")) ? user
                : MasterLibRoutes.account(call.param("username"));
    }

    /** A paid order of this amount by the user. */
    static void paidOrder(JSONObject user, String amount) {
        JSONObject order = map("order_id", "CS" + next.incrementAndGet(), "user_id", user.get("user_id"),
                "username", user.get("username"), "amount", amount, "paid", true);
        orders.put(order.getString("order_id"), order);
    }

    /** An unpaid order of the call's payer. */
    private static JSONObject newOrder(Backend.Call call) {
        JSONObject order = record(call);
        order.put("user_id", payer(call).get("user_id"));
        order.put("order_id", "CS" + next.incrementAndGet());
        order.put("sdk_order_id", "SDK" + next.incrementAndGet());
        order.put("order_token", UUID.randomUUID().toString().replace("-", ""));
        order.put("paid", false);
        orders.put(order.getString("order_id"), order);
        return order;
    }

    /** The sum (or count) of the user's paid orders. */
    private static double paid(String userId, boolean sum) {
        double total = 0;
        for (JSONObject order : orders.values()) {
            if (order.getBooleanValue("paid") && userId.equals(order.getString("user_id"))) {
                total += sum ? order.getDoubleValue("amount") : 1;
            }
        }
        return total;
    }

    /**
     * A rewarded-ad order for a user and an amount; the new API (code) carries its fields RSA-encrypted,
     * the 9377 one (status, text) as a form.
     */
    private static Backend.Reply adOrder(Backend.Call call, JSONObject ad, boolean newApi) {
        String money = first(ad, "money", "amount");
        String refused = null;
        if (first(ad, "username").isEmpty()) {
            refused = "用户不存在";
        } else if (!money.matches("\\d+(\\.\\d+)?") || Double.parseDouble(money) <= 0) {
            refused = "金额错误";
        } else if (first(ad, "game_id", "gid").isEmpty()) {
            refused = "游戏不存在";
        } else if (call.path.startsWith("/v2/") && userBy("jwt_token", call.param("access_token")) == null) {
            refused = "未登录";
        }
        if (refused != null) {
            return newApi ? reply(0, refused, null) : Backend.Reply.json(map("status", "0", "msg", refused));
        }
        JSONObject order = new JSONObject(ad);
        order.put("order_id", "AD" + next.incrementAndGet());
        order.put("order_token", UUID.randomUUID().toString().replace("-", ""));
        order.put("completed", false);
        adOrders.put(order.getString("order_id"), order);
        JSONObject data = map("order_id", order.get("order_id"), "order_token", order.get("order_token"),
                "username", ad.get("username"), "money", money, "jump_ad", 0, "ad_id", "ad_" + first(ad, "ad_channel"));
        return newApi ? reply(1, "ok", data) : Backend.Reply.json(map("status", "1", "data", data.toJSONString()));
    }

    /** How the ad view of an order went; the order and its token must be ones this server issued. */
    private static Backend.Reply adNotify(JSONObject result) {
        JSONObject order = adOrders.get(first(result, "order_id"));
        if (order == null || !order.getString("order_token").equals(result.getString("order_token"))) {
            return reply(0, "订单校验失败", null);
        }
        order.put("ad_token", result.get("ad_token"));
        order.put("completed", "1".equals(result.getString("ad_Complete")));
        return reply(1, "ok", null);
    }

    private static Backend.Reply log(Backend.Call call) {
        if (call.param("content").isEmpty() || call.param("gid").isEmpty()) {
            return reply(0, "参数错误", null);
        }
        logs.add(record(call));
        return reply(1, "ok", null);
    }

    /** sign = md5(key + game + device_imei + referer + time), as the SDK signs. */
    private static boolean signed(Backend.Call call, String key, String game) throws Exception {
        String text = key + call.param(game) + call.param("device_imei") + call.param("referer") + call.param("time");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        return !call.param(game).isEmpty() && md5.equals(call.param("sign"));
    }

    private static JSONObject decrypt(String base64) throws Exception {
        return JSON.parseObject(plain(base64));
    }

    /** RSA (PKCS#1 v1.5) blocks in Base64, as com.cs.master.utils.decrypt.CSRsaTool makes them; the text. */
    static synchronized String plain(String base64) throws Exception {
        if (privateKey == null) {
            File dir = System.getProperty("backend.stubs") != null ? new File(System.getProperty("backend.stubs"))
                    : new File("../stubs/backend").isDirectory() ? new File("../stubs/backend") : new File("stubs/backend");
            String pem = new String(Files.readAllBytes(new File(dir, "java/stub/backend/master-rsa-private.txt").toPath()), StandardCharsets.UTF_8);
            privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem.trim())));
        }
        byte[] data = Base64.getDecoder().decode(base64.trim());
        int block = privateKey.getModulus().bitLength() / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject userBy(String field, String value) {
        for (JSONObject user : users.values()) {
            if (!value.isEmpty() && value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    private static String first(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.getString(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static JSONObject record(Backend.Call call) {
        return new JSONObject(new HashMap<String, Object>(call.params()));
    }

    private static JSONObject map(Object... pairs) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static Backend.Reply reply(int code, String msg, Object data) {
        JSONObject body = map("code", code, "msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return Backend.Reply.json(body);
    }

    private static Backend.Route on(List<String> hosts, Backend.Route route) {
        return call -> hosts.contains(call.host) ? route.handle(call) : Backend.Reply.status(404);
    }
}
