/*
 * String helpers for game URLs: trimming, a validity check, mapping a URL to a directory-style
 * cache key, and escaping text for a JavaScript single-quoted literal. The cache key comes from
 * java.net.URI when that yields a host, and from plain string cuts otherwise.
 */
package com.lanvarex.multicdn;

import android.net.Uri;
import android.util.Log;

import java.net.URI;

public final class CdnUrlUtils
{
    private static final String TAG = "CdnUrlUtils";

    private CdnUrlUtils() {}

    /**
     * Null becomes "", so callers can test the result with isEmpty.
     */
    public static String normalizeGameUrl(String gameUrl)
    {
        if (gameUrl == null) return "";
        return gameUrl.trim();
    }

    /**
     * 目录 key：
     * {@code hostname + 最后一段是文件名时去掉最后一段路径再替换 '/' 为 '_'}
     */
    public static String gameUrlToCacheKey(String gameUrl)
    {
        gameUrl = normalizeGameUrl(gameUrl);
        if (gameUrl.isEmpty()) return "";
        try
        {
            URI uri = new URI(gameUrl);
            String host = uri.getHost();
            if (host == null || host.isEmpty())
            {
                return fallbackKey(gameUrl);
            }
            // getPath leaves out the query and fragment, so neither reaches the key.
            String path = uri.getPath();
            if (path == null) path = "";
            while (path.endsWith("/"))
            {
                path = path.substring(0, path.length() - 1);
            }
            int lastSlash = path.lastIndexOf('/');
            String lastSegment = lastSlash >= 0 ? path.substring(lastSlash + 1) : "";
            if (!lastSegment.isEmpty() && lastSegment.contains("."))
            {
                path = lastSlash >= 0 ? path.substring(0, lastSlash) : "";
            }
            return (host + path).replace('/', '_');
        }
        catch (Exception e)
        {
            Log.w(TAG, "gameUrlToCacheKey fallback: " + gameUrl, e);
            return fallbackKey(gameUrl);
        }
    }

    /**
     * Used when URI parsing throws or yields no host. It strips the scheme, anything after '?',
     * trailing slashes and a dotted last segment, then turns '/' into '_'; a fragment stays in the
     * key.
     */
    private static String fallbackKey(String gameUrl)
    {
        String rest = gameUrl;
        if (rest.startsWith("http://")) rest = rest.substring(7);
        else if (rest.startsWith("https://")) rest = rest.substring(8);
        int q = rest.indexOf('?');
        if (q >= 0) rest = rest.substring(0, q);
        while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        int lastSlash = rest.lastIndexOf('/');
        if (lastSlash >= 0)
        {
            String last = rest.substring(lastSlash + 1);
            if (!last.isEmpty() && last.contains("."))
            {
                rest = rest.substring(0, lastSlash);
            }
        }
        return rest.replace('/', '_');
    }

    public static boolean isValidGameUrl(String gameUrl)
    {
        gameUrl = normalizeGameUrl(gameUrl);
        if (gameUrl.length() < 8) return false;
        Uri u = Uri.parse(gameUrl);
        String scheme = u.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && u.getHost() != null
                && !u.getHost().isEmpty();
    }

    public static String escapeForJsSingleQuotedString(String s)
    {
        if (s == null) return "";
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}
