/*
 * Receives requests from the game's JavaScript layer as static methods and forwards each one to a
 * native handler. The handlers are the splash dialog manager, the SDK manager in
 * MainActivity.sdkMgr, the local resource manager, the CDN manager and DeviceUtils. Every method
 * posts a Runnable to m_Handler, which is bound to the main looper, so the work runs later on the
 * main thread whatever thread made the call. Nothing is returned here. CallJS addresses its
 * callbacks to this class and posts them on this same handler, so requests and callbacks share one
 * main-thread queue.
 */
package com.lanvarex.ducall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvarex.cp.MainActivity;
import com.lanvarex.multicdn.CdnMgr;
import com.lanvarex.res.LocalResMgr;
import com.lanvarex.splash.SplashDialogMgr;
import com.lanvarex.utils.DeviceUtils;

import java.util.Objects;

public class JSBdg {

    /**
     * Built from Looper.getMainLooper() when the class is first initialized, so it works no matter
     * which thread triggers that. It is public so CallJS can post its callbacks on it too.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Starts null and within this class is only read, by getNotchInfo and getStatusHeight. Those
     * pass whatever value it holds when their Runnable runs, null included, on to DeviceUtils.
     */
    public static MainActivity mMainActivity = null;

    public static void hideSplash() {
        // Every SplashDialogMgr call happens inside the posted Runnable, so the splash methods
        // change the dialog only from the main thread. closeSplashDialog does the same as this
        // method.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().hideSplash();
            }
        });
    }

    public static void showSplash() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().showSplash();
            }
        });
    }

    /**
     * setFontColor, showTips and bgColor pass their string unchanged; no format check is made
     * here.
     */
    public static void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().setFontColor(color);
            }
        });
    }

    public static void showTips(final String type) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().showTips(type);
            }
        });
    }

    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().bgColor(color);
            }
        });
    }

    /**
     * The percent is forwarded as given; no clamping or scaling happens here.
     */
    public static void loading(final double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().setPercent(percent);
            }
        });
    }

    public static void showTextInfo(final boolean show) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SplashDialogMgr.ins().showTextInfo(show);
            }
        });
    }

    public static void init(final String jsonString) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The sdkMgr null check runs when the Runnable runs, not when init is called. A
                // request made before MainActivity.sdkMgr is set is therefore dropped without any
                // error or callback. Every SDK-forwarding method below follows the same pattern.
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.init();
                }
            }
        });
    }

    public static void login(final String jsonStr) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.login();
                }
            }
        });
    }

    public static void onSDKLogout(final String jsonString) {
        // This print happens immediately on the calling thread, before the work is posted, so it
        // appears even if sdkMgr is null when the Runnable runs.
        System.out.println("as >>> setLogoutCallback");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.onSDKLogout();
                }
            }
        });
    }

    public static void onBatteryChange() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.onBatteryChange();
                }
            }
        });
    }

    public static void logout(final String jsonString) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.logout();
                }
            }
        });
    }

    public static void getAccountInfo() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.getAccountInfo();
                }
            }
        });
    }

    public static void switchUser() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.switchUser();
                }
            }
        });
    }

    public static void service(final String jsonString) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    // The JSON text is handed on unchanged; submitUserInfo, getValue, setValue and
                    // the other string-taking SDK methods do the same.
                    MainActivity.sdkMgr.service(jsonString);
                }
            }
        });
    }

    public static void submitUserInfo(final String jsonString) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.submitUserInfo(jsonString);
                }
            }
        });
    }

    public static void getIsLogin() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.getIsLogin();
                }
            }
        });
    }

    public static void getValue(final String jsonStr) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.getValue(jsonStr);
                }
            }
        });
    }

    public static void setValue(final String jsonStr) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.setValue(jsonStr);
                }
            }
        });
    }

    public static void exitGame() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.exitGame();
                }
            }
        });
    }

    public static void sendMessageToPlatform(final String jsonString) {
        // Logged on the calling thread at entry, so the request is recorded even when the posted
        // call is later skipped because sdkMgr is null.
        Log.w("JSBdg", "sendMessageToPlatform--start: " + jsonString);
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.sendMessageToPlatform(jsonString);
                }
            }
        });
    }

    public static void onActivityStarted(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.onActivityStarted();
                }
            }
        });
    }

    public static void onActivityStopped(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.onActivityStopped();
                }
            }
        });
    }

    public static void copyContent(final String text) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    // The text is passed unchanged to the SDK manager; nothing is trimmed or
                    // checked here.
                    MainActivity.sdkMgr.copyContent(text);
                }
            }
        });
    }

    public static void userCenter(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.userCenter();
                }
            }
        });
    }

    public static void submitUserOnlineTime(final String text){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.submitUserOnlineTime(text);
                }
            }
        });
    }

    public static void submitGiftCode(final String text) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.submitGiftCode(text);
                }
            }
        });
    }

    public static void getChannelName() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.getChannelName();
                }
            }
        });
    }

    public static void openExternalUrlWindow(final String url) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.openExternalUrlWindow(url);
                }
            }
        });
    }

    public static void closeExternalUrlWindow() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.closeExternalUrlWindow();
                }
            }
        });
    }

    public static void closeSplashDialog() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Identical to hideSplash: both post the same SplashDialogMgr.hideSplash() call.
                SplashDialogMgr.ins().hideSplash();
            }
        });
    }

    // 退出游戏
    public static void exit(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Calls sdkMgr.exit(), a different SDK method from the sdkMgr.exitGame() used by
                // exitGame, under the same null check.
                if (MainActivity.sdkMgr != null) {
                    MainActivity.sdkMgr.exit();
                }
            }
        });
    }

    // 获取 bgLoading的base64
    public static void getBgLoadingBase64() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Not gated on sdkMgr: the resource and CDN requests below run on their managers'
                // singletons regardless of SDK state.
                LocalResMgr.ins().getBgLoadingBase64();
            }
        });
    }

    // 获取Spine的文件路径
    public static void getSpinePath() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Always passes null as the argument to getSpinePath.
                LocalResMgr.ins().getSpinePath(null);
            }
        });
    }

    public static void switchGameUrl(final String gameUrl) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The URL string is forwarded unchanged; getCdnCacheKey passes its argument the
                // same way.
                CdnMgr.ins().switchGameUrl(gameUrl);
            }
        });
    }

    public static void getCurrentGameUrl() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CdnMgr.ins().getCurrentGameUrl();
            }
        });
    }

    public static void getCdnCacheKey(final String gameUrl) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CdnMgr.ins().getCdnCacheKey(gameUrl);
            }
        });
    }

    public static void getIsChangeCdn() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CdnMgr.ins().getIsChangeCdn();
            }
        });
    }

    public static void setIsChangeCdn(final String data) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" maps to true, while null, "0", "true" and "01" all
                // give false. Objects.equals keeps a null data from throwing.
                CdnMgr.ins().setIsChangeCdn(Objects.equals(data, "1"));
            }
        });
    }

    public static void getNotchInfo() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // mMainActivity is read when the Runnable runs, so an assignment made after the
                // call but before it executes is still seen.
                DeviceUtils.getNotchInfo(mMainActivity);
            }
        });
    }

    public static void getStatusHeight() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Like getNotchInfo, this runs on the main thread and passes the activity as it
                // stands at that moment.
                DeviceUtils.getStatusHeight(mMainActivity);
            }
        });
    }
}
