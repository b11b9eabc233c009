/* Stand-in for the vendor's servers: the report paths of the backend stand-in (see Backend). */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cs.report.center.CSAes;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /v3/getKey issues a key valid for an hour; POST /v3/log takes an event encrypted with CSAes and
 * signed (Sign = hex HmacMD5 with an issued, unexpired key), else answers code 401.
 */
public final class ReportRoutes {

    private static final List<String> HOSTS = Arrays.asList("report.example", "report-test.example");
    /** issued key → expiry, epoch seconds */
    private static final Map<String, Long> keys = new ConcurrentHashMap<>();
    private static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** While set, /v3/log answers 503 (the report server is down). */
    public static volatile boolean logDown;

    private ReportRoutes() {
    }

    /** Each accepted event: its report fields with the common ones (eid, division...) beside them. */
    public static List<JSONObject> events() {
        return events;
    }

    /** The server no longer accepts any key it issued. */
    public static void expireKeys() {
        keys.clear();
    }

    public static void register() {
        Backend.route("/v3/getKey", call -> {
            Backend.Reply refused = refuse(call);
            if (refused != null) {
                return refused;
            }
            long now = System.currentTimeMillis() / 1000;
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.put(key, now + 3600);
            JSONObject data = new JSONObject();
            data.put("key", key);
            data.put("expire", now + 3600);
            data.put("time", now);
            return reply(0, data);
        });
        Backend.route("/v3/log", call -> {
            Backend.Reply refused = refuse(call);
            if (refused != null) {
                return refused;
            }
            if (logDown) {
                return Backend.Reply.status(503);
            }
            String sign = call.header("Sign");
            if (sign == null || call.body.length == 0) {
                return reply(401, null);
            }
            String text = CSAes.getInstance().decrypt(call.text());
            long now = System.currentTimeMillis() / 1000;
            for (Map.Entry<String, Long> key : keys.entrySet()) {
                if (key.getValue() > now && sign.equals(hmacMd5Hex(key.getKey(), text))) {
                    JSONObject root = JSON.parseObject(text);
                    JSONObject event = new JSONObject();
                    event.putAll(root.getJSONObject("report"));
                    event.putAll(root.getJSONObject("common"));
                    events.add(event);
                    return reply(0, null);
                }
            }
            return reply(401, null);
        });
    }

    /** Unknown host, or a Grpc-Metadata-key that does not match its timestamp. */
    private static Backend.Reply refuse(Backend.Call call) throws Exception {
        if (!HOSTS.contains(call.host)) {
            return Backend.Reply.status(404);
        }
        String t = call.header("Grpc-Metadata-timestamp");
        String key = call.header("Grpc-Metadata-key");
        if (t == null || key == null || !key.equals(CSAes.getInstance().createRequestKey("REPORT_CENTER" + t))) {
            return Backend.Reply.status(403);
        }
        return null;
    }

    private static String hmacMd5Hex(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        return String.format("%032x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static Backend.Reply reply(int code, JSONObject data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", code == 0 ? "ok" : "invalid key");
        if (data != null) {
            body.put("data", data);
        }
        return Backend.Reply.json(body);
    }
}
