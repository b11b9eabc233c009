/*
 * Persists OkHttp cookies in shared preferences with an in-memory cache, keeping one merged pool
 * for every host parsed from Constant.NEW_BASE_URLS and a separate list for each other host.
 * saveFromResponse merges incoming cookies by name into the right list and writes it back.
 * loadForRequest reads that list (memory first, then preferences, and for the pool a merge of
 * per-host entries as a last resort) and drops expired or non-matching cookies. Pool cookies are
 * rebuilt with the request host as their domain before matching, so one login cookie serves every
 * master host. Stored text uses the '#'-separated format written by encode and parsed by decode.
 */
package com.cs.csgamesdk.http.utils;

import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.inner.okhttp3.Cookie;
import com.cs.inner.okhttp3.CookieJar;
import com.cs.inner.okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CSCookieJar implements CookieJar {
    /** Cookie 过期日期：9999-12-31 23:59:59，用于永不过期的语义（非 {@link Long#MAX_VALUE}）。 */
    private static final long COOKIE_MAX_DATE = 253402300799999L;

    /**
     * 主 API 共用池的内存 Key（合并所有主 API 域名的 cookie），使无论打哪个 host，
     * 只要命中主 API，都能复用同一份登录态 cookie。其他 host 仍按 host 单独持有。
     */
    private static final String SHARED_MEMORY_KEY = "__sdk_master_api__";
    
    /**
     * Preference key for the pool; other hosts use "cookie_" plus the host, the same keys
     * migrateLegacyPerHostCookies reads for master hosts.
     */
    private static final String MASTER_API_COOKIE_KEY = "cookie_sdk_master_api";

    /**
     * Built once by getMasterApiHosts under double-checked locking; volatile makes the finished
     * set visible to other threads.
     */
    private static volatile Set<String> masterApiHosts;

    // 内存缓存（Key: Host 或 共用 Key -> Value: List<Cookie>），用于快速存取
    private final Map<String, List<Cookie>> memory = new ConcurrentHashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // An empty response leaves stored cookies as they are. Expired cookies are still merged,
        // replacing same-name entries, and are then dropped when loading. Synchronized, so two
        // responses at once each merge into what the other stored.
        if (cookies == null || cookies.isEmpty()) return;
        String host = url.host();
        // A cookie set by any master host goes to the shared pool and is later sent to all master
        // hosts; every other host writes only its own key.
        if (isMasterApiHost(host)) {
            // 合并已有共用池与本次响应，避免轮询不同 sdk/sdk2 时丢失登录态 cookie
            List<Cookie> merged = mergeCookies(loadSharedPool(), cookies);
            memory.put(SHARED_MEMORY_KEY, merged);
            persist(MASTER_API_COOKIE_KEY, merged);
            return;
        }
        List<Cookie> merged = mergeCookies(loadHostCookies(host), cookies);
        memory.put(host, merged);
        persist("cookie_" + host, merged);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String host = url.host();
        // loadForRequest is not synchronized, but saves replace lists in the map instead of
        // changing them, so a read sees either the old or the new list.
        if (isMasterApiHost(host)) {
            List<Cookie> shared = loadSharedPool();
            // 共用池里的 cookie 可能绑定了其他 sdk/sdk2 域名（Domain 不匹配），需改写为当前 host
            return adaptForRequest(url, shared);
        }
        return filterValid(url, loadHostCookies(host));
    }

    /** 加载某个 host 自身域的 cookie。 */
    private List<Cookie> loadHostCookies(String host) {
        List<Cookie> memCookies = memory.get(host);
        if (memCookies != null) return memCookies;

        String cookiesStr = readPreference("cookie_" + host);
        // An empty result is not cached, so a host with no cookies reads preferences on each
        // request until one is saved.
        if (TextUtils.isEmpty(cookiesStr)) return new ArrayList<>();

        List<Cookie> loaded = decode(cookiesStr);
        memory.put(host, loaded);
        return loaded;
    }

    /** 加载 sdk/sdk2 共用池的 cookie（内存优先，其次持久化）。 */
    private List<Cookie> loadSharedPool() {
        List<Cookie> memCookies = memory.get(SHARED_MEMORY_KEY);
        if (memCookies != null) return memCookies;

        String cookiesStr = readPreference(MASTER_API_COOKIE_KEY);
        List<Cookie> loaded;
        // With no stored pool, per-host entries of the master hosts are merged; a non-empty result
        // is persisted under the pool key so this merge runs once.
        if (TextUtils.isEmpty(cookiesStr)) {
            // 兜底：把旧版按 host 持久化的 cookie 迁移过来
            loaded = migrateLegacyPerHostCookies();
            if (!loaded.isEmpty()) {
                memory.put(SHARED_MEMORY_KEY, loaded);
                persist(MASTER_API_COOKIE_KEY, loaded);
            } else {
                loaded = new ArrayList<>();
            }
        } else {
            loaded = decode(cookiesStr);
        }
        // Caching even an empty list means this jar reads the pool from preferences at most once.
        memory.put(SHARED_MEMORY_KEY, loaded);
        return loaded;
    }

    /** 旧版本（按 host 单独 cookie）兜底合并到共用池，避免升级后丢登录态。 */
    private List<Cookie> migrateLegacyPerHostCookies() {
        List<Cookie> merged = new ArrayList<>();
        for (String host : getMasterApiHosts()) {
            String str = readPreference("cookie_" + host);
            if (TextUtils.isEmpty(str)) continue;
            // When two hosts hold the same cookie name, the host iterated later wins, and HashSet
            // iteration order is not defined.
            merged = mergeCookies(merged, decode(str));
        }
        return merged;
    }

    /**
     * 把共用池中的 cookie 改绑到当前请求 host，并过滤已过期或路径不匹配的项。
     * 这样同一份服务端签发的登录态 cookie 可以在 sdk/sdk2 之间复用，但不会泄露给其他 host。
     */
    private List<Cookie> adaptForRequest(HttpUrl url, List<Cookie> shared) {
        long now = System.currentTimeMillis();
        List<Cookie> out = new ArrayList<>();
        for (Cookie cookie : shared) {
            if (cookie.expiresAt() < now) continue;
            // Only name, value, path and expiry are copied; the domain becomes the request host
            // and an empty path becomes "/". Expired cookies skipped above stay in the stored pool
            // until a same-name cookie replaces them.
            Cookie adapted = new Cookie.Builder()
                    .name(cookie.name())
                    .value(cookie.value())
                    .domain(url.host())
                    .path(TextUtils.isEmpty(cookie.path()) ? "/" : cookie.path())
                    .expiresAt(cookie.expiresAt())
                    .build();
            // With the domain already set to the request host, this check mainly filters on path.
            if (adapted.matches(url)) {
                out.add(adapted);
            }
        }
        return out;
    }

    private List<Cookie> filterValid(HttpUrl url, List<Cookie> cookies) {
        long now = System.currentTimeMillis();
        List<Cookie> out = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() >= now && cookie.matches(url)) {
                out.add(cookie);
            }
        }
        return out;
    }

    /** 按 name 合并：已有项会被同名新项覆盖（以最新一次响应为准）。 */
    private List<Cookie> mergeCookies(List<Cookie> existing, List<Cookie> incoming) {
        // Cookies are keyed by name alone, so same-named cookies with different paths collapse
        // into one. Insertion order keeps a replaced name in its old slot: existing [a=1, b=2]
        // with incoming [b=3, c=4] gives [a=1, b=3, c=4].
        Map<String, Cookie> merged = new LinkedHashMap<>();
        if (existing != null) {
            for (Cookie c : existing) merged.put(c.name(), c);
        }
        for (Cookie c : incoming) merged.put(c.name(), c);
        return new ArrayList<>(merged.values());
    }

    private void persist(String key, List<Cookie> cookies) {
        SharedPreferenceUtil.savePreference(CSGameSDK.defaultSDK().getContext(),
                key, encode(cookies));
    }

    private String readPreference(String key) {
        Object obj = SharedPreferenceUtil.getPreference(
                CSGameSDK.defaultSDK().getContext(), key, "");
        return obj != null ? obj.toString() : "";
    }

    private boolean isMasterApiHost(String host) {
        return getMasterApiHosts().contains(host);
    }

    private static Set<String> getMasterApiHosts() {
        if (masterApiHosts == null) {
            synchronized (CSCookieJar.class) {
                if (masterApiHosts == null) {
                    Set<String> hosts = new HashSet<>();
                    // Base URLs that fail to parse are skipped, and only the host is kept, so URLs
                    // differing in scheme, port or path give one entry.
                    for (String baseUrl : Constant.NEW_BASE_URLS) {
                        HttpUrl u = HttpUrl.parse(baseUrl);
                        if (u != null) {
                            hosts.add(u.host());
                        }
                    }
                    masterApiHosts = hosts;
                }
            }
        }
        return masterApiHosts;
    }

    private String encode(List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies) {
            // Each cookie becomes name=value|d=domain|p=path|e=expiresAt followed by '#'; decode
            // relies on none of these fields containing '#' or '|'.
            sb.append(cookie.name()).append("=").append(cookie.value()).append("|d=")
              .append(cookie.domain()).append("|p=").append(cookie.path()).append("|e=")
              .append(cookie.expiresAt()).append("#");
        }
        return sb.toString();
    }

    private List<Cookie> decode(String cookieStr) {
        List<Cookie> list = new ArrayList<>();
        String[] items = cookieStr.split("#");
        for (String item : items) {
            if (TextUtils.isEmpty(item)) continue;
            // A parse or build error drops only that entry, for example a non-numeric e= value.
            try {
                String[] parts = item.split("\\|");
                String nameValue = parts[0];
                // Splitting at the first '=' keeps any further '=' inside the value.
                String[] nv = nameValue.split("=", 2);
                String name = nv[0];
                String value = nv.length > 1 ? nv[1] : "";
                String domain = "", path = "/";
                long exp = COOKIE_MAX_DATE;
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].startsWith("d=")) domain = parts[i].substring(2);
                    else if (parts[i].startsWith("p=")) path = parts[i].substring(2);
                    else if (parts[i].startsWith("e=")) exp = Long.parseLong(parts[i].substring(2));
                }
                // Entries without a d= field, or with an empty one, are skipped.
                if (TextUtils.isEmpty(domain)) continue;
                Cookie.Builder cookieBuilder = new Cookie.Builder().name(name).value(value).domain(domain).path(path).expiresAt(exp);
                list.add(cookieBuilder.build());
            } catch (Exception ignored) {
            }
        }
        return list;
    }
}
