/*
 * Hosts the game engine. onCreate sets up the shell's singletons, resolves the start URL, creates
 * the static SDKMgr and starts battery reports. Every later lifecycle, result and configuration
 * callback is passed to sdkMgr.masterSDK. restartEngine reloads the game page inside the running
 * engine. All the lifecycle methods read the static sdkMgr, so they depend on onCreate having
 * assigned it.
 */
package com.lanvarex.cp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.lanvarex.ducall.CallJS;
import com.lanvarex.ducall.JSBdg;
import com.lanvarex.multicdn.CdnMgr;
import com.lanvarex.multicdn.CdnRouter;
import com.lanvarex.multicdn.CdnUrlUtils;
import com.lanvarex.res.LocalResMgr;
import com.lanvarex.sdk.SDKMgr;
import com.lanvarex.splash.SplashDialogMgr;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. It sets up the shell's singletons, starts the game at the URL CdnRouter resolves,
 * creates SDKMgr (which initialises the master SDK) and hands every lifecycle call on to the
 * master SDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Static so other shell classes can reach it; assigned in onCreate and read by every lifecycle
     * method here.
     */
    public static SDKMgr sdkMgr;

    private String gameUrl;

    /**
     * Reports the battery to JS once JS has asked for it (JSBdg.onBatteryChange): level in percent
     * and whether it is charging.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered the whole time, but nothing reaches JS until
            // SDKMgr.isBatteryChange is set.
            if (!SDKMgr.isBatteryChange) {
                return;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            JSONObject json = new JSONObject();
            try {
                // Percent from level and scale: level 45 of scale 50 gives 90. A missing level or
                // a scale of zero or less gives -1 and avoids a bad division.
                json.put("level", level < 0 || scale <= 0 ? -1 : level * 100 / scale);
                // A full battery is reported as charging too.
                json.put("isCharging", status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even if a put failed, with whatever fields were set.
            CallJS.ins().onBatteryChangeCB(json);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so JSBdg holds this activity before the rest of the setup runs.
        JSBdg.mMainActivity = this;
        SplashDialogMgr.ins().init(this);
        SplashDialogMgr.ins().showSplash();
        LocalResMgr.ins().init(this);
        CdnMgr.ins().init(this);
        gameUrl = CdnRouter.resolveInitialGameUrl(this, null);
        Log.i(TAG, "game url: " + gameUrl);
        // Created only after the singletons exist and the URL is resolved; every lifecycle method
        // below uses it.
        sdkMgr = new SDKMgr(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives at once as
        // well as later changes.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Loads the game again in place from the URL CdnRouter now holds (CdnMgr saves it first).
     */
    public void restartEngine() {
        gameUrl = CdnRouter.getActiveGameUrl(this);
        Log.i(TAG, "restart at " + gameUrl);
        // The URL is escaped for a single-quoted JS string, so a quote in it cannot end the
        // literal; setting location.href reloads the page in the engine without recreating the
        // activity.
        ConchJNI.RunJS("window.location.href='" + CdnUrlUtils.escapeForJsSingleQuotedString(gameUrl) + "'");
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkMgr.masterSDK.onStart(this);
        // JS hears of start, and in onStop of stop, only when SDKMgr's flag for it is set.
        if (sdkMgr.activityStarted) {
            CallJS.ins().onActivityStartedCB();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkMgr.masterSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkMgr.masterSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkMgr.masterSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkMgr.masterSDK.onStop(this);
        if (sdkMgr.activityStopped) {
            CallJS.ins().onActivityStoppedCB();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, and super.onDestroy runs last, after the SDK, the splash
        // and local resources are torn down.
        unregisterReceiver(batteryReceiver);
        sdkMgr.masterSDK.onDestroy(this);
        SplashDialogMgr.ins().destroySplash();
        LocalResMgr.ins().destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkMgr.masterSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkMgr.masterSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkMgr.masterSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkMgr.masterSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkMgr.masterSDK.onSaveInstanceState(this, outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdkMgr.masterSDK.onWindowFocusChanged(hasFocus);
    }
}
