/*
 * Drives the master SDK's game-facing screens under Robolectric against the local Backend, whose
 * MasterLibRoutes set per-gid server answers and count hits per request path. Each test gets a
 * fresh plain Activity, and setUp uses reflection to reset the static cursors and singleton fields
 * the SDK keeps for the whole process. Tests then call SDK entry points and assert on what the
 * shadows record: permission requests, the latest dialog, toasts, started intents and WebView
 * loads. SDK work finishes off the main thread and posts back to the main looper, so the await and
 * idle helpers pump that looper while polling. The shared results list collects every callback
 * outcome as a string.
 */
package com.lib.csmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.OpenAppProtocolCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.CSJSImpl;
import com.cs.master.utils.CSMasterJSUtils;
import com.cs.master.utils.CSMasterLoginUtil;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.CSPermissionGroup;
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.CSPermissionUtilbak;
import com.cs.master.utils.SharedPreferenceUtil;
import com.cs.master.widget.CSFloatViewManager;
import com.cs.csgamesdk.widget.QuitDialog;
import com.cs.master.widget.CSMasterLoginDialog;
import com.cs.master.widget.CSMasterPermissionKuaiShouDialog;
import com.cs.master.widget.CSMasterWebviewActivity;
import com.cs.master.widget.CSPermissionDialog;
import com.cs.master.widget.agreementView.CSAgreement;
import com.cs.master.widget.agreementView.CSGuideAgreeDialog;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.lib.csmaster.ui.CSLoginActivity;
import com.lib.csmaster.utils.FloatView;
import com.lib.csmaster.utils.TestDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import layaair.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.backend.Backend;
import stub.backend.MasterLibRoutes;

