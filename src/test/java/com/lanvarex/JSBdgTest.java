/*
 * Calls JSBdg entry points on a MainActivity built for each test and reads the outcome where the
 * game side would see it. That means replies in ExportJavaFunction.replies, scripts in
 * ConchJNI.scripts, the splash dialog, saved preferences, and the activity's window, clipboard and
 * started intents. setUp clears both lists once the activity has started, so anything in them
 * comes from the call under test. Calls post their work to the main looper, which is why reply()
 * idles before it reads. Some calls are answered only after init(), others without it.
 */
package com.lanvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.JSBdg;
import com.lanvarex.splash.SplashDialog;
import com.lanvarex.splash.SplashDialogMgr;
import com.lib.csmaster.utils.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Backend;

/** The game's calls through JSBdg on a started MainActivity, read back from the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSBdgTest {
    /**
     * Its host and first directory make up the cache key expected in the URL-switch test.
     */
    private static final String GAME_URL = "https://cdn-game.example/res_android_v4/index.js";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // One process per test: the splash singleton keeps the dialog of the activity it first saw.
        Field splashMgr = SplashDialogMgr.class.getDeclaredField("instance");
        splashMgr.setAccessible(true);
        splashMgr.set(null, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling before the clear lets startup replies land first, so they are wiped rather than
        // taken as answers to the test's calls.
        ShadowLooper.idleMainLooper();
        ExportJavaFunction.replies.clear();
        ConchJNI.scripts.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The last reply JS got under that name after the posted work ran, or null. */
    private static Object reply(String method) {
        ShadowLooper.idleMainLooper();
        Object value = null;
        for (Object[] r : ExportJavaFunction.replies) {
            if (r[0].equals(method)) {
                value = r[1];
            }
        }
        return value;
    }

    private static JSONObject json(String method) throws Exception {
        return new JSONObject((String) reply(method));
    }

    private static SplashDialog splash() {
        // The first SplashDialog shown is taken; the singleton reset in setUp makes it the one
        // built for this test's activity.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SplashDialog) {
                return (SplashDialog) d;
            }
        }
        throw new AssertionError("no splash");
    }

    private void init() {
        JSBdg.init("");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splashControls() throws Exception {
        SplashDialog splash = splash();
        assertTrue(splash.isShowing());
        // One idle applies all four calls. loading(42.7) shows (42%), with the fraction dropped
        // rather than rounded, and #ff0000 comes back with full alpha as 0xffff0000.
        JSBdg.showTextInfo(true);
        JSBdg.loading(42.7);
        JSBdg.setFontColor("#ff0000");
        JSBdg.bgColor("#00ff00");
        ShadowLooper.idleMainLooper();
        TextView tips = splash.findViewById(layaair.game.R.id.tipsView);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertTrue(tips.getText().toString().endsWith("(42%)"));
        assertEquals(0xffff0000, tips.getCurrentTextColor());
        assertEquals(0xff00ff00, ((ColorDrawable) splash.findViewById(layaair.game.R.id.layout).getBackground()).getColor());
        // The tip key NetworkError is shown as the network_error string rather than as the key
        // itself.
        JSBdg.showTips("NetworkError");
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(layaair.game.R.string.network_error), tips.getText().toString());
        JSBdg.hideSplash();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
        JSBdg.showSplash();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isShowing());
        JSBdg.closeSplashDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
        // Closed at once, as MainActivity.onDestroy does: the one-second tick ends with it.
        JSBdg.showSplash();
        ShadowLooper.idleMainLooper();
        SplashDialogMgr.ins().destroySplash();
        assertFalse(splash.isShowing());
        // The handler field is private and read by reflection; hasMessages(0) checks that no tick
        // is left queued.
        Field ticks = SplashDialog.class.getDeclaredField("mSplashHandler");
        ticks.setAccessible(true);
        assertFalse(((Handler) ticks.get(splash)).hasMessages(0));
    }

    @Test
    public void initRepliesWithDeviceAndGame() throws Exception {
        init();
        JSONObject init = json("init");
        assertEquals(0, init.getInt("initType"));
        assertEquals("1001", init.getString("gameId"));
        assertEquals("Security", init.getString("gameName"));
        assertEquals("9377", init.getString("platName"));
        // deviceId and cdnUrl are only checked for being present and using https.
        assertFalse(init.getString("deviceId").isEmpty());
        assertTrue(init.getString("cdnUrl").startsWith("https://"));
        assertFalse(init.getBoolean("isChangeCdn"));
    }

    @Test
    public void sendMessageToPlatformIsDroppedBeforeInitThenAnswersEachType() throws Exception {
        // Sent before init, the message gets no reply at all, not even a false result.
        JSBdg.sendMessageToPlatform("{\"type\":\"hasInitSdk\",\"args\":\"\"}");
        assertNull(reply("sendMessageToPlatform"));
        init();
        String[] types = {"hasInitSdk", "hasLogin", "hasSwitchUser", "checkIsExit", "hasUserCenter"};
        // Results pair with types by index. The SDK is initialised and nobody is logged in, so
        // hasInitSdk is true and hasLogin false. checkIsExit is true, and the switch-user and
        // user-centre queries are false.
        boolean[] results = {true, false, false, true, false};
        for (int i = 0; i < types.length; i++) {
            JSBdg.sendMessageToPlatform("{\"type\":\"" + types[i] + "\",\"args\":\"\"}");
            JSONObject r = json("sendMessageToPlatform");
            assertEquals(types[i], r.getString("type"));
            assertEquals(types[i], results[i], r.getBoolean("result"));
        }
    }

    @Test
    public void missingRequiredFieldsGiveNoReply() {
        init();
        // Each payload lacks what the working calls below carry. submitUserInfo has no action or
        // role name, submitUserOnlineTime has no totalOnlineTime, and sendMessageToPlatform has no
        // args. All three are ignored without a reply.
        JSBdg.submitUserInfo("{\"roleId\":\"r1\"}");
        JSBdg.submitUserOnlineTime("{\"onlineTime\":60}");
        JSBdg.sendMessageToPlatform("{\"type\":\"hasLogin\"}");
        assertNull(reply("submitUserInfo"));
        assertNull(reply("submitUserOnlineTime"));
        assertNull(reply("sendMessageToPlatform"));
    }

    @Test
    public void logoutLeavesNoAccount() throws Exception {
        // logout with no login still replies with an empty string. After it, getIsLogin answers
        // false and getAccountInfo answers an error object.
        JSBdg.logout("");
        assertEquals("", reply("logout"));
        JSBdg.getIsLogin();
        assertEquals(false, reply("getIsLogin"));
        JSBdg.getAccountInfo();
        assertEquals("Not logged in", json("getAccountInfo").getString("error"));
    }

    @Test
    public void reportsReachTheMasterSdk() {
        JSBdg.submitUserInfo("{\"action\":1,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"3\"}");
        assertEquals("", reply("submitUserInfo"));
        // Action 1 is saved as LEVEL_UP under the key submitUserInfo0.
        assertEquals("LEVEL_UP", SharedPreferencesUtil.getSaveData(activity, "submitUserInfo0").getAction());
        assertEquals("Hero", SharedPreferencesUtil.getSaveData(activity, "submitUserInfo0").getRoleName());
        JSBdg.submitUserOnlineTime("{\"onlineTime\":60,\"totalOnlineTime\":600}");
        assertEquals("", reply("submitUserOnlineTime"));
        JSBdg.submitGiftCode("GIFT-1");
        assertEquals("", reply("submitGiftCode"));
        // readMethonDate returns the text recorded for a method's calls; after one call each must
        // contain the first-call count.
        for (String m : new String[] {"submitUserOnlineTime", "submitGiftCode"}) {
            assertTrue(SharedPreferencesUtil.readMethonDate(activity, "", m, 0).contains("已调用1次"));
        }
        JSBdg.getChannelName();
        assertEquals("9377", reply("getChannelName"));
        JSBdg.userCenter();
        assertNull("the own platform has no user centre", reply("userCenter"));
    }

    @Test
    public void setValueThenGetValue() {
        // setValue takes a JSON object of several keys, and getValue returns the stored number as
        // the string 7.
        JSBdg.setValue("{\"level\":7,\"name\":\"Hero\"}");
        assertEquals("", reply("setValue"));
        JSBdg.getValue("level");
        assertEquals("7", reply("getValue"));
    }

    @Test
    public void copyContentFillsTheClipboard() {
        JSBdg.copyContent("invite-42");
        // The reply is Boolean true, not a string.
        assertEquals(true, reply("copyContent"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void externalUrlWindowOpensAndCloses() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        // isInside true opens the page in a view added to the decor view over the game; the
        // WebView is that view's third child.
        JSBdg.openExternalUrlWindow("{\"url\":\"https://agreement.example/page\",\"isInside\":true}");
        assertEquals("", reply("openExternalUrlWindow"));
        assertEquals(before + 1, decor.getChildCount());
        WebView web = (WebView) ((ViewGroup) decor.getChildAt(before)).getChildAt(2);
        assertEquals("https://agreement.example/page", shadowOf(web).getLastLoadedUrl());
        JSBdg.closeExternalUrlWindow();
        assertEquals("", reply("closeExternalUrlWindow"));
        assertEquals(before, decor.getChildCount());
        // isInside false hands the URL to another app through an ACTION_VIEW intent instead.
        JSBdg.openExternalUrlWindow("{\"url\":\"https://agreement.example/out\",\"isInside\":false}");
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://agreement.example/out", view.getDataString());
    }

    @Test
    public void exitDestroysTheSdkAndEndsTheProcess() {
        int[] status = {-1};
        // checkExit records the code and throws, so System.exit never ends the JVM running the
        // tests. checkPermission allows everything else, including removing the manager in
        // finally.
        SecurityManager sm = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        };
        System.setSecurityManager(sm);
        try {
            JSBdg.exit();
            ShadowLooper.idleMainLooper();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertTrue(SharedPreferencesUtil.readMethonDate(activity, "", "destroySDK", 0).contains("已调用"));
    }

    @Test
    public void lifecycleAndBatteryRepliesOnceAsked() throws Exception {
        // Lifecycle changes are reported only once JS has asked for them, so a stop and restart
        // before asking yields no reply.
        controller.pause().stop();
        controller.restart().start().resume();
        assertNull(reply("onActivityStopped"));
        assertNull(reply("onActivityStarted"));
        JSBdg.onActivityStarted();
        JSBdg.onActivityStopped();
        JSBdg.onBatteryChange();
        ShadowLooper.idleMainLooper();
        controller.pause().stop();
        assertEquals(true, reply("onActivityStopped"));
        controller.restart().start().resume();
        assertEquals(true, reply("onActivityStarted"));
        // Level is reported in percent of scale: 30 of 200 gives 15, and the charging status gives
        // isCharging true.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject battery = json("onBatteryChange");
        assertEquals(15, battery.getInt("level"));
        assertTrue(battery.getBoolean("isCharging"));
    }

    @Test
    public void localResourcesForTheLoadingScreen() throws Exception {
        JSBdg.getBgLoadingBase64();
        String uri = (String) reply("getBgLoadingBase64");
        // The reply must be one data URI: a JPEG prefix, then Base64 without line breaks that
        // decodes to some bytes.
        assertTrue(uri.startsWith("data:image/jpeg;base64,"));
        String data = uri.substring("data:image/jpeg;base64,".length());
        assertFalse(data.contains("\n"));
        assertTrue(Base64.decode(data, Base64.DEFAULT).length > 0);
        JSBdg.getSpinePath();
        File spine = new File((String) reply("getSpinePath"));
        // The spine file is written to the app's files directory as jzy1.skel, and its start is
        // checked as text.
        assertEquals(new File(activity.getFilesDir(), "jzy1.skel"), spine);
        assertTrue(new String(Files.readAllBytes(spine.toPath()), "UTF-8").startsWith("placeholder spine"));
    }

    @Test
    public void switchGameUrlRestartsTheEngineAtTheNewUrl() throws Exception {
        String url = "https://cdn-game.example/res_android_v5/index.js";
        JSBdg.switchGameUrl(url);
        ShadowLooper.idleMainLooper();
        // The switch is sent to the engine as the latest ConchJNI script, which sets
        // window.location.href, and the splash is shown again.
        assertEquals("window.location.href='" + url + "'", ConchJNI.scripts.get(ConchJNI.scripts.size() - 1));
        assertTrue(splash().isShowing());
        JSBdg.getCurrentGameUrl();
        assertEquals(url, json("getCurrentGameUrl").getString("data"));
        JSBdg.getIsChangeCdn();
        // After a switch, getIsChangeCdn reports 1 and setIsChangeCdn replies with the value it
        // was given.
        assertEquals("1", json("getIsChangeCdn").getString("data"));
        JSBdg.setIsChangeCdn("0");
        assertEquals("0", json("setIsChangeCdn").getString("data"));
        JSBdg.getCdnCacheKey(GAME_URL);
        JSONObject key = json("getCdnCacheKey");
        assertTrue(key.getBoolean("result"));
        // The key joins the URL's host and first path segment with an underscore and drops the
        // file name. For example, cdn-game.example with /res_android_v4/index.js gives
        // cdn-game.example_res_android_v4.
        assertEquals("cdn-game.example_res_android_v4", key.getString("data"));
    }

    @Test
    public void invalidGameUrlIsRefused() throws Exception {
        JSBdg.getCurrentGameUrl();
        String current = json("getCurrentGameUrl").getString("data");
        // An ftp URL is refused with result false. No script reaches the engine and the current
        // URL stays as it was.
        JSBdg.switchGameUrl("ftp://cdn-game.example/index.js");
        JSONObject r = json("switchGameUrl");
        assertFalse(r.getBoolean("result"));
        assertTrue(ConchJNI.scripts.isEmpty());
        JSBdg.getCurrentGameUrl();
        assertEquals(current, json("getCurrentGameUrl").getString("data"));
    }

    @Test
    public void notchAndStatusBar() throws Exception {
        JSBdg.getNotchInfo();
        JSONObject notch = json("getNotchInfo");
        // The test display reports no notch, so isNotch and top are 0, while the status bar height
        // is still positive.
        assertEquals(0, notch.getInt("isNotch"));
        assertEquals(0, notch.getInt("top"));
        JSBdg.getStatusHeight();
        Object height = reply("getStatusHeight");
        assertNotNull(height);
        assertTrue((Integer) height > 0);
    }
}
