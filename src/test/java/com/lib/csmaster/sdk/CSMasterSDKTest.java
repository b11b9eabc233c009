/*
 * Exercises the SDK under Robolectric against an in-process stub backend that `Backend.start()`
 * brings up and `MasterRoutes` both configures and inspects. Tests cover application and activity
 * init, device ids, the update check and download, role reports, pay and ad orders, float-button
 * config, logout and destroy. Each test calls the SDK, then uses `await` to poll a condition while
 * draining the main looper. It then checks what the backend recorded. `initChannel` and `login`
 * prepare a channel SDK with a logged-in user, and `Result` collects callback outcomes. Tests
 * share process-wide state: the `CSMasterSDK` singleton, the `DebounceExecutor`, the static
 * `CSMasterHttp.urlMap` and `AppPreference`.
 */
package com.lib.csmaster.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterAdOrderInfo;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.CSMasterGotFloatMsg;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotAdPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.http.CSMasterAdAsyTask;
import com.cs.master.http.CSMasterAdNotifyTask;
import com.cs.master.http.CSMasterAdOrderTask;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterGotAdOrderNewTask;
import com.cs.master.http.CSMasterGotFloatMsgTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.http.CSMasterLoginAsyTask;
import com.cs.master.utils.AppPreference;
import com.cs.master.utils.CSUniqueIDUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DebounceExecutor;
import com.cs.master.utils.DeviceUtil;
import com.cs.master.widget.CSMasterUPdateDialog;
import com.lib.csmaster.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.MasterRoutes;