/**
 * The master SDK's screens a game developer opens: permission flow at activity init, protocol
 * guide, test login, float view and TestDialog, switch-login dialog and its JS bridge, the
 * channel-pay switch to the official web-pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterScreensTest {
    /**
     * The game id the routes are keyed by; it also appears in the expected page and pay URLs as
     * gid=1001.
     */
    private static final String GID = "1001";
    /**
     * The three permissions in the order they are handed back to onRequestPermissionsResult; the
     * first request is expected to carry exactly these three.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * One result per entry of ALL, all denied, so the flow records that its first prompt has been
     * answered.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    /**
     * Outcomes in arrival order: "name/id" on success, "failed:code" on failure, "init:code" from
     * initGameActivity. Tests assert on its size and entries.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Shared by the test login screen and the switch-account listener; it writes the user as
     * name/id so the result can be compared with the id addUser returned.
     */
    private final CSMasterCallBack<CSMasterGotUserInfo> userCallBack = new CSMasterCallBack<CSMasterGotUserInfo>() {
        @Override
        public void onSuccess(CSMasterGotUserInfo user) {
            results.add(user.getUserName() + "/" + user.getUser_id());
        }

        @Override
        public void onFailed(CSMasterErrorInfo errorInfo) {
            results.add("failed:" + errorInfo.getErrorCode());
        }
    };
    private Application app;
    private Activity activity;
    /**
     * The id the backend gave player1 in setUp, expected after the slash of a successful login
     * result.
     */
    private String playerId;

    @Before
    public void setUp() throws Exception {
        // Starting the backend and resetting its routes before any SDK call means every hits()
        // count in a test starts from zero.
        Backend.start();
        MasterLibRoutes.reset();
        // player1/secret1 is the one account every test may log in with; other accounts are added
        // per test.
        playerId = MasterLibRoutes.addUser("player1", "secret1");
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so dialogs can attach to
        // its window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission scan's cursors, the meta-data cache and the SDK singleton's switch listener (the game
        // shell's tests set one) are kept for the process; each test is a fresh launch.
        staticField(CSPermissionUtil.class, "index").set(null, 0);
        staticField(CSPermissionUtil.class, "indexInGroup").set(null, 0);
        staticField(CSPermissionUtil.class, "mdMap").set(null, null);
        staticField(CSPermissionUtilbak.class, "index").set(null, 0);
        staticField(CSPermissionUtilbak.class, "indexInGroup").set(null, 0);
        // With no listener, the TestDialog switch row only toasts, which
        // testDialogSwitchAndQuitRows checks first.
        CSMasterSDK.getInstance().switchCallback = null;
        // so is the singleton's protocol guide dialog, built on an earlier test's activity
        staticField(CSMasterBaseSDK.class, "agreeDialog").set(CSMasterSDK.getInstance(), null);
    }

    // ---- activity init and the permission flow

    @Test
    public void activityInitAsksForThePermissionsTheServerTurnsOn() {
        // The init callback answers before the permission prompt, which follows the server's
        // config; hence the separate wait for the request.
        initGameActivity();
        ShadowActivity.PermissionsRequest request = awaitRequest();
        // 1001 is the request code the combined prompt uses, and the same code must be passed back
        // with the result.
        assertEquals(1001, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        CSMasterSDK.getInstance().onRequestPermissionsResult(activity, 1001, ALL, DENIED);
        // The preference defaults to true, so false proves the denied answer was recorded as the
        // end of the first request.
        assertFalse(firstRequest());
    }

    @Test
    public void serverTurnedOffPromptAsksNothing() {
        // Both server flags off: the flow still fetches data_by_gid, and the extra 300 ms of
        // looper time gives any late request the chance to be recorded before asserting there is
        // none.
        MasterLibRoutes.permissions(GID, false, false);
        initGameActivity();
        await(() -> MasterLibRoutes.hits("/custom_api/data_by_gid") == 1);
        idle(300);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void explanationDialogAgreeLeadsToTheSystemPrompt() {
        // With this meta-data flag set to false, the explanation dialog comes before the system
        // prompt; without it the flow asks directly, as the first test shows.
        meta("CS_Close_Permission_Dialog", false);
        initGameActivity();
        Dialog dialog = awaitDialog(CSPermissionDialog.class);
        dialog.findViewById(R.id.cs_popup_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing leads to the same 1001 request the dialog-less flow makes, and the dialog is
        // already closed by then.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionRefusedInTheExplanationDialog() {
        meta("CS_Close_Permission_Dialog", false);
        initGameActivity();
        awaitDialog(CSPermissionDialog.class).findViewById(R.id.cs_popup_refuse).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Refusing in the dialog also ends the first request, so a later launch will not prompt by
        // default.
        assertFalse(firstRequest());
    }

    @Test
    public void oppoChannelIsAskedForNoPermissions() {
        try {
            // The oppo channel yields no request; the finally block re-adds STORAGE and PHONE so
            // later tests on other channels still have both groups.
            CSPermissionUtilbak.initPermission(activity, "oppo");
            idle(200);
            assertNull(shadowOf(activity).getLastRequestedPermission());
        } finally {
            // the groups are the process's: back for the next launch on another channel
            CSPermissionUtilbak.addPermissionGroup(CSPermissionGroup.STORAGE);
            CSPermissionUtilbak.addPermissionGroup(CSPermissionGroup.PHONE);
        }
    }

    /** A host whose manifest has no meta-data at all: every flag reads as its default. */
    @Test
    public void hostWithoutMetaDataGetsTheDefaultPermissionFlow() {
        // Removes the whole meta-data bundle, so each lookup must fall back to the default it is
        // given: true, then 2, and the string lookup yields an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertTrue(CSPermissionUtil.getMetaValue(activity, "CS_Permission", true));
        assertEquals(2, CSPermissionUtil.getMETADATA(activity, "CS_Apply_Permission_Type", 2));
        assertEquals("", CSPermissionUtil.getMETADATA(activity, "CS_Kuaishou_PhoneExplain"));
        // The xiaomi channel still makes the 1001 request without any meta-data.
        CSPermissionUtilbak.initPermission(activity, "xiaomi");
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void refusedPermissionsAreAskedAgainOnlyWhenTheServerSays() throws Exception {
        // Trace: launch 1 fetches data_by_gid and is denied; launch 2 reads sdkConfig and asks
        // nothing; after the server turns re-asking on, launch 3 asks all three again.
        initGameActivity();
        awaitRequest();
        CSMasterSDK.getInstance().onRequestPermissionsResult(activity, 1001, ALL, DENIED);

        relaunch();
        // Waiting for the sdkConfig hit and then idling proves that no request followed the config
        // answer, not merely that none had arrived yet.
        await(() -> MasterLibRoutes.hits("/custom_api/sdkConfig") == 1);
        idle(300);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        MasterLibRoutes.permissions(GID, true, true);
        relaunch();
        assertEquals(3, awaitRequest().requestedPermissions.length);
        // Of the three launches, only the first fetched data_by_gid.
        assertEquals(1, MasterLibRoutes.hits("/custom_api/data_by_gid"));
    }

    @Test
    public void kuaishouStyleAsksPhoneThenStorageUnderABanner() {
        // Kuaishou style asks one group at a time: phone with code 10010 under a banner, and on
        // grant, storage with 10011 under a new banner.
        meta("CS_Kuaishou_Permission_Style", true);
        initGameActivity();
        ShadowActivity.PermissionsRequest phone = awaitRequest();
        assertEquals(10010, phone.requestCode);
        Dialog banner = awaitDialog(CSMasterPermissionKuaiShouDialog.class);
        assertEquals("信息标识", ((TextView) banner.findViewById(R.id.cs_banner_title)).getText().toString());

        // Granting phone closes its banner and triggers the storage request straight away, with no
        // wait needed before the next assertions.
        CSMasterSDK.getInstance().onRequestPermissionsResult(activity, 10010, phone.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(banner.isShowing());
        assertEquals(10011, shadowOf(activity).getLastRequestedPermission().requestCode);
        Dialog storage = ShadowDialog.getLatestDialog();
        assertEquals("储存空间", ((TextView) storage.findViewById(R.id.cs_banner_title)).getText().toString());

        // Two denied results for the storage request; only their codes and count matter to the
        // assertions that follow.
        CSMasterSDK.getInstance().onRequestPermissionsResult(activity, 10011, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(storage.isShowing());
        // Denying the storage step also marks the first request as done.
        assertFalse(firstRequest());
    }

    // ---- protocol guide

    @Test
    public void protocolGuideShowsTheServersAgreementsAndAgreeCloses() {
        // Popup turned off on the server: the guide fetches kefu/getConfig and shows nothing. Both
        // the type and isShowing are checked because the latest dialog may be some other,
        // unrelated one.
        MasterLibRoutes.protocolPopup(GID, false);
        CSMasterSDK.getInstance().showGuideProtocolDialog(activity, null);
        await(() -> MasterLibRoutes.hits("/kefu/getConfig") == 1);
        idle(200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog && ShadowDialog.getLatestDialog().isShowing());

        MasterLibRoutes.protocolPopup(GID, true);
        CSMasterSDK.getInstance().showGuideProtocolDialog(activity, null);
        Dialog dialog = awaitDialog(CSGuideAgreeDialog.class);
        TextView content = dialog.findViewById(R.id.cs_agreement_content);
        // The agreement text carries three clickable spans; the first starts CSAgreement with a
        // url extra built from the gid.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        links[0].onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://pt-upload.example/pt_public/pages/1001/yhxy.html", page.getStringExtra("url"));
        // Building CSAgreement from that intent makes its WebView load exactly the url extra.
        Activity agreement = Robolectric.buildActivity(CSAgreement.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) agreement.findViewById(R.id.cs_agreement_webview)).getLastLoadedUrl());

        // Agreeing only closes the guide, and the host activity survives.
        dialog.findViewById(R.id.cs_agreement_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The singleton reuses the same dialog instance, so waiting on the old reference works;
        // this reuse is why setUp clears agreeDialog.
        CSMasterSDK.getInstance().showGuideProtocolDialog(activity, null);
        await(dialog::isShowing);
        dialog.findViewById(R.id.cs_agreement_disagree).performClick();
        // Disagreeing finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void protocolGuideTellsTheCallerTheAnswer() {
        MasterLibRoutes.protocolPopup(GID, true);
        List<String> answers = new ArrayList<>();
        OpenAppProtocolCallBack callBack = new OpenAppProtocolCallBack() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }
        };
        // The callback hears each answer once, in order: agree on the first showing, disagree on
        // the second.
        CSMasterSDK.getInstance().showGuideProtocolDialog(activity, callBack);
        Dialog dialog = awaitDialog(CSGuideAgreeDialog.class);
        dialog.findViewById(R.id.cs_agreement_agree).performClick();
        CSMasterSDK.getInstance().showGuideProtocolDialog(activity, callBack);
        await(dialog::isShowing);
        dialog.findViewById(R.id.cs_agreement_disagree).performClick();
        assertEquals(List.of("agree", "disagree"), answers);
    }

    // ---- test login screen

    @Test
    public void testLoginWithTheRightPassword() {
        Activity login = openLogin("player1", "secret1");
        // The user-name field is found by its hint, and its top margin of 50 is part of the
        // screen's layout.
        assertEquals(50, ((LinearLayout.LayoutParams) find(login, EditText.class, "输入用户名").getLayoutParams()).topMargin);
        click(login, "登录");
        // Login runs against the backend off the main thread, so the result must be awaited; on
        // success the login activity finishes itself.
        await(() -> !results.isEmpty());
        assertEquals("player1/" + playerId, results.get(0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void testLoginWithAWrongPasswordStaysOpen() {
        Activity login = openLogin("player1", "wrong");
        click(login, "登录");
        // A wrong password is reported only by a toast: no callback fires and the screen stays
        // open for another try.
        awaitToast("用户名或密码错误");
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void testLoginCancel() {
        Activity login = openLogin("player1", "secret1");
        click(login, "取消");
        // Cancel reports failure with code -100101 at once; click() has already idled the looper,
        // so no wait is needed.
        assertEquals("failed:-100101", results.get(0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void testLoginWithEmptyFieldsSendsNothing() {
        // A password of two spaces counts as empty, so no request reaches /user/login, as the 200
        // ms idle confirms.
        Activity login = openLogin("player1", "  ");
        click(login, "登录");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(0, MasterLibRoutes.hits("/user/login"));
    }

    @Test
    public void testLoginWithoutNetworkSendsNothing() {
        Activity login = openLogin("player1", "secret1");
        // With no active network the screen toasts and sends nothing, and the callback stays
        // silent.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(login, "登录");
        assertEquals("没有网络,请检查网络设置", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(0, MasterLibRoutes.hits("/user/login"));
        assertTrue(results.isEmpty());
    }

    // ---- float view and TestDialog

    @Test
    public void floatViewOpensTestDialogWithTheReportOfTheCallsMade() {
        // onCreate is called once here so the report can show it counted as one call, while
        // initGameActivity shows as never called.
        CSMasterSDK.getInstance().onCreate(activity);
        FloatView floatView = FloatView.getInstance(activity);
        // The float view is handed the click action that opens TestDialog.
        floatView.createFloatView(v -> TestDialog.createDialog(activity, null).show());
        floatView.showFloat();
        ViewGroup icon = floatIcon();
        assertEquals(View.VISIBLE, icon.getVisibility());

        // a drag (ten moves and more) moves the icon; its release opens nothing (laid out here by hand: the
        // test's window manager lays out no window)
        icon.measure(0, 0);
        icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());
        View sprite = icon.getChildAt(0);
        // Down at (10,10), then twelve moves of one pixel each to (22,22), more than the ten moves
        // that count as a drag, then up at the same point.
        sprite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 12; i++) {
            sprite.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 10 + i, 10 + i, 0));
        }
        sprite.dispatchTouchEvent(MotionEvent.obtain(0, 130, MotionEvent.ACTION_UP, 22, 22, 0));
        ShadowLooper.idleMainLooper();
        // The drag's release must not count as a click, so no TestDialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TestDialog);

        // A plain click on the sprite does open TestDialog.
        sprite.performClick();
        Dialog testDialog = ShadowDialog.getLatestDialog();
        assertTrue(testDialog instanceof TestDialog);
        click(testDialog, "SDK常规接入检测");
        String report = dialogText();
        assertTrue(report, report.contains("onCreate 已调用1次"));
        assertTrue(report, report.contains("initGameActivity ※※※※※尚未调用※※※※※"));
        // The report also checks that the host manifest declares CSLoginActivity.
        assertTrue(report, report.contains("com.lib.csmaster.ui.CSLoginActivity: 已配置"));

        // Destroying the float view removes it from the window manager, so the lookup finds
        // nothing.
        CSFloatViewManager.getInstance().destroyFloatView(activity);
        assertNull(floatIcon());
    }

    @Test
    public void testDialogListsTheRoleSubmissions() {
        // Two submissions; the records list the second as call 2 with its action and role fields
        // on separate lines, which dialogText keeps as newlines.
        CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.CREATE_ROLE, role("1"));
        CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.LEVEL_UP, role("2"));
        Dialog testDialog = TestDialog.createDialog(activity, null);
        testDialog.show();
        click(testDialog, "角色信息提交记录");
        String records = dialogText();
        assertTrue(records, records.contains("调用次数:第2次\n接口:submitUserInfo\naction:角色升级：LEVEL_UP"));
        assertTrue(records, records.contains("roleName:Hero\ngameLevel:2"));
    }

    @Test
    public void testDialogSwitchAndQuitRows() {
        Dialog testDialog = TestDialog.createDialog(activity, null);
        testDialog.show();
        click(testDialog, "切换账号");
        // With no switch listener set (setUp cleared it), the switch row only toasts.
        assertEquals("请调用setFloatViewSwitchAccountListener接口", ShadowToast.getTextOfLatestToast());

        CSMasterSDK.getInstance().setFloatViewSwitchAccountListener(activity, userCallBack);
        testDialog = TestDialog.createDialog(activity, null);
        testDialog.show();
        // Once a listener is set, the switch row closes the dialog; the quit row opens QuitDialog.
        click(testDialog, "切换账号");
        assertFalse(testDialog.isShowing());
        testDialog.show();
        click(testDialog, "退出游戏");
        awaitDialog(QuitDialog.class);
        testDialog.show();
        click(testDialog, "SDK常规接入检测");
        assertTrue(dialogText().contains("setFloatViewSwitchAccountListener 已调用2次"));
    }

    // ---- switch-login dialog and its JS bridge

    @Test
    public void switchLoginDialogLogsInAnotherAccount() {
        // A second account, so a successful switch is told apart from player1 by its id.
        String otherId = MasterLibRoutes.addUser("player2", "secret2");
        CSMasterJSUtils bridge = openSwitchLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();

        bridge.switchLoginCallBack("{\"username\":\"player2\",\"password\":\"secret2\"}");
        await(() -> !results.isEmpty());
        assertEquals("player2/" + otherId, results.get(0));
        assertFalse(dialog.isShowing());
        // A successful switch stores the last user name and keeps a switchUserInfo preference
        // holding the name but not the password.
        assertEquals("player2", CSMasterUtil.getLastUserName(activity));
        String kept = String.valueOf(SharedPreferenceUtil.getPreference(activity, "switchUserInfo", ""));
        assertTrue(kept, kept.contains("player2") && !kept.contains("secret2"));
    }

    @Test
    public void switchLoginWithAWrongPasswordStaysOpen() {
        CSMasterJSUtils bridge = openSwitchLogin();
        // The page's bridge takes the credentials as a JSON string; a wrong password only toasts
        // and the dialog stays open.
        bridge.switchLoginCallBack("{\"username\":\"player1\",\"password\":\"wrong\"}");
        awaitToast("用户名或密码错误");
        assertTrue(results.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchLoginRegistersANewAccountAndLogsItIn() {
        CSMasterJSUtils bridge = openSwitchLogin();
        // Registering a taken name toasts; a new name is registered and logged in. Its id is not
        // known in advance, so only the prefix is checked.
        bridge.switchRegisterCallBack("{\"username\":\"player1\",\"password\":\"other\"}");
        awaitToast("用户名已被注册");

        bridge.switchRegisterCallBack("{\"username\":\"newbie\",\"password\":\"pw\"}");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("newbie/"));
    }

    @Test
    public void switchLoginTurnedOffShowsNoDialog() {
        // With switch login turned off, switchLogin reports 2 and opens no dialog; when on it
        // reports 1, as openSwitchLogin checks.
        MasterLibRoutes.switchLogin(GID, false);
        List<Integer> codes = new ArrayList<>();
        CSMasterLoginUtil.switchLogin(activity, codes::add);
        await(() -> !codes.isEmpty());
        assertEquals(2, (int) codes.get(0));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSMasterLoginDialog);
    }

    @Test
    public void switchLoginPageOpensTheGamesQqGroup() {
        // The route maps group 5566 to key k5566; the started intent's data ends with that key
        // URL-encoded as k%3Dk5566.
        MasterLibRoutes.qqGroup(GID, "5566", "k5566");
        CSMasterJSUtils bridge = openSwitchLogin();
        bridge.addQQGroup("5566");
        await(() -> MasterLibRoutes.hits("/api/qq_group.php") == 1);
        Intent qq = awaitStarted();
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?") && qq.getDataString().endsWith("k%3Dk5566"));

        bridge.addQQGroup("7788");
        // A group the server does not know ends in a toast instead of an intent.
        awaitToast("游戏暂未创建QQ群");

        // a QQ number to chat with, on a device without QQ
        shadowOf(app).checkActivities(true);
        bridge.addQQ("5566");
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    // ---- channel-pay switch and the official web-pay page

    @Test
    public void paySwitchOpensTheOfficialWebPayPage() {
        // Result 1 opens CSMasterWebviewActivity; the pay URL carries the user, amount 30 from
        // payInfo, the gid and zone s1 as _server.
        assertEquals(1, trigger("6"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CSMasterWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(
                "https://s-api.mirror-one.example/pay.php?username=player1&amount=30&gid=1001&_server=s1"));

        // Built from that intent, the page loads the URL and exposes a CSJSImpl as JSImpl whose
        // param holds the amount.
        Activity web = Robolectric.buildActivity(CSMasterWebviewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(webView);
        assertEquals(page.getStringExtra("url"), shadowWeb.getLastLoadedUrl());
        assertTrue(((CSJSImpl) shadowWeb.getJavascriptInterface("JSImpl")).getParam().contains("\"amount\":\"30\""));
        String next = "https://s-api.mirror-one.example/pay_result.php?order=1";
        // A link on the pay site is loaded inside the WebView itself.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadowWeb.getLastLoadedUrl());
        // another site opens in the browser, away from the page's bridge
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, "https://a.cn/");
        assertFalse(web.isFinishing());
        assertEquals(next, shadowWeb.getLastLoadedUrl());
        // The other site's address becomes the data of the browser intent.
        assertEquals("https://a.cn/", shadowOf(web).getNextStartedActivity().getDataString());
        // a volume key is the system's, the page stays
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
        // Only the close button finishes the page.
        web.findViewById(R.id.cs_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void paySwitchStaysOnTheChannelWhenTooLittleWasPaid() {
        // Paid 5, below the 6 the config sets, so the result is 2 and no page opens.
        assertEquals(2, trigger("5"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- helpers

    /** The switch result for a two-hour-old account that has paid this much, where 6 opens the official page. */
    private int trigger(String paid) {
        // Config: 6 is the paid amount that opens the official page and 3600 is seconds; the
        // account below is 7200 seconds old, past that.
        MasterLibRoutes.unionConfig(GID, 6, 3600, 100, 1);
        MasterLibRoutes.pay("player1", paid);
        List<Integer> codes = new ArrayList<>();
        // The creation time is in seconds, so the current time in milliseconds is divided by 1000.
        CSMasterUtil.trigger(activity, "oppo", "player1", System.currentTimeMillis() / 1000 - 7200, 1, payInfo(), codes::add);
        await(() -> !codes.isEmpty());
        return codes.get(0);
    }

    private void initGameActivity() {
        // Counting from the size before the call keeps earlier entries from satisfying the wait.
        int before = results.size();
        CSMasterSDK.getInstance().initGameActivity(activity, new CSMasterInitCallBack() {
            @Override
            public void onInitSucces(int code, String msg) {
                results.add("init:" + code);
            }

            @Override
            public void onInitFail(int code, String msg) {
                results.add("init:" + code);
            }
        });
        // this init's own result: a relaunch's init left in flight would answer in the next test
        await(() -> results.size() > before);
        // The init must report code 1, whatever the permission flow does afterwards.
        assertEquals("init:1", results.get(results.size() - 1));
    }

    /** The next launch: a new game activity, the process's permission cursors reset. */
    private void relaunch() throws Exception {
        // Only CSPermissionUtil's cursors are reset here; its meta-data cache and
        // CSPermissionUtilbak keep their state within the test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        staticField(CSPermissionUtil.class, "index").set(null, 0);
        staticField(CSPermissionUtil.class, "indexInGroup").set(null, 0);
        initGameActivity();
    }

    private void meta(String key, boolean value) {
        // Writes into the package's meta-data bundle, which the permission flow reads, so it must
        // run before initGameActivity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean(key, value);
    }

    private boolean firstRequest() {
        // Reads true when the flow has never written the preference.
        return (boolean) SharedPreferenceUtil.getPreference(activity, "isFirstRequestPerMission", true);
    }

    private ShadowActivity.PermissionsRequest awaitRequest() {
        // The shadow keeps only the last request, so this returns as soon as any request has been
        // made.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        return shadowOf(activity).getLastRequestedPermission();
    }

    private Dialog awaitDialog(Class<? extends Dialog> type) {
        // Both type and visibility are required: the latest dialog may be an earlier or closed
        // one.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // for the caller.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private Activity openLogin(String user, String password) {
        // The callback travels with the intent; both fields are then found by their hints and
        // filled in.
        Intent intent = CSLoginActivity.createIntent(activity, new CSMasterConfig(), userCallBack);
        Activity login = Robolectric.buildActivity(CSLoginActivity.class, intent).setup().get();
        find(login, EditText.class, "输入用户名").setText(user);
        find(login, EditText.class, "输入密码").setText(password);
        return login;
    }

    /** The game listens for account switches, then opens the switch-login dialog: its page's bridge. */
    private CSMasterJSUtils openSwitchLogin() {
        // The listener must be set before switchLogin, or the flow has no one to hand the switched
        // user to.
        CSMasterSDK.getInstance().setFloatViewSwitchAccountListener(activity, userCallBack);
        List<Integer> codes = new ArrayList<>();
        CSMasterLoginUtil.switchLogin(activity, codes::add);
        await(() -> !codes.isEmpty());
        assertEquals(1, (int) codes.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CSMasterLoginDialog && dialog.isShowing());
        ShadowWebView web = shadowOf((WebView) dialog.findViewById(R.id.webview));
        // The dialog's WebView loads the login page for gid 1001 with a time parameter, checked by
        // prefix because the time varies.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("https://api.relay-gateway.example/assets/login.html?gid=1001&time="));
        return (CSMasterJSUtils) web.getJavascriptInterface("JSImpl");
    }

    private CSMasterPlatformSubUserInfo role(String level) {
        // Only the game level differs between submissions, so the records can tell them apart.
        return new CSMasterPlatformSubUserInfo.Builder().setUserName("player1").setRoleId("r9").setRoleName("Hero")
                .setGameLevel(level).setZoneId("s1").setZoneName("Zone 1").build();
    }

    private CSMasterCpPayInfo payInfo() {
        // Amount 30 and zone s1 reappear in the official pay URL and in the page's JSImpl param.
        CSMasterCpPayInfo info = new CSMasterCpPayInfo();
        info.setAmount("30");
        info.setProductId("p30");
        info.setProductName("300 gems");
        info.setZoneId("s1");
        info.setZoneName("Zone 1");
        info.setExtraData("x1");
        info.setCpUserInfo(new CSMasterCpUserInfo.Builder().setUserName("player1").setRoleId("r9").setRoleName("Hero")
                .setGameLevel("3").setZoneId("s1").setZoneName("Zone 1").build());
        return info;
    }

    /** The float icon in the window manager, or null when none is there. */
    private ViewGroup floatIcon() {
        // The float icon is the window-manager view whose layout type is LAST_APPLICATION_WINDOW;
        // other views there are skipped.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder text = new StringBuilder();
        // Walks the whole decor view, so text from every row and field ends up in one string.
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            // TextView subclasses such as buttons and edit fields are read as leaves; each text is
            // followed by a newline.
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void click(Activity activity, String text) {
        // A missing view gives a null here and the click throws, failing the test.
        find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
        // Idling right after the click runs whatever the click posted, so callers can assert at
        // once.
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends TextView> T find(Activity activity, Class<T> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    /** The view of this type whose text or hint is the given text. */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        // Matches the exact text or the exact hint, depth first; the first match in child order
        // wins.
        if (type.isInstance(root) && (text.equals(((TextView) root).getText().toString())
                || (((TextView) root).getHint() != null && text.equals(((TextView) root).getHint().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the test write private static fields.
        field.setAccessible(true);
        return field;
    }

    /**
     * Keeps pumping the main looper for the given time; tests use it before asserting that
     * something did not happen.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void await(BooleanSupplier condition) {
        // Every check comes after a looper pass, and the test fails with "timed out" once 10
        // seconds go by without the condition holding.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the polling loops can end
            // early without hiding the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
