/*
 * Robolectric tests for the SDK's core calls, made by the game through its bridge. Each is checked
 * against the stub backend's records, the game's replies and the state the SDK keeps. Each test
 * seeds the routes before launch, so that start-up and login see them.
 */
package com.cs.csgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.media.MediaChannel;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.MMKVUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.JSBdg;

import java.util.Arrays;

import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.PlatformPopupRoutes;
import stub.backend.PlatformRoutes;

/** The platform SDK's core jobs joined to the game: init, role report, online time, logout, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCoreTest extends PlatformTestBase {
    /**
     * A role report whose action is filled in by String.format; action 0 is reported to the
     * backend as ENTER_SERVER, as a test below checks.
     */
    private static final String ROLE = "{\"action\":%d,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"3\",\"zoneName\":\"S3\",\"gameLevel\":\"10\"}";

    @Test
    public void initWritesTheSdkConfigAndShowsTheLaunchNotice() {
        PlatformPopupRoutes.sdkConfig(GID, "quick_mobile_close", "1");
        PlatformPopupRoutes.popRule(GID, "launchNotice", true, -1);
        PlatformPopupRoutes.notice(GID, 1, false, "停服维护公告", "", "", 0);
        // Gives the emulated device a phone number, the condition the config must override.
        System.setProperty("shanyan.number", "13800138000");
        launch();
        Dialog notice = awaitDialog("tv_content");
        assertEquals("停服维护公告", ((TextView) view(notice, "tv_content")).getText().toString());
        click(notice, "iv_close");
        // the config closed the one-key login: the account dialog opens though the SIM has a number
        JSBdg.login("");
        awaitDialog("cs_dialog_login");
    }

    @Test
    public void deviceIdIsMadeOnTheDeviceWhenItsRequestFails() {
        launch();
        // a device that keeps no id yet, and whose id request fails
        ReflectionHelpers.setStaticField(UniqueIDUtil.class, "uniqueid", null);
        activity.getSharedPreferences("csmasterSDK", Context.MODE_PRIVATE).edit().clear().commit();
        SharedPreferenceUtil.remove(activity, "CSUNIQUEID");
        PlatformRoutes.failPath("/v2/sdk/make_device_unique_id");
        String[] id = new String[1];
        UniqueIDUtil.getUniqueId(activity, new CSCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                id[0] = data;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> id[0] != null);
        // The id made on the device is csgame_ followed by 36 characters of lowercase hex digits
        // and dashes.
        assertTrue(id[0], id[0].matches("csgame_[0-9a-f-]{36}"));
    }

    @Test
    public void initRepliesOnlyAfterAnOptionalUpdateIsLeft() throws Exception {
        // Published before the activity starts, so that init finds it.
        PlatformPopupRoutes.publishRelease(GID, 999999, false, false, "before_login", "");
        // The activity is set up here and init is called by hand, so the reply can be checked both
        // while the dialog is open and after it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        JSBdg.init("");
        Dialog update = awaitDialog("bt_update_cancel");
        // No init reply arrives while the update dialog is open.
        assertNull(reply("init"));
        click(update, "bt_update_cancel");
        await(() -> reply("init") != null);
        // initType 0 is what the game receives after the update is declined.
        assertEquals(0, json("init").getInt("initType"));
    }

    @Test
    public void roleReportReachesThePlatformAndIsKeptForPayAndSms() throws Exception {
        String userId = PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        JSBdg.submitUserInfo(String.format(ROLE, 0));
        // One report must produce two backend records: the role report and the server entry.
        await(() -> PlatformPopupRoutes.roleReports().size() == 1 && PlatformPopupRoutes.enters().size() == 1);
        JSONObject role = PlatformPopupRoutes.roleReports().get(0);
        assertEquals(Arrays.asList("ENTER_SERVER", "r1", "Hero", userId),
                Arrays.asList(role.get("action"), role.get("role_id"), role.get("role_name"), role.get("user_id")));
        assertEquals("3", PlatformPopupRoutes.enters().get(0).get("server_id"));
        // The game's reply to submitUserInfo is an empty string.
        assertEquals("", reply("submitUserInfo"));
        // as the pay page and the SMS requests read them
        Entrydata kept = (Entrydata) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "entrydata",
                new Entrydata("", "", "", "", "", "", "", "", "", "", "", "", ""));
        assertEquals("r1", kept.getRole_id());
        assertEquals("3", SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "cs__server_id", ""));
    }

    @Test
    public void expiredTokenEndsTheSessionAfterTheTip() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        // Expired tokens make the next report meet an invalid session.
        PlatformRoutes.expireTokens("player1");
        JSBdg.submitUserInfo(String.format(ROLE, 1));
        Dialog tip = awaitDialog("cs_dialog_show_tips");
        assertEquals("登录已失效，请重新登录", ((TextView) view(tip, "tv_tips_message")).getText().toString());
        click(tip, "btn_tips_right");
        await(() -> ConchJNI.scripts.contains("window.location.reload()"));
        assertFalse(CSGameSDK.isLogined);
        // No role report is recorded once the session has expired.
        assertTrue(PlatformPopupRoutes.roleReports().isEmpty());
    }

    @Test
    public void onlineTimeReachesTheServerUntilTheLogout() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        JSBdg.submitUserOnlineTime("{\"onlineTime\":60,\"totalOnlineTime\":600}");
        // The backend marks the player online once the time report arrives, and the logout below
        // must switch that to false.
        await(() -> PlatformRoutes.onlineState("player1") != null && PlatformRoutes.onlineState("player1").getBooleanValue("online"));
        assertEquals("", reply("submitUserOnlineTime"));
        JSBdg.logout("");
        await(() -> !PlatformRoutes.onlineState("player1").getBooleanValue("online"));
    }

    @Test
    public void logoutReachesTheGameAndClearsTheLogin() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        PlatformRoutes.bindPhone("player1", "13912345678");
        launch();
        loginWithPassword("player1", "secret1");
        assertEquals("139****5678", CSGameSDK.userPhone);
        // onSDKLogout is called first; after the logout it is answered with "3", and logout itself
        // is answered with "".
        JSBdg.onSDKLogout("");
        JSBdg.logout("");
        await(() -> "3".equals(reply("onSDKLogout")));
        assertEquals("", reply("logout"));
        assertFalse(CSGameSDK.isLogined);
        assertNull(CSGameSDK.userName);
        assertNull(CSGameSDK.userPhone);
        // The kept token reads as "" after logout.
        assertEquals("", CSAccessTokenManager.getToken(activity));
        // the game's next login asks again
        JSBdg.login("");
        awaitDialog("cs_dialog_login");
    }

    @Test
    public void lifecycleReachesTheMediaChannelAndTheHeartbeat() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        // The first heartbeat hit follows login, and a pause with a resume must bring exactly one
        // more.
        await(() -> PlatformRoutes.hits("/user/healthz") == 1);
        // Cleared so that only the two lifecycle calls below are counted.
        MediaChannel.calls.clear();
        controller.pause();
        controller.resume();
        assertEquals(Arrays.asList("onPause", "onResume"), MediaChannel.calls);
        await(() -> PlatformRoutes.hits("/user/healthz") == 2);
    }

    @Test
    public void valuesKeptBeforeMmkvAreReadAfterTheMove() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences old = app.getSharedPreferences("myData", Context.MODE_PRIVATE);
        old.edit().putString("cs__server_id", "7").commit();
        // With this key removed, MMKVUtil.init is expected to carry myData's values over and empty
        // the old file, as the asserts check.
        SharedPreferenceUtil.remove(app, "sharedData2mmkv");
        MMKVUtil.init(app);
        assertEquals("7", SharedPreferenceUtil.getPreference(app, "cs__server_id", ""));
        assertTrue(old.getAll().isEmpty());
    }
}
