/*
 * Sends results and events from the native side back to the game's JavaScript layer, with one
 * shared instance obtained through ins(). Every callback method except getStatusHeightCB and
 * getNotchInfoCB captures its arguments and posts a Runnable to JSBdg.m_Handler. That Runnable
 * then calls ExportJavaFunction.CallBackToJS with JSBdg.class as target, a callback name and a
 * payload, on the main thread in posting order. A payload is a JSON string built here or passed
 * in, an empty string, or a plain boolean or int. Two methods instead reload the page through
 * ConchJNI.RunJS.
 */
package com.lanvarex.ducall;

import android.util.Log;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CallJS {
    /**
     * Created lazily by ins() and never reset, so every caller shares one object; the class holds
     * no other state.
     */
    private static CallJS instance;

    public static CallJS ins() {
        // The outer null check skips locking once the instance exists. The inner check, made while
        // holding the lock on CallJS.class, stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (CallJS.class) {
                if (instance == null) {
                    instance = new CallJS();
                }
            }
        }
        return instance;
    }

    /**
     * json.toString() is evaluated inside the Runnable, so the text sent reflects the object's
     * contents when the main thread runs it, not when initCB was called. The other JSONObject
     * callbacks behave the same way.
     */
    public void initCB(final JSONObject json) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "init", json.toString());
            }
        });
    }

    /**
     * The string is forwarded unchanged as the payload, with no parsing or validation here.
     */
    public void onSDKLogoutCB(final String json) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "onSDKLogout", json);
            }
        });
    }

    public void onBatteryChangeCB(final JSONObject json) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "onBatteryChange", json.toString());
            }
        });
    }

    /**
     * Both log lines run on the main thread around the callback, so in the log they bracket the
     * CallBackToJS call and the payload it carried.
     */
    public void loginCB(final String jsonUInfo) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(">>>>>>dev>>>>>>", ">>>>>>dev>>>>>>调用游戏的onLoginCb()，携带参数为：" + jsonUInfo);
                ExportJavaFunction.CallBackToJS(JSBdg.class, "login", jsonUInfo);
                Log.e(">>>>>>dev>>>>>>", ">>>>>>dev>>>>>>" + "调用结束：onLoginCb()");
            }
        });
    }

    /**
     * Carries no data, so an empty string is the payload. switchUserCB, submitUserInfoCB,
     * setValueCB, exitGameCB and the review, user-center, submit and url-window callbacks further
     * down follow the same pattern.
     */
    public void logoutCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "logout", "");
            }
        });
    }

    public void getAccountInfoCB(final JSONObject json) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getAccountInfo", json.toString());
            }
        });
    }

    public void switchUserCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "switchUser", "");
            }
        });
    }

    public void serviceCB(final String jsonStr) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "service", jsonStr);
            }
        });
    }

    public void submitUserInfoCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "submitUserInfo", "");
            }
        });
    }

    public void getGameFriendsCB(final JSONObject json) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getGameFriends", json.toString());
            }
        });
    }

    /**
     * Passes the boolean itself rather than JSON text.
     */
    public void getIsLoginCB(final boolean isLogin) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getIsLogin", isLogin);
            }
        });
    }

    public void getValueCB(final String jsonStr) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getValue", jsonStr);
            }
        });
    }

    public void setValueCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "setValue", "");
            }
        });
    }

    public void exitGameCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "exitGame", "");
            }
        });
    }

    public void sendMessageToPlatformCB(final JSONObject result) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "sendMessageToPlatform", result.toString());
            }
        });
    }

    /**
     * @brief: conch刷新页面的Javascript调用。
     */
    public void onJsReload(boolean isAIM) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Instead of a named callback, runs window.location.reload() in the JavaScript
                // context through ConchJNI.RunJS, reloading the page; freshWindowCB does exactly
                // the same.
                ConchJNI.RunJS("window.location.reload()");
            }
        });
    }

    public void initVideoAdCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports true; no failure case is sent from here.
                ExportJavaFunction.CallBackToJS(JSBdg.class, "initVideoAd", true);
            }
        });
    }

    /**
     * type == 1 unboxes the Integer, so a null type throws when the Runnable runs on the main
     * thread, not at the call site.
     */
    public void showVideoAdCB(final Integer type, final String msg) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // result is true only for type 1. Example: type 1 with msg "ok" sends result
                    // true, type 1, msg "ok"; type 0 sends result false, type 0, msg "ok".
                    jsonObject.put("result", type == 1);
                    jsonObject.put("type", type);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    // If a put fails, the stack trace is printed and the callback below is still
                    // sent with whatever fields were added before the failure.
                    e.printStackTrace();
                }
                ExportJavaFunction.CallBackToJS(JSBdg.class, "showVideoAd", jsonObject.toString());
            }
        });
    }

    /**
     * The boxed Boolean is forwarded as is; queryAccountBindCB does the same under its own
     * callback name.
     */
    public void accountBindCB(final Boolean iBind) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "accountBind", iBind);
            }
        });
    }

    public void queryAccountBindCB(final Boolean iBind){
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "queryAccountBind", iBind);
            }
        });
    }
    
    /**
     * Sends a constant true, so the JS side learns only that the event happened;
     * onActivityStoppedCB and copyContentCB work the same way.
     */
    public void onActivityStartedCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "onActivityStarted", true);
            }
        });
    }

    public void onActivityStoppedCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "onActivityStopped", true);
            }
        });
    }
    
    public void copyContentCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "copyContent", true);
            }
        });
    }
    
    public void freshWindowCB() {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ConchJNI.RunJS("window.location.reload()");
            }
        });
    }

    public void reviewCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "review", "");
            }
        });
    }

    public void userCenterCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "userCenter", "");
            }
        });
    }

    public void submitFirebaseCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "submitFirebase", "");
            }
        });
    }

    public void submitAdjustCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "submitAdjust", "");
            }
        });
    }


    public void openExternalUrlWindowCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "openExternalUrlWindow", "");
            }
        });
    }

    public void closeExternalUrlWindowCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "closeExternalUrlWindow", "");
            }
        });
    }

    public void submitUserOnlineTimeCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "submitUserOnlineTime", "");
            }
        });
    }

    public void submitGiftCodeCB()
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "submitGiftCode", "");
            }
        });
    }

    /**
     * The channel name is forwarded unchanged. getBgLoadingBase64CB and getSpinePathCB likewise
     * pass their single string straight through.
     */
    public void getChannelNameCB(String cName)
    {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getChannelName", cName);
            }
        });
    }

    public void getBgLoadingBase64CB(String data) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getBgLoadingBase64", data);
            }
        });
    }

    public void getSpinePathCB(String url) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBdg.class, "getSpinePath", url);
            }
        });
    }

    /**
     * The five CDN callbacks differ only in the name they hand to doCdnCacheCB. That name becomes
     * both the JS callback name and the funName field of the payload.
     */
    public void switchGameUrlCB(boolean result, String data) {
        doCdnCacheCB("switchGameUrl", result, data);
    }

    public void getCurrentGameUrlCB(boolean result, String data) {
        doCdnCacheCB("getCurrentGameUrl", result, data);
    }

    public void getCdnCacheKeyCB(boolean result, String data) {
        doCdnCacheCB("getCdnCacheKey", result, data);
    }

    public void getIsChangeCdnCB(boolean result, String data) {
        doCdnCacheCB("getIsChangeCdn", result, data);
    }

    public void setIsChangeCdnCB(boolean result, String data) {
        doCdnCacheCB("setIsChangeCdn", result, data);
    }

    /**
     * Builds the payload on the main thread with fields result, funName and data, then calls back
     * under funName. Example: switchGameUrlCB(true, "u") posts a callback named switchGameUrl
     * whose payload has result true, funName "switchGameUrl" and data "u".
     */
    private void doCdnCacheCB(final String funName, final boolean result, final String data) {
        JSBdg.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", result);
                    jsonObject.put("funName", funName);
                    jsonObject.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ExportJavaFunction.CallBackToJS(JSBdg.class, funName, jsonObject.toString());
            }
        });
    }

    /**
     * Not posted to m_Handler, so CallBackToJS runs immediately on whichever thread calls this,
     * with the int height as the payload.
     */
    public void getStatusHeightCB(int height) {
        ExportJavaFunction.CallBackToJS(JSBdg.class, "getStatusHeight", height);
    }

    /**
     * Also runs on the caller's thread without posting.
     */
    public void getNotchInfoCB(int isNotch) {
        // Indices 0 to 3 are read as left, top, right and bottom, so the returned array must hold
        // at least four entries.
        int[] safeInsetList = ExportJavaFunction.getSafeInsetRect();
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: isNotch 1 with insets {0, 80, 0, 0} sends isNotch 1, left 0, top 80, right
            // 0, bottom 0.
            jsonObject.put("isNotch", isNotch);
            jsonObject.put("left", safeInsetList[0]);
            jsonObject.put("top", safeInsetList[1]);
            jsonObject.put("right", safeInsetList[2]);
            jsonObject.put("bottom", safeInsetList[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ExportJavaFunction.CallBackToJS(JSBdg.class, "getNotchInfo", jsonObject.toString());
    }
}
