/*
 * Holds the process-wide active game URL in a static field and picks the URL to start with: the
 * session value if valid, otherwise the caller's default, otherwise the built-in address.
 */
package com.lanvarex.multicdn;

import android.content.Context;
import android.util.Log;

public final class CdnRouter
{
    private static final String TAG = "CdnRouter";
    /**
     * Held only in memory, so each new process starts with "", which isValidGameUrl rejects;
     * volatile makes a write visible to other threads.
     */
    private static volatile String sActiveGameUrl = "";

    private CdnRouter() {}

    /** 进程级会话优先使用本次选择的 CDN，否则用传入的 default，仍无效时用内置默认地址。 */
    public static String resolveInitialGameUrl(Context ctx, String defaultFromManifest)
    {
        String fromSession = getActiveGameUrl(ctx);
        if (CdnUrlUtils.isValidGameUrl(fromSession))
        {
            Log.i(TAG, "resolveInitialGameUrl from session: " + fromSession);
            return fromSession;
        }
        String u = CdnUrlUtils.isValidGameUrl(defaultFromManifest) ? defaultFromManifest : "https://cdn-game.example/res_android_v4/index.js";
        Log.i(TAG, "resolveInitialGameUrl from default: " + u);
        return u;
    }

    /**
     * An invalid URL is dropped with a warning and the previous value stays; a valid one is stored
     * trimmed.
     */
    public static void saveActiveGameUrl(Context ctx, String gameUrl)
    {
        if (!CdnUrlUtils.isValidGameUrl(gameUrl))
        {
            Log.w(TAG, "saveActiveGameUrl ignored invalid url: " + gameUrl);
            return;
        }
        sActiveGameUrl = CdnUrlUtils.normalizeGameUrl(gameUrl);
    }

    public static String getActiveGameUrl(Context ctx)
    {
        return sActiveGameUrl != null ? sActiveGameUrl : "";
    }
}
