/*
 * Stand-in for the vendor's servers: the platform SDK's account paths of the backend stand-in (see
 * Backend), on the platform's API hosts (api-v2.gamesdk.example and its mirrors): password, SMS,
 * one-key and token login, registration, SMS codes (recorded per phone for tests to read), bind phone,
 * change and reset password, real name, heartbeat, online time and the anti-addiction config (an SMS
 * "sent" is printed as "sms <phone> <code>", for whoever drives the start command). The
 * accounts and their channel-login sessions (the "token" a login answers, which the master's 9377
 * login check takes) are MasterLibRoutes'; the platform's access tokens (jwt_token), SMS codes and
 * online times are kept here. Login and register bodies carry their form text RSA-encrypted with the
 * master's public key ({"data": ..., "method": "POST"}). Answers are {"code", "msg", "data"}: code 1 is
 * success, 45555 an access token the server does not know. A login also sets the session cookie
 * (sdk_session) that the CSRF-checked role report wants back. PlatformPopupRoutes serves the other paths.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class PlatformRoutes {

    static final List<String> HOSTS = Arrays.asList("api-v2.gamesdk.example", "api-v2-test.gamesdk.example",
            "s-api-v2.sdk-a.example", "s-api-v2.sdk-b.example", "s-api-v2.sdk-c.example");
    static final int TOKEN_INVALID = 45555;
    /** The ShanYan stand-in's token is this prefix and the SIM's number (stubs/android/com/chuanglan). */
    private static final String SHANYAN_TOKEN = "shanyan-token-";
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{4,20}");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,20}");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Play time a minor (or an account without real name) has per day while anti-addiction is on, s. */
    private static final int MINOR_SECONDS = 3600;
    private static final long RE_ACTIVE_SECONDS = 7 * 86400;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** access token (jwt_token) → user name */
    private static final Map<String, String> jwts = new ConcurrentHashMap<>();
    /** session cookie (sdk_session) → user name */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone + ":" + send_type (1 login, 2 reset password, 3 bind) → the code last sent for that use */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** phone → the code last sent to it */
    private static final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    /** user name → {online, since, day, played}: online time, s */
    private static final Map<String, JSONObject> online = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** Paths that fail (HTTP 500) until reset. */
    private static final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** The captcha type the SMS and register paths ask for first (0: none). */
    private static volatile int captchaType;

    private PlatformRoutes() {
    }

    /** Forgets the accounts (MasterLibRoutes.reset), tokens, SMS codes, online times, counts, failing paths and every game setting. */
    public static void reset() {
        MasterLibRoutes.reset();
        jwts.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        online.clear();
        hits.clear();
        failing.clear();
        captchaType = 0;
        PlatformPopupRoutes.clear();
    }

    /** A registered account; its user id. */
    public static String addUser(String name, String password) {
        return MasterLibRoutes.addUser(name, password);
    }

    /** The account's record: username, user_id, password, cellphone, real_name, id_card... (null if none). */
    public static JSONObject account(String name) {
        return MasterLibRoutes.account(name);
    }

    /** Binds the phone to the account. */
    public static void bindPhone(String name, String phone) {
        MasterLibRoutes.account(name).put("cellphone", phone);
    }

    /**
     * How a login of the account is refused: -13 cancelled, -100 cancellation pending (a login with
     * force_login=1 goes on and ends it), -400208 refused; 0 accepts again. msg: the text the dialog shows.
     */
    public static void accountStatus(String name, int code, String msg) {
        JSONObject user = MasterLibRoutes.account(name);
        user.put("status_code", code);
        user.put("status_msg", msg);
    }

    /** Forgets the user's access tokens: the next request with one is answered 45555. */
    public static void expireTokens(String name) {
        jwts.values().removeIf(name::equals);
    }

    /** The SMS code last sent to the phone, or null. */
    public static String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Makes the SMS (login, bind) and register paths ask for a captcha of this type first (0: none). */
    public static void captchaType(int type) {
        captchaType = type;
    }

    static int captchaType() {
        return captchaType;
    }

    /** The user's online state: online (boolean), played (s today, the running session included); null before any. */
    public static JSONObject onlineState(String name) {
        JSONObject state = online.get(name);
        return state == null ? null : new JSONObject().fluentPut("online", state.getBooleanValue("online")).fluentPut("played", played(name));
    }

    /** Makes a platform path fail (HTTP 500 to every request) until reset, as a server that cannot answer. */
    public static void failPath(String path) {
        failing.add(path);
    }

    /** Requests taken on a platform path. */
    public static int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** Registers the paths; the start command's BACKEND_CAPTCHA (a captcha type) makes the SMS and register paths ask for that captcha. */
    public static void register() {
        captchaType = Integer.parseInt(System.getenv().getOrDefault("BACKEND_CAPTCHA", "0"));
        serve(HOSTS, "/user/encrypt_login", call -> {
            Map<String, String> form = form(call);
            JSONObject user = form == null ? null : named(get(form, "username"));
            if (user == null || !user.getString("password").equals(get(form, "password"))) {
                return fail(0, "用户名或密码错误");
            }
            Backend.Reply refused = refusal(user, form);
            return refused != null ? refused : loggedIn(form, user, false);
        });
        serve(HOSTS, "/user/encrypt_register", PlatformRoutes::newUser);
        serve(HOSTS, "/user/fast_reg_username", call -> {
            String name;
            do {
                name = "cs" + String.format("%08d", RANDOM.nextInt(100_000_000));
            } while (MasterLibRoutes.account(name) != null);
            return ok("ok", map("username", name));
        });
        serve(HOSTS, "/v2/user/send_captcha", PlatformRoutes::sendCode);
        serve(HOSTS, "/user/encrypt/captcha_login", call -> {
            Map<String, String> form = form(call);
            if (form == null || !PHONE.matcher(get(form, "username")).matches()) {
                return fail(0, "手机号码格式错误");
            }
            String phone = get(form, "username");
            if (!codeSent(phone, "1", get(form, "captcha"))) {
                return fail(0, "验证码错误或已失效");
            }
            JSONObject user = phoneAccount(phone);
            boolean created = user == null;
            if (created) {
                user = newAccount(phone, get(form, "password"), phone, get(form, "referer"));
            }
            Backend.Reply refused = refusal(user, form);
            if (refused != null) {
                return refused;
            }
            codes.remove(phone + ":1");
            return loggedIn(form, user, created);
        });
        serve(HOSTS, "/user/encrypt/token_login", call -> {
            Map<String, String> form = form(call);
            String name = form == null ? null : jwts.get(get(form, "access_token"));
            JSONObject user = name == null ? null : MasterLibRoutes.account(name);
            String asked = form == null ? "" : get(form, "username");
            if (user == null || !asked.isEmpty() && !asked.equals(name) && !asked.equals(user.getString("cellphone"))) {
                return fail(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Backend.Reply refused = refusal(user, form);
            return refused != null ? refused : loggedIn(form, user, false);
        });
        serve(HOSTS, "/user/local_mobile_login", call -> {
            String token = call.param("token");
            String phone = token.startsWith(SHANYAN_TOKEN) ? token.substring(SHANYAN_TOKEN.length()) : "";
            if (!"shanyan".equals(call.param("channel")) || !PHONE.matcher(phone).matches()) {
                return fail(0, "本机号码校验失败，请使用其他方式登录");
            }
            JSONObject user = phoneAccount(phone);
            boolean created = user == null;
            if (created) {
                user = newAccount(phone, UUID.randomUUID().toString().substring(0, 10), phone, call.param("referer"));
            }
            Backend.Reply refused = refusal(user, call.params());
            return refused != null ? refused : loggedIn(call.params(), user, created);
        });
        serve(HOSTS, "/user/forget_password", call -> {
            JSONObject user = MasterLibRoutes.account(call.param("username"));
            String phone = call.param("mobile").isEmpty() ? call.param("cellphone") : call.param("mobile");
            String password = call.param("new_password").isEmpty() ? call.param("password") : call.param("new_password");
            if (user == null) {
                return fail(0, "账号不存在");
            }
            if (!phone.equals(user.getString("cellphone"))) {
                return fail(0, "手机号与账号绑定的手机号不一致");
            }
            if (!codeSent(phone, "2", call.param("captcha"))) {
                return fail(0, "验证码错误或已失效");
            }
            if (!PASSWORD.matcher(password).matches()) {
                return fail(0, "新密码须为6-20位字符");
            }
            user.put("password", password);
            codes.remove(phone + ":2");
            return ok("密码重置成功", null);
        });
        serve(HOSTS, "/user/bind_mobile", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            String phone = call.param("cellphone").isEmpty() ? call.param("mobile") : call.param("cellphone");
            if (!PHONE.matcher(phone).matches()) {
                return fail(0, "手机号码格式不正确");
            }
            if (!codeSent(phone, "3", call.param("captcha"))) {
                return fail(0, "验证码错误或已失效");
            }
            JSONObject owner = MasterLibRoutes.accountBy("cellphone", phone);
            if (owner != null && owner != user) {
                return fail(0, "该手机号已绑定其他账号");
            }
            user.put("cellphone", phone);
            codes.remove(phone + ":3");
            return ok("手机绑定成功", map("phone", masked(phone)));
        });
        serve(HOSTS, "/user/modify_password", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            String password = call.param("new_password");
            if (!user.getString("password").equals(call.param("old_password"))) {
                return fail(0, "原密码错误");
            }
            if (!password.equals(call.param("auth_password"))) {
                return fail(0, "两次输入的新密码不一致");
            }
            if (!PASSWORD.matcher(password).matches()) {
                return fail(0, "新密码须为6-20位字符");
            }
            user.put("password", password);
            return ok("密码修改成功", null);
        });
        serve(HOSTS, "/nppa/check", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            String id = call.param("id_card").toUpperCase();
            if (call.param("real_name").trim().isEmpty()) {
                return fail(0, "请输入真实姓名");
            }
            if (birth(id) == null) {
                return fail(0, "身份证号码不正确");
            }
            if (!string(user, "id_card").isEmpty()) {
                return fail(0, "该账号已完成实名认证");
            }
            user.put("real_name", call.param("real_name").trim());
            user.put("id_card", id);
            return ok("实名认证成功", map("id_card", maskedId(id), "age", age(user)));
        });
        serve(HOSTS, "/user/info", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            String realName = string(user, "real_name");
            return ok("ok", map("username", user.get("username"), "user_id", user.get("user_id"),
                    "register_time", String.valueOf(user.get("register_time")),
                    "bind_cellphone", string(user, "cellphone").isEmpty() ? "0" : "1", "phone", masked(string(user, "cellphone")),
                    "real_name", realName.isEmpty() ? "" : realName.charAt(0) + "**", "id_card", maskedId(string(user, "id_card")),
                    "age", age(user)));
        });
        serve(HOSTS, "/user/healthz", call -> {
            JSONObject user = user(call);
            if (user == null || !call.param("username").isEmpty() && !call.param("username").equals(user.getString("username"))) {
                return tokenInvalid();
            }
            user.put("last_heartbeat", now());
            return ok("ok", map("username", user.get("username"), "time", now()));
        });
        serve(HOSTS, "/nppa/config", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            boolean open = PlatformPopupRoutes.game(gid(call)).getBooleanValue("antiAddiction");
            boolean limited = open && (string(user, "id_card").isEmpty() || age(user) < 18);
            String name = user.getString("username");
            return ok("ok", map("gameTime", limited ? Math.max(0, MINOR_SECONDS - played(name)) : -1,
                    "antiAddictionOpen", open ? "1" : "0", "antiAddictionFakeOpen", "0", "antiAddictionPayFakeOpen", "0"));
        });
        serve(HOSTS, "/nppa/duration", call -> {
            JSONObject user = user(call);
            if (user == null) {
                return tokenInvalid();
            }
            String name = user.getString("username");
            JSONObject state = day(name);
            boolean on = "1".equals(call.param("online"));
            if (on && !state.getBooleanValue("online")) {
                state.put("since", now());
            } else if (!on && state.getBooleanValue("online")) {
                state.put("played", state.getLongValue("played") + now() - state.getLongValue("since"));
            }
            state.put("online", on);
            return ok("ok", map("online", on ? 1 : 0, "played", played(name)));
        });
    }

    /** /user/encrypt_register: a free name and a password, after the captcha when one is asked for. */
    private static Backend.Reply newUser(Backend.Call call) {
        Map<String, String> form = form(call);
        if (form == null) {
            return fail(0, "参数错误");
        }
        String name = get(form, "username");
        if (captchaType != 0 && !captchaPassed(get(form, "captcha_data"))) {
            return fail(0, "请先完成图形验证");
        }
        if (!NAME.matcher(name).matches()) {
            return fail(0, "账号须为4-20位字母、数字或下划线");
        }
        if (!PASSWORD.matcher(get(form, "password")).matches()) {
            return fail(0, "密码须为6-20位字符");
        }
        JSONObject taken = MasterLibRoutes.account(name);
        if (taken != null) {
            return taken.getIntValue("status_code") == -13 ? fail(-13, statusMsg(taken, "该账号已注销")) : fail(0, "该账号已被注册");
        }
        JSONObject user = newAccount(name, get(form, "password"), "", get(form, "referer"));
        return ok("注册成功", map("username", name, "user_id", user.get("user_id"),
                "register_time", String.valueOf(user.get("register_time")), "is_register", 1));
    }

    /** /v2/user/send_captcha: a new code for the phone and its use (send_type), recorded. */
    private static Backend.Reply sendCode(Backend.Call call) throws Exception {
        String phone = call.param("mobile").isEmpty() ? call.param("cellphone") : call.param("mobile");
        String type = call.param("send_type");
        if (!PHONE.matcher(phone).matches()) {
            return fail(0, "手机号码格式不正确");
        }
        if ("2".equals(type)) {
            JSONObject user = MasterLibRoutes.account(call.param("username"));
            if (user == null) {
                return fail(0, "账号不存在");
            }
            if (!phone.equals(user.getString("cellphone"))) {
                return fail(0, "手机号与账号绑定的手机号不一致");
            }
        } else if ("1".equals(type) || "3".equals(type)) {
            JSONObject user = "3".equals(type) ? user(call) : null;
            if ("3".equals(type) && user == null) {
                return tokenInvalid();
            }
            if (captchaType != 0 && !captchaPassed(call.param("captcha_data"))) {
                return fail(0, "请先完成图形验证");
            }
            JSONObject owner = user == null ? null : MasterLibRoutes.accountBy("cellphone", phone);
            if (owner != null) {
                return fail(0, owner == user ? "该账号已绑定此手机号" : "该手机号已绑定其他账号");
            }
        } else {
            return fail(0, "参数错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone + ":" + type, code);
        lastCodes.put(phone, code);
        System.out.println("sms " + phone + " " + code);
        return ok("验证码已发送", null);
    }

    /** Whether {@code code} is the one last sent to the phone for this use. */
    private static boolean codeSent(String phone, String type, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + ":" + type));
    }

    /** captcha_data (URL-encoded JSON with the token of a captcha answered right), taken once. */
    private static boolean captchaPassed(String captchaData) {
        try {
            JSONObject data = JSON.parseObject(URLDecoder.decode(captchaData, "UTF-8"));
            return data != null && CaptchaRoutes.passed(data.getString("token") == null ? "" : data.getString("token"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The login or register form: the RSA-encrypted form text in "data" (k=v&..., values as the client
     * put them), or the call's own parameters when there is none; null when "data" does not decrypt.
     */
    private static Map<String, String> form(Backend.Call call) {
        if (call.param("data").isEmpty()) {
            return call.params();
        }
        Map<String, String> form = new LinkedHashMap<>();
        try {
            for (String pair : MasterRoutes.plain(call.param("data")).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return form;
    }

    /**
     * Why the account may not log in now (its status, see accountStatus), or null; a forced login ends
     * a pending cancellation, whose answer names the account as the login did (a phone login re-sends it).
     */
    private static Backend.Reply refusal(JSONObject user, Map<String, String> form) {
        switch (user.getIntValue("status_code")) {
            case -13:
                return fail(-13, statusMsg(user, "该账号已注销"));
            case -100:
                if ("1".equals(get(form, "force_login"))) {
                    user.remove("status_code");
                    return null;
                }
                String asked = get(form, "username");
                return reply(-100, statusMsg(user, "该账号正在注销中，继续登录将撤销注销申请"), map("username", asked.isEmpty() ? user.get("username") : asked));
            case -400208:
                return fail(-400208, statusMsg(user, "该账号已被限制登录"));
            default:
                return null;
        }
    }

    /** The login's answer (LoginResponse): a new access token and a new channel-login session of the account. */
    private static Backend.Reply loggedIn(Map<String, String> form, JSONObject user, boolean registered) {
        long now = now();
        Long last = user.getLong("last_login_time");
        String name = user.getString("username");
        String jwt = UUID.randomUUID().toString().replace("-", "");
        jwts.put(jwt, name);
        String phone = string(user, "cellphone");
        JSONObject data = map("username", name, "user_id", user.get("user_id"),
                "session_id", UUID.randomUUID().toString().replace("-", ""), "jwt_token", jwt,
                "token", MasterLibRoutes.newSession(name), "referer", string(user, "referer"),
                "register_time", String.valueOf(user.get("register_time")), "last_login_time", last == null ? "" : String.valueOf(last),
                "bind_cellphone", phone.isEmpty() ? "0" : "1", "phone", masked(phone),
                "id_card", maskedId(string(user, "id_card")), "age", age(user), "is_register", registered ? 1 : 0,
                "re_active", !registered && last != null && now - last > RE_ACTIVE_SECONDS ? 1 : 0,
                "timestamp", String.valueOf(now), "game_id", get(form, "gid"));
        user.put("last_login_time", now);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, name);
        return ok("登录成功", data).header("Set-Cookie", "sdk_session=" + session + "; Path=/; HttpOnly");
    }

    /** A new account; cellphone: the phone bound to it ("" none), referer: the channel it came from. */
    private static JSONObject newAccount(String name, String password, String cellphone, String referer) {
        MasterLibRoutes.addUser(name, password);
        JSONObject user = MasterLibRoutes.account(name);
        if (!cellphone.isEmpty()) {
            user.put("cellphone", cellphone);
        }
        user.put("referer", referer);
        return user;
    }

    /** The account of this name, else the one a phone number given as name is bound to. */
    private static JSONObject named(String name) {
        JSONObject user = MasterLibRoutes.account(name);
        return user != null || !PHONE.matcher(name).matches() ? user : MasterLibRoutes.accountBy("cellphone", name);
    }

    /** The account the phone is bound to, else the one named by it. */
    private static JSONObject phoneAccount(String phone) {
        JSONObject user = MasterLibRoutes.accountBy("cellphone", phone);
        return user != null ? user : MasterLibRoutes.account(phone);
    }

    /** The account whose access token the call carries (access_token), else null. */
    static JSONObject user(Backend.Call call) {
        String name = jwts.get(call.param("access_token"));
        return name == null ? null : MasterLibRoutes.account(name);
    }

    /** The name of the user whose login session cookie (sdk_session) the call carries, else null. */
    static String sessionUser(Backend.Call call) {
        String cookies = call.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("sdk_session=")) {
                return sessions.get(cookie.substring("sdk_session=".length()));
            }
        }
        return null;
    }

    /** The user's online record of today (yesterday's time is dropped at the first call of a day). */
    private static JSONObject day(String name) {
        JSONObject state = online.computeIfAbsent(name, k -> new JSONObject());
        String today = LocalDate.now().toString();
        if (!today.equals(state.getString("day"))) {
            state.put("day", today);
            state.put("played", 0L);
            if (state.getBooleanValue("online")) {
                state.put("since", now());
            }
        }
        return state;
    }

    /** Seconds played today, the running session included. */
    private static long played(String name) {
        JSONObject state = day(name);
        return state.getLongValue("played") + (state.getBooleanValue("online") ? now() - state.getLongValue("since") : 0);
    }

    /** The birth date of an 18-character id number with the right check character, else null. */
    private static LocalDate birth(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    /** The account's age from its id number, 0 without one. */
    static int age(JSONObject user) {
        LocalDate birth = birth(string(user, "id_card"));
        return birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
    }

    static String masked(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String maskedId(String id) {
        return id.length() == 18 ? id.substring(0, 4) + "**********" + id.substring(14) : id;
    }

    private static String statusMsg(JSONObject user, String fallback) {
        String msg = user.getString("status_msg");
        return msg == null || msg.isEmpty() ? fallback : msg;
    }

    /** Registers {@code path} on the hosts, counting its requests. */
    static void serve(List<String> hosts, String path, Backend.Route route) {
        Backend.route(hosts, path, call -> {
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            return failing.contains(path) ? Backend.Reply.status(500) : route.handle(call);
        });
    }

    /** The game id of the call: game_id, gameId or gid. */
    static String gid(Backend.Call call) {
        return !call.param("game_id").isEmpty() ? call.param("game_id") : !call.param("gameId").isEmpty() ? call.param("gameId") : call.param("gid");
    }

    static String string(JSONObject json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    private static String get(Map<String, String> form, String key) {
        String value = form == null ? null : form.get(key);
        return value == null ? "" : value;
    }

    static JSONObject map(Object... pairs) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    static Backend.Reply reply(int code, String msg, Object data) {
        JSONObject body = map("code", code, "msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return Backend.Reply.json(body);
    }

    static Backend.Reply ok(String msg, Object data) {
        return reply(1, msg, data);
    }

    static Backend.Reply fail(int code, String msg) {
        return reply(code, msg, null);
    }

    static Backend.Reply tokenInvalid() {
        return fail(TOKEN_INVALID, "登录已失效，请重新登录");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