/**
 * Robolectric supplies a simulated Android framework and shadows, so dialogs, toasts, started
 * intents, network state and the telephony permission can be read or set by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CSMasterSDKTest {
    /**
     * The Robolectric application, used as the context for preferences, config and resource
     * lookups.
     */
    private Application app;
    /**
     * Built fresh in `setUp`; it is the activity handed to every SDK call, so dialogs appear on it
     * and install intents are read from its shadow.
     */
    private Activity activity;

    /** A channel's SDK built on the base, as a channel package would write it. */
    static class ChannelSDK extends CSMasterBaseSDK {
        /**
         * Returns the same channel string that the tests pass as the channel argument to login and
         * order calls.
         */
        @Override
        public String getChannelName() {
            return "xiaomi";
        }

        @Override
        public String getPlatformVersion() {
            return "1.0";
        }

        @Override
        public boolean hadPlatformQuitUI() {
            return false;
        }

        /**
         * An empty array: the channel declares no config keys of its own.
         */
        @Override
        public String[] getConfigKeys() {
            return new String[0];
        }
    }

    /**
     * Records every callback in arrival order, success values and `CSMasterErrorInfo` alike. Tests
     * wait for the list to be non-empty and then cast the first element to the outcome they
     * expect. A `ClassCastException` therefore means the other branch fired.
     */
    static class Result<T> implements CSMasterCallBack<T> {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(T value) {
            got.add(value);
        }

        @Override
        public void onFailed(CSMasterErrorInfo error) {
            got.add(error);
        }
    }

    /**
     * The backend is started before anything else, because every SDK request in these tests goes
     * to it. `setup()` then drives the activity through create, start and resume.
     */
    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The level-up executor is a process singleton: the next test's application makes its own. */
    @After
    public void tearDown() {
        DebounceExecutor.getInstance().release();
    }

    @Test
    public void applicationInitLoadsConfigAndDeviceId() throws Exception {
        // Initialisation already runs once when the application starts. The default `true` treats
        // a missing key as still initialising, so the test waits until that run has finished
        // before calling `initApplication` itself.
        await(() -> !AppPreference.getInstance(app).getBoolean("initing", true));
        CSMasterSDK sdk = CSMasterSDK.getInstance();
        sdk.initApplication(app, new CSMasterConfig());
        // An error code of 0 and the game name show the config was fetched from the stub and
        // parsed.
        assertEquals(0, sdk.configInfo.getErrorCode());
        assertEquals("Security", sdk.configInfo.getGameName());
        assertEquals("cs_9377_android", ConfigUtil.getChannelId(app));
        // Device-id registration happens in the background, so the test polls until the backend
        // has recorded this device's id.
        await(() -> MasterRoutes.deviceIds().contains(CSUniqueIDUtil.getUniqueId(app)));
    }

    /** A GET's parameter map goes in its query: the device-id path begins the id with the prefix asked. */
    @Test
    public void getRequestsCarryTheirParameters() throws Exception {
        String url = CSMasterHttp.V3_BASE_URL + "v2/sdk/make_device_unique_id";
        List<String> ids = new ArrayList<>();
        // Every answer adds exactly one entry. A cancelled request adds "cancel", which still
        // counts toward the three but fails the prefix check.
        CSMasterHttpCallBack callBack = new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                ids.add(JSONObject.parseObject(response).getJSONObject("data").getString("unique_id"));
            }

            @Override
            public void onCancel() {
                ids.add("cancel");
            }
        };
        // `Map.of` is immutable, so each task gets a mutable `HashMap` copy. The three task
        // classes take different extra arguments (`null`, none, `""`).
        CSMasterAdAsyTask.newInstance().doGET(url, new HashMap<>(Map.of("prefix", "ad_")), null, callBack);
        CSMasterAsyTask.newInstance().doGET(url, new HashMap<>(Map.of("prefix", "http_")), callBack);
        CSMasterLoginAsyTask.newInstance().doGET(url, new HashMap<>(Map.of("prefix", "login_")), "", callBack);
        // The three answers may arrive in any order, so each prefix is looked for anywhere in the
        // list rather than at a fixed position.
        await(() -> ids.size() == 3);
        for (String prefix : new String[]{"ad_", "http_", "login_"}) {
            assertTrue(ids + " lacks " + prefix, ids.stream().anyMatch(id -> id.startsWith(prefix)));
        }
    }

    /** Without the phone-state permission the device UUID is made of what is readable, and the carrier is unknown. */
    @Test
    public void deviceDetailsWithoutThePhonePermission() {
        // The shadow telephony manager now reports that the phone-state permission is denied.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // 36 is the length of a UUID in its usual hyphenated text form (32 hex digits plus 4
        // hyphens).
        assertEquals(36, DeviceUtil.getDeviceUUID(app).length());
        assertNull(DeviceUtil.getCarrier(app));
    }

    @Test
    public void crashKeptFromLastRunIsSentAtInit() throws Exception {
        // Stores a crash text as if a previous run had left it behind, before init reads it.
        AppPreference.getInstance(app).setCrashInfo("java.lang.IllegalStateException: boom");
        CSMasterSDK.getInstance().initApplication(app, new CSMasterConfig());
        await(() -> MasterRoutes.logs().stream().anyMatch(log -> log.getString("content").contains("boom")));
        // After init sends the kept crash, it resets it to the empty string.
        assertEquals("", AppPreference.getInstance(app).getCrashInfo());
    }

    @Test
    public void initGameActivityReportsSuccess() throws Exception {
        List<String> results = new ArrayList<>();
        // A success entry carries the code and message, while a fail entry carries only the code.
        // Comparing the whole list therefore shows which branch fired and how many times.
        CSMasterSDK.getInstance().initGameActivity(activity, new CSMasterInitCallBack() {
            @Override
            public void onInitSucces(int code, String msg) {
                results.add("ok " + code + " " + msg);
            }

            @Override
            public void onInitFail(int code, String msg) {
                results.add("fail " + code);
            }
        });
        await(() -> !results.isEmpty());
        assertEquals(List.of("ok 1 初始化成功"), results);
    }

    @Test
    public void channelActivationIsSigned() throws Exception {
        initChannel();
        String device = CSUniqueIDUtil.getUniqueId(app);
        // The backend records activations by device id; the test waits until one exists for this
        // device.
        await(() -> MasterRoutes.activation(device) != null);
        assertEquals("1001", MasterRoutes.activation(device).getString("game"));
        // Once activation succeeds, the need-activation flag in preferences is cleared.
        await(() -> !AppPreference.getInstance(app).isNeedActivation());
    }

    @Test
    public void checkUpdateShowsDialogAndDownloads() throws Exception {
        // Publishes version 2 for game 1001, newer than the installed one. The returned APK url is
        // later used to fetch the bytes the backend serves.
        String url = MasterRoutes.publish("1001", 2, 0);
        List<Boolean> finished = new ArrayList<>();
        // The callback reports whether a newer version was found.
        CSMasterSDK.getInstance().onCheckUpdate(activity, finished::add);
        await(() -> !finished.isEmpty());
        assertEquals(List.of(true), finished);
        CSMasterUPdateDialog dialog = (CSMasterUPdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button lives in the SDK's own layout, so its id is looked up by name at run
        // time.
        dialog.findViewById(app.getResources().getIdentifier("bt_update_config", "id", app.getPackageName())).performClick();
        // Expected download path: `csFile/<game>_<version>.apk` under the external files
        // directory. Here that is `1001_2.apk`, from the `publish` call above.
        File apk = new File(activity.getExternalFilesDir(null), "csFile/1001_2.apk");
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda store the started intent, since captured locals must
        // be effectively final. Polling continues until the download finishes and the install
        // intent is started.
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(MasterRoutes.apk(url), Files.readAllBytes(apk.toPath()));
    }

    /** The APK gone from the download host: the dialog says so and stands as it opened, for another try. */
    @Test
    public void checkUpdateDownloadFailureIsTold() throws Exception {
        // Publishes version 3 and then withdraws its APK. The update check still offers version 3,
        // but the download fails.
        MasterRoutes.withdraw(MasterRoutes.publish("1001", 3, 0));
        List<Boolean> finished = new ArrayList<>();
        CSMasterSDK.getInstance().onCheckUpdate(activity, finished::add);
        await(() -> !finished.isEmpty());
        CSMasterUPdateDialog dialog = (CSMasterUPdateDialog) ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(app.getResources().getIdentifier("bt_update_config", "id", app.getPackageName()));
        confirm.performClick();
        await(() -> "网络出错，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(confirm.isShown());
        // After the failure the progress bar is hidden again and no install intent was started.
        assertFalse(dialog.findViewById(app.getResources().getIdentifier("fm_update_probar", "id", app.getPackageName())).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkUpdateOnCurrentVersionFindsNone() throws Exception {
        // Publishing exactly the installed version code leaves nothing newer, so the callback gets
        // `false`.
        MasterRoutes.publish("1001", ConfigUtil.getVersionCode(app), 0);
        List<Boolean> finished = new ArrayList<>();
        CSMasterSDK.getInstance().onCheckUpdate(activity, finished::add);
        await(() -> !finished.isEmpty());
        assertEquals(List.of(false), finished);
        // `instanceof` is also false when no dialog was shown at all, so this holds whether or not
        // any other dialog opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSMasterUPdateDialog);
    }

    @Test
    public void roleSubmissionOf9377IsRecordedNotSent() throws Exception {
        // On the base singleton, the role submission is written to shared preferences under
        // "submitUserInfo0".
        CSMasterSDK.getInstance().submitUserInfo(activity, CSMasterGameAction.CREATE_ROLE, role("R9377", "1"));
        assertEquals("CREATE_ROLE", SharedPreferencesUtil.getSaveData(app, "submitUserInfo0").getAction());
        assertEquals("R9377", SharedPreferencesUtil.getSaveData(app, "submitUserInfo0").getRoleId());
        assertEquals(1, CSMasterApplication.count);
        // A fixed wait is used instead of `await`, because the check is for the absence of a
        // report, and polling cannot wait for nothing.
        Thread.sleep(300);
        assertTrue(reports("R9377", "CREATE_ROLE").isEmpty());
    }

    @Test
    public void channelEnterGameSendsEnterDataAndRoleReport() throws Exception {
        ChannelSDK sdk = initChannel();
        // Logs in so the enter-game data and the report carry a real user id.
        CSMasterGotUserInfo user = login(sdk, "uid-enter");
        sdk.submitUserInfo(activity, CSMasterGameAction.ENTER_SERVER, role("R1", "10"));
        // Matches on server id "7", which comes from the zone `role()` sets, and on the logged-in
        // user.
        await(() -> MasterRoutes.enters().stream().anyMatch(e -> "7".equals(e.getString("server_id"))
                && user.getUser_id().equals(e.getString("user_id"))));
        await(() -> reports("R1", "ENTER_SERVER").size() == 1);
        assertEquals(user.getUser_id(), reports("R1", "ENTER_SERVER").get(0).getString("user_id"));
    }

    /** After a failed connection the SDK uses a mirror host; role reports keep their CSRF header there. */
    @Test
    public void roleReportOnAMirrorHost() throws Exception {
        ChannelSDK sdk = initChannel();
        login(sdk, "uid-mirror");
        // `urlMap` is static; pointing `NEW_URL` at the mirror makes later requests use it. The
        // `finally` removes the entry so other tests go back to the default host.
        CSMasterHttp.urlMap.put(CSMasterHttp.NEW_URL, CSMasterHttp.BASE_URL_4);
        try {
            sdk.submitUserInfo(activity, CSMasterGameAction.CREATE_ROLE, role("R4", "1"));
            await(() -> reports("R4", "CREATE_ROLE").size() == 1);
        } finally {
            CSMasterHttp.urlMap.remove(CSMasterHttp.NEW_URL);
        }
        assertEquals("s-api-v2.mirror-one.example", reports("R4", "CREATE_ROLE").get(0).getString("host"));
    }

    @Test
    public void levelUpReportsAreDebounced() throws Exception {
        ChannelSDK sdk = initChannel();
        login(sdk, "uid-level");
        // Three level-ups with no pause between them.
        for (String level : new String[]{"2", "3", "4"}) {
            sdk.submitUserInfo(activity, CSMasterGameAction.LEVEL_UP, role("R2", level));
        }
        await(() -> !reports("R2", "LEVEL_UP").isEmpty());
        // The sleep and the extra looper drain give any further debounced report time to arrive
        // before the count is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, reports("R2", "LEVEL_UP").size());
        // Only the last of the three levels, "4", reaches the backend.
        assertEquals("4", reports("R2", "LEVEL_UP").get(0).getString("role_level"));
    }

    @Test
    public void onlineTimeAndGiftCodeAreRecorded() {
        CSMasterSDK.getInstance().submitUserOnlineTime(activity, 60, 600);
        CSMasterSDK.getInstance().submitGiftCode(activity, "GIFT2024");
        // Each call is counted in the per-method record; the expected text marks one call.
        assertTrue(SharedPreferencesUtil.readMethonDate(app, "", "submitUserOnlineTime", 1).contains("已调用1次"));
        assertTrue(SharedPreferencesUtil.readMethonDate(app, "", "submitGiftCode", 1).contains("已调用1次"));
    }

    @Test
    public void channelPayOrderIsKeptUnpaid() throws Exception {
        ChannelSDK sdk = initChannel();
        CSMasterGotUserInfo user = login(sdk, "uid-pay");
        Result<CSMasterGotPayInfo> result = new Result<>();
        // The extra-parameter map is empty; only the CP pay info and the logged-in user shape the
        // order.
        sdk.onGotOrderInfo(activity, "xiaomi", payInfo(user.getUserName(), "6"), new HashMap<>(), result);
        await(() -> !result.got.isEmpty());
        CSMasterGotPayInfo info = (CSMasterGotPayInfo) result.got.get(0);
        JSONObject order = MasterRoutes.order(info.getOrderId());
        assertEquals("6", info.getAmount());
        assertEquals(user.getUser_id(), order.getString("user_id"));
        // The backend stores the zone "7" from `payInfo` as `_server`.
        assertEquals("7", order.getString("_server"));
        // Nothing in this test confirms payment, so the stored order stays unpaid.
        assertFalse(order.getBooleanValue("paid"));
    }

    @Test
    public void orderForUnknownUserIsRefused() throws Exception {
        ChannelSDK sdk = initChannel();
        Result<CSMasterGotPayInfo> result = new Result<>();
        // "nobody" never logged in, so the backend answers with -100204 and the text checked
        // below.
        sdk.onGotOrderInfoNewChannel(activity, "xiaomi", payInfo("nobody", "6"), new HashMap<>(), "xm_app", "999", result);
        await(() -> !result.got.isEmpty());
        CSMasterErrorInfo error = (CSMasterErrorInfo) result.got.get(0);
        assertEquals(-100204, error.getErrorCode());
        assertEquals("用户不存在", error.getErrorMsg());
    }

    @Test
    public void orderWithoutNetworkOnlyWarns() throws Exception {
        ChannelSDK sdk = initChannel();
        // With no active network, the SDK treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result<CSMasterGotPayInfo> result = new Result<>();
        sdk.onGotOrderInfo(activity, "xiaomi", payInfo("someone", "6"), new HashMap<>(), result);
        // There is no outcome to poll for here, because no callback is expected. A fixed wait plus
        // a looper drain lets the toast appear instead.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("没有网络,请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(result.got.isEmpty());
    }

    @Test
    public void adOrderThenItsViewIsNotified() throws Exception {
        ChannelSDK sdk = initChannel();
        Result<CSMasterGotAdPayInfo> order = new Result<>();
        sdk.onGotOrderInfoOfAdPay(activity, adInfo(), order);
        await(() -> !order.got.isEmpty());
        CSMasterGotAdPayInfo info = (CSMasterGotAdPayInfo) order.got.get(0);
        // The money "3" set in `adInfo` comes back in the created ad order.
        assertEquals("3", info.getMoney());
        Result<Boolean> notified = new Result<>();
        // Notifies the ad view using the order id and token from the created order; success is
        // reported as `true`.
        CSMasterAdNotifyTask.newInstance(activity).doRequest("", info.getOrder_id(), info.getOrder_token(), "ad-tok", "", 1, null, notified);
        await(() -> !notified.got.isEmpty());
        assertEquals(List.of(true), notified.got);
        assertTrue(MasterRoutes.adOrder(info.getOrder_id()).getBooleanValue("completed"));
    }

    @Test
    public void adNotifyWithWrongTokenIsRefused() throws Exception {
        Result<CSMasterGotAdPayInfo> order = new Result<>();
        initChannel().onGotOrderInfoOfAdPay(activity, adInfo(), order);
        await(() -> !order.got.isEmpty());
        Result<Boolean> notified = new Result<>();
        String orderId = ((CSMasterGotAdPayInfo) order.got.get(0)).getOrder_id();
        // A token that differs from the issued one is refused with -100204, and the order stays
        // incomplete.
        CSMasterAdNotifyTask.newInstance(activity).doRequest("", orderId, "forged", "ad-tok", "", 1, null, notified);
        await(() -> !notified.got.isEmpty());
        assertEquals(-100204, ((CSMasterErrorInfo) notified.got.get(0)).getErrorCode());
        assertFalse(MasterRoutes.adOrder(orderId).getBooleanValue("completed"));
    }

    @Test
    public void ninethreeSevenSevenAdOrderReachesTheAdOrderServer() throws Exception {
        Result<CSMasterGotAdPayInfo> order = new Result<>();
        CSMasterSDK.getInstance().onGot9377AdPayOrder(activity, "9377", adInfo(), order);
        await(() -> !order.got.isEmpty());
        CSMasterGotAdPayInfo info = (CSMasterGotAdPayInfo) order.got.get(0);
        // The ad order server recorded the role id "R3" from `adInfo`.
        assertEquals("R3", MasterRoutes.adOrder(info.getOrder_id()).getString("role_id"));
    }

    @Test
    public void adRequestsWithoutNetworkFail() throws Exception {
        ChannelSDK sdk = initChannel();
        // All five requests below are made offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result<CSMasterGotAdPayInfo> order = new Result<>();
        sdk.onGotOrderInfoOfAdPay(activity, adInfo(), order);
        sdk.onGot9377AdPayOrder(activity, "9377", adInfo(), order);
        CSMasterGotAdOrderNewTask.newInstance(activity).doRequest(1, "", order);
        CSMasterAdOrderTask.newInstance(activity).doRequest(CSMasterHttp.URL_AD_PAY_ORDER, "", order);
        Result<Boolean> notified = new Result<>();
        CSMasterAdNotifyTask.newInstance(activity).doRequest("", "A1", "t", "ad-tok", "", 1, null, notified);
        order.got.addAll(notified.got);
        // There is no `await`: each of the five callbacks must already have fired during its call,
        // each with -100000.
        assertEquals(5, order.got.size());
        for (Object error : order.got) {
            assertEquals(-100000, ((CSMasterErrorInfo) error).getErrorCode());
        }
    }

    /** Backing out of the progress dialog before the answer (held here) cancels the request; the caller hears it. */
    @Test
    public void adRequestsCancelledFromTheirDialogFail() throws Exception {
        ChannelSDK sdk = initChannel();
        // Background AsyncTask work is queued into a list that is never run, so no request gets an
        // answer before it is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        Result<CSMasterGotAdPayInfo> order = new Result<>();
        // Each request shows a ProgressDialog; cancelling the latest one right after the call
        // cancels that request.
        sdk.onGotOrderInfoOfAdPay(activity, adInfo(), order);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        sdk.onGot9377AdPayOrder(activity, "9377", adInfo(), order);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        Result<Boolean> notified = new Result<>();
        CSMasterAdNotifyTask.newInstance(activity).doRequest("", "A1", "t", "ad-tok", "", 1, null, notified);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        // Cancellation results are delivered through the main looper, so they are awaited rather
        // than checked at once.
        await(() -> order.got.size() == 2 && notified.got.size() == 1);
        order.got.addAll(notified.got);
        for (Object error : order.got) {
            assertEquals(-100000, ((CSMasterErrorInfo) error).getErrorCode());
        }
    }

    /** The float button's config: a short limit field and a cancelled request are both reported. */
    @Test
    public void floatConfigFailuresAreReported() throws Exception {
        // Serves a float-ball config whose fields are shaped to fail the task's check; the first
        // request expects -1003002.
        MasterRoutes.config("float_ball", JSONArray.parseArray("[{\"url\":\"1001\",\"ext6\":\"1\",\"ext5\":\"2\","
                + "\"ext8\":\"100|7\",\"thumb\":\"https://pt-upload.example/ball.png\"}]"));
        HashMap<String, Object> params = new HashMap<>(Map.of("do", "filter_data", "name", "float_ball"));
        Result<CSMasterGotFloatMsg> result = new Result<>();
        CSMasterGotFloatMsgTask.newInstance(activity).doRequest(params, result);
        await(() -> !result.got.isEmpty());
        assertEquals(-1003002, ((CSMasterErrorInfo) result.got.get(0)).getErrorCode());
        // From here on, background work is held, so the second request can only end by being
        // cancelled.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        CSMasterGotFloatMsgTask cancelled = CSMasterGotFloatMsgTask.newInstance(activity);
        cancelled.doRequest(params, result);
        cancelled.doCancel();
        await(() -> result.got.size() == 2);
        // The cancelled request adds a second entry with -100000.
        assertEquals(-100000, ((CSMasterErrorInfo) result.got.get(1)).getErrorCode());
    }

    @Test
    public void logoutAnswersAtOnce() {
        Result<String> result = new Result<>();
        // The result is checked right away without waiting, so logout must call back before
        // returning.
        CSMasterSDK.getInstance().logout(activity, result);
        assertEquals(List.of("注销成功"), result.got);
    }

    /** destroySDK clears the session, then ends the process (its System.exit is stopped here). */
    @Test
    @SuppressWarnings("removal")
    public void destroyClearsTheSessionAndExits() {
        // Sets a platform id and the init flag first, so the clearing done by destroy can be
        // observed.
        AppPreference.getInstance(app).setPlatformId("100001");
        AppPreference.getInstance(app).putBoolean("initing", true);
        SecurityManager previous = System.getSecurityManager();
        // Only the `exitVM` permission is refused, which turns `System.exit` into a
        // `SecurityException`; every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        boolean exited = false;
        try {
            CSMasterSDK.getInstance().destroySDK(activity);
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restores the previous manager even when destroy did not exit, so later tests run
            // unguarded.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        // The platform id and init flag were cleared before the exit was attempted.
        assertEquals("", AppPreference.getInstance(app).getPlatformId());
        assertFalse(AppPreference.getInstance(app).getBoolean("initing", true));
    }

    /**
     * Builds a channel SDK with accredit turned off, then runs application and activity init. A
     * `null` callback is passed, so init outcomes are not observed here.
     */
    private ChannelSDK initChannel() {
        ChannelSDK sdk = new ChannelSDK();
        CSMasterConfig config = new CSMasterConfig();
        config.setOpenAccredit(false);
        sdk.initApplication(app, config);
        sdk.initGameActivity(activity, null);
        return sdk;
    }

    /**
     * Logs in through the channel with the given uid and a fixed token. It waits for the callback
     * and casts it to the user info, so a failed login surfaces as a `ClassCastException`.
     */
    private CSMasterGotUserInfo login(ChannelSDK sdk, String uid) throws Exception {
        Map<String, String> loginData = new HashMap<>();
        loginData.put("uid", uid);
        loginData.put("token", "channel-token");
        Result<CSMasterGotUserInfo> result = new Result<>();
        sdk.onGotUserInfo(activity, "xiaomi", loginData, result);
        await(() -> !result.got.isEmpty());
        return (CSMasterGotUserInfo) result.got.get(0);
    }

    /**
     * Zone "7" set here is the server id that the enter-game and role-report checks look for.
     */
    private static CSMasterPlatformSubUserInfo role(String roleId, String level) {
        return new CSMasterPlatformSubUserInfo.Builder().setUserName("u").setRoleId(roleId).setRoleName("hero")
                .setGameLevel(level).setZoneId("7").setZoneName("S7").build();
    }

    /**
     * The amount and user name come from the caller; role "R1", product and zone "7" are fixed.
     */
    private static CSMasterCpPayInfo payInfo(String userName, String amount) {
        CSMasterCpPayInfo payInfo = new CSMasterCpPayInfo();
        payInfo.setCpUserInfo(new CSMasterCpUserInfo.Builder().setUserName(userName).setRoleId("R1").setRoleName("hero").build());
        payInfo.setAmount(amount);
        payInfo.setProductId("gem60");
        payInfo.setZoneId("7");
        payInfo.setZoneName("S7");
        return payInfo;
    }

    /**
     * The values the ad-order tests check, money "3" and role "R3", are set here.
     */
    private static CSMasterAdOrderInfo adInfo() {
        CSMasterAdOrderInfo adInfo = new CSMasterAdOrderInfo();
        adInfo.setUsername("viewer");
        adInfo.setGame_id("1001");
        adInfo.setMoney("3");
        adInfo.setRole_id("R3");
        adInfo.setAd_channel("csj");
        adInfo.setChannel_code("csj");
        adInfo.setProductId("ad_gem");
        return adInfo;
    }

    /**
     * Keeps only the backend's role reports whose role id and action both match, in the order the
     * backend returned them.
     */
    private static List<JSONObject> reports(String roleId, String action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : MasterRoutes.roleReports()) {
            if (roleId.equals(report.getString("role_id")) && action.equals(report.getString("action"))) {
                found.add(report);
            }
        }
        return found;
    }

    /**
     * Polls `condition` for up to 15 seconds, checking it before the deadline so one that is
     * already true returns at once. Each round runs main-looper tasks due within the next 50 ms,
     * then sleeps 20 ms so background threads can progress. When the deadline passes, the test
     * fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
