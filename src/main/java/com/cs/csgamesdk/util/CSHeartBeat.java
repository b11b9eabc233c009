/*
 * Keeps one repeating heartbeat on the main looper. startHeartBeat builds a Runnable that posts
 * the user name, token, game id and device data to Constant.SDK_HEARTBEAT_URL, then reschedules
 * itself three minutes later. handler and beat are shared statics, so one loop runs at a time, and
 * removeCallbacks stops it.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSGameSDK;

import java.util.HashMap;

/**
 * While the user is in the game: the heartbeat (Constant.SDK_HEARTBEAT_URL) at once and then every
 * three minutes, on the main thread. A new start replaces the running one.
 */
public class CSHeartBeat {
    private static final String TAG = "CSHeartBeat";
    private static final long INTERVAL = 3 * 60 * 1000L;
    private static Handler handler;
    private static Runnable beat;

    public static void startHeartBeat(final Activity activity, final String username, final String token) {
        // Must run before handler is replaced: removeCallbacks on a Handler only clears messages
        // that this handler posted, so the old loop would otherwise keep going.
        removeCallbacks();
        handler = new Handler(Looper.getMainLooper());
        beat = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.putAll(DevicesUtil.getpublicData(activity));
                params.put("username", username);
                params.put("access_token", token);
                if (CSGameSDK.mGameParams != null) {
                    params.put("game_id", CSGameSDK.mGameParams.getGameId());
                }
                CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(activity, Constant.SDK_HEARTBEAT_URL, params, null, false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "heartbeat: " + response);
                    }

                    @Override
                    public void onCancel() {
                        Logger.e(TAG, "heartbeat not sent");
                    }
                });
                // The next beat is scheduled right after the request is handed off, without
                // waiting for the response and also after a failure, so the loop never stops on
                // its own.
                handler.postDelayed(this, INTERVAL);
            }
        };
        handler.post(beat);
    }

    public static void removeCallbacks() {
        if (beat != null) {
            handler.removeCallbacks(beat);
            // Clearing beat makes a second call a no-op; handler itself is kept.
            beat = null;
        }
    }
}
