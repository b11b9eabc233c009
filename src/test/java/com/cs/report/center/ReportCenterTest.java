/*
 * Runs ReportCenterManager against the backend's report routes, which record each event they
 * receive. Every test resets the manager singleton and its static API key. start() then fetches a
 * key and sends a start_game_id event, and later EventItems are reported and polled for in
 * ReportRoutes.events(). An event whose send fails is kept in the manager's datalist table until a
 * later send succeeds.
 */
package com.cs.report.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Backend;
import stub.backend.ReportRoutes;

// A plain Application: the app's own start would send a start_game_id of its own.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ReportCenterTest {
    private ReportCenterManager manager;

    @Before
    public void setUp() {
        Backend.start();
        ReportRoutes.events().clear();
        ReportRoutes.logDown = false;
        // Clearing the instance and key makes getInstance build a new manager and start fetch a
        // fresh key, instead of reusing the previous test's.
        ReportCenterManager.instance = null;
        ReportCenterManager.apiKey = "";
        manager = ReportCenterManager.getInstance();
    }

    private void start() {
        manager.start(RuntimeEnvironment.getApplication(), "1001", "9377", "14", "3.0.0", "ref", false, null, false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Events are matched by their eid field. await returns the first match, so an event sent twice
     * yields its earliest copy.
     */
    private static long count(String eid) {
        return ReportRoutes.events().stream().filter(e -> eid.equals(e.getString("eid"))).count();
    }

    private static JSONObject await(String eid) throws InterruptedException {
        waitFor(() -> count(eid) > 0);
        return ReportRoutes.events().stream().filter(e -> eid.equals(e.getString("eid"))).findFirst().get();
    }

    private long kept() {
        // The rows of datalist are the events kept after a failed send.
        return DatabaseUtils.queryNumEntries(manager.dbHelper.getReadableDatabase(), "datalist");
    }

    @Test
    public void startFetchesKeyAndSendsStartGameId() throws Exception {
        start();
        JSONObject event = await("start_game_id");
        // setUp left the key empty, so a non-empty one shows that start fetched it.
        assertFalse(ReportCenterManager.apiKey.isEmpty());
        assertEquals("153", event.getString("action_id"));
        assertEquals(manager.getSession_id(), event.getString("session_id"));
        assertEquals("1001", event.getString("game_id"));
        assertEquals("14", event.getString("division"));
    }

    @Test
    public void reportEventArrivesDecryptedAndSigned() throws Exception {
        start();
        await("start_game_id");
        Map<String, Object> params = new HashMap<>();
        params.put("username", "u1");
        params.put("login_account", "acc");
        manager.reportEvent(new EventItem(423, "login_click", 0, "phone", "tap", true), params);
        JSONObject event = await("login_click");
        assertEquals("423", event.getString("action_id"));
        assertEquals("0", event.getString("action_value"));
        assertEquals("phone", event.getString("register_referer"));
        assertEquals("tap", event.getString("reason"));
        assertEquals("u1", event.getString("account"));
        assertEquals("acc", event.getString("login_account"));
    }

    @Test
    public void keyTheServerNoLongerAcceptsIsRefreshedAndEventResent() throws Exception {
        start();
        await("start_game_id");
        String oldKey = ReportCenterManager.apiKey;
        // Once the server rejects the current key, exit_game can only arrive if the manager
        // fetched a new key and resent the event. The changed key confirms the fetch.
        ReportRoutes.expireKeys();
        manager.reportEvent(new EventItem(438, "exit_game", 0, "", "", true), null);
        await("exit_game");
        assertNotEquals(oldKey, ReportCenterManager.apiKey);
    }

    @Test
    public void failedSendIsKeptAndSentAfterTheNextSuccess() throws Exception {
        // With the log route down, the start_game_id send fails and becomes the one kept row.
        ReportRoutes.logDown = true;
        start();
        waitFor(() -> kept() == 1);
        ReportRoutes.logDown = false;
        // The next successful send flushes the kept event. It arrives with this session's id, the
        // table empties, and the event is counted once, so the flush sent no duplicate.
        manager.reportEvent(new EventItem(438, "exit_game", 0, "", "", true), null);
        assertEquals(manager.getSession_id(), await("start_game_id").getString("session_id"));
        waitFor(() -> kept() == 0);
        assertEquals(1, count("start_game_id"));
    }

    @Test
    public void getQueryCarriesTheEncodedData() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "10001");
        String url = "https://report.example/v3/log";
        // The query value is the first string map2json returns for these params, URL-encoded as
        // UTF-8 after data=.
        assertEquals(url + "?data=" + URLEncoder.encode(HttpUtil.map2json(params, true, "")[0], "UTF-8"),
                HttpUtil.paramsGet(params, url));
    }

    @Test
    public void sameEventWithinTenSecondsIsSentOnce() throws Exception {
        start();
        await("start_game_id");
        // Each event is reported twice in a row. float_click must arrive once while
        // create_level_up arrives twice, so only some events are held back as repeats. Waiting for
        // both create_level_up copies and then 300 ms more gives a second float_click time to show
        // up if it had been sent.
        for (int i = 0; i < 2; i++) {
            manager.reportEvent(new EventItem(270, "float_click", 0, "", "", false), null);
            manager.reportEvent(new EventItem(0, "create_level_up", 0, "", "", false), null);
        }
        waitFor(() -> count("create_level_up") == 2 && count("float_click") > 0);
        Thread.sleep(300);
        assertEquals(1, count("float_click"));
    }
}
