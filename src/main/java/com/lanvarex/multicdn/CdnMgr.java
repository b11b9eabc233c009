/*
 * Keeps the game engine's CDN choice and answers JavaScript queries about it through CallJS
 * callbacks. init binds the activity and clears the changed-CDN flag. The query methods report the
 * current URL, a cache key for a URL, or the flag, and do nothing until init has set a context.
 * switchGameUrl checks a requested URL, then restartEngine stores it in CdnRouter, shows the
 * splash, sets the flag and restarts the activity's engine, putting the old URL and flag back if
 * that throws.
 */
package com.lanvarex.multicdn;

import android.util.Log;

import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.CallJS;
import com.lanvarex.splash.SplashDialogMgr;

public class CdnMgr
{
    private static final String TAG = "MultiCdnBdg";

    /**
     * Refuses a second switch while one is under way; restartEngine sets it at the start and
     * clears it in finally on both success and failure.
     */
    private volatile boolean mCdnSwitching = false;
    private static CdnMgr instance;
    private MainActivity ctx;
    /**
     * Becomes true once a switch reaches the engine restart, and is reported to JS as "1" or "0".
     */
    private boolean mIsChangeCdn = false;

    public static CdnMgr ins()
    {
        if (instance == null)
        {
            synchronized (CdnMgr.class)
            {
                if (instance == null)
                {
                    instance = new CdnMgr();
                }
            }
        }
        return instance;
    }

    public void init(MainActivity ctx)
    {
        this.ctx = ctx;
        mIsChangeCdn = false;
    }

    public boolean isChangeCdn()
    {
        return mIsChangeCdn;
    }

    /**
     * Falls back to the built-in URL when CdnRouter holds no active URL, which it reports as an
     * empty string.
     */
    public String getCurrentCdn()
    {
        String url = CdnRouter.getActiveGameUrl(ctx);
        if (!url.isEmpty())
        {
            return url;
        }
        return "https://cdn-game.example/res_android_v4/index.js";
    }

    public void getCurrentGameUrl()
    {
        if (ctx != null)
        {
            CallJS.ins().getCurrentGameUrlCB(true, getCurrentCdn());
        }
    }
    /**
     * Success is always reported; the key is empty for a null or blank url.
     */
    public void getCdnCacheKey(String url)
    {
        if (ctx != null)
        {
            String cacheKey = CdnUrlUtils.gameUrlToCacheKey(url);
            CallJS.ins().getCdnCacheKeyCB(true, cacheKey.isEmpty() ? "" : cacheKey);
        }
    }

    public void getIsChangeCdn()
    {
        if (ctx != null)
        {
            CallJS.ins().getIsChangeCdnCB(true, mIsChangeCdn ? "1" : "0");
        }
    }

    /**
     * Unlike the query methods, this sends its callback even when init has not been called.
     */
    public void setIsChangeCdn(boolean isChangeCdn)
    {
        this.mIsChangeCdn = isChangeCdn;
        CallJS.ins().setIsChangeCdnCB(true, this.mIsChangeCdn ? "1" : "0");
    }

    /**
     * Checks run in order: context, then URL validity, then the busy flag. Only failures are
     * reported through switchGameUrlCB here; a successful switch ends in the engine restart with
     * no callback from this class.
     */
    public void switchGameUrl(String url) {
        String gameUrl = CdnUrlUtils.normalizeGameUrl(url);
        if (ctx == null) {
            Log.e(TAG, "switchGameUrl: MainActivity is null");
            CallJS.ins().switchGameUrlCB(false, "switchGameUrl: MainActivity is null");
            return;
        }
        if (!CdnUrlUtils.isValidGameUrl(gameUrl)) {
            Log.e(TAG, "switchGameUrl: invalid url " + url);
            CallJS.ins().switchGameUrlCB(false, "switchGameUrl: invalid url " + url);
            return;
        }

        if (gameUrl.trim().isEmpty())
        {
            Log.e(TAG, "restartForGameUrl: empty gameUrl");
            CallJS.ins().switchGameUrlCB(false, "restartForGameUrl: empty gameUrl");
            return;
        }
        if (mCdnSwitching)
        {
            Log.e(TAG, "restartForGameUrl: cdn is switching");
            CallJS.ins().switchGameUrlCB(false, "restartForGameUrl: cdn is switching");
            return;
        }
        Log.i(TAG, "switchGameUrl restart: " + gameUrl);
        restartEngine(gameUrl);
    }

    private void restartEngine(String gameUrl)
    {
        mCdnSwitching = true;
        final String oldUrl = CdnRouter.getActiveGameUrl(ctx);
        Log.i(TAG, "切换CDN：新url=" + gameUrl + " 旧CDN=" + (oldUrl.isEmpty() ? "https://cdn-game.example/res_android_v4/index.js" : oldUrl));
        final long t0 = System.currentTimeMillis();
        // Taken through getCurrentCdn, so when no URL was active the rollback saves the built-in
        // default rather than leaving the session empty.
        final String oldCdn = getCurrentCdn();
        final boolean oldChangeCdn = mIsChangeCdn;
        try
        {
            CdnRouter.saveActiveGameUrl(ctx, gameUrl);
            SplashDialogMgr.ins().showWithPercent(-1.0);
            // Set before the restart; a failed restart puts it back.
            mIsChangeCdn = true;
            ctx.restartEngine();
        }
        catch (Exception e)
        {
            // A failed restart puts the previous URL and flag back and tells JS.
            Log.e(TAG, "restartForGameUrl failed url=" + gameUrl, e);
            CdnRouter.saveActiveGameUrl(ctx, oldCdn);
            mIsChangeCdn = oldChangeCdn;
            CallJS.ins().switchGameUrlCB(false, "restartForGameUrl failed url=" + gameUrl);
        }
        finally
        {
            mCdnSwitching = false;
            Log.i(TAG, "restartForGameUrl end totalMs=" + (System.currentTimeMillis() - t0));
        }
    }
}
