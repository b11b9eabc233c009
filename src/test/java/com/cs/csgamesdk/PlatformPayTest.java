/*
 * Tests payment, quitting and forced app updates through the SDK's screens. Payment tests log
 * player1 in, send the PAY request through the bridge's service call, and check the pay WebView's
 * URL and the backend order it names. They then check the result sent back to the game, replaying
 * by hand what the page's script would do. Update tests start a new game activity with a published
 * release, so init brings up the update dialog before login. They follow the download to the
 * install intent, the file saved to disk and the game being held back.
 */
package com.cs.csgamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cs.csgamesdk.download.service.ThreadPoolManager;
import com.cs.csgamesdk.js.CSJSImpl;
import com.cs.csgamesdk.util.Constant;
import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.JSBdg;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.MasterRoutes;
import stub.backend.PlatformPopupRoutes;
import stub.backend.PlatformRoutes;

/** The game's payment, quit and app update through the platform's screens. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPayTest extends PlatformTestBase {
    /**
     * The complete pay request. The incomplete-call test removes ",\"count\":60" and empties
     * productId by exact text replacement, so those substrings must stay as written.
     */
    private static final String PAY = "{\"productId\":\"p1\",\"roleName\":\"Hero\",\"roleId\":\"r1\",\"userName\":\"player1\","
            + "\"gameLevel\":\"5\",\"zoneId\":\"s1\",\"zoneName\":\"Zone 1\",\"amount\":\"6\",\"productName\":\"60 gems\","
            + "\"productNameNoCount\":\"gems\",\"count\":60}";

    @Test
    public void payPageIsForTheUsersOrderAndBackingOutFails() throws Exception {
        String userId = loginAndPay();
        WebView web = payPage();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://assets-pt.gamesdk.example/pay/pay_v3.html?"));
        // The order id taken from extra_info is looked up on the backend, showing the page is for
        // player1's order of amount 6.
        com.alibaba.fastjson.JSONObject order = MasterRoutes.order(orderId(url));
        assertEquals(userId, order.getString("user_id"));
        assertEquals("6", order.getString("amount"));
        // the load shows on the progress bar; the loading image goes when it is nearly done
        Dialog pay = payDialog();
        ProgressBar progress = (ProgressBar) view(pay, "pb_customer_online");
        // The chrome client is driven by hand: at 40 the bar shows 40; at 100 and after the main
        // looper runs, the bar hides and only the WebView is left in the container.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertTrue(progress.isShown() && progress.getProgress() == 40);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShown());
        assertEquals(1, ((ViewGroup) view(pay, "layout_container")).getChildCount());

        // Backing out sends status 1 with this error code and the productionId key as the reply
        // spells it, and it closes the dialog.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> reply("service") != null);
        JSONObject result = json("service");
        assertEquals(1, result.getInt("status"));
        assertEquals(-100201, result.getJSONObject("msg").getInt("errorCode"));
        assertEquals("p1", result.getJSONObject("msg").getString("productionId"));
        assertFalse(pay.isShowing());
    }

    /** The page of a paid order hands its id to the bridge and goes on to last_server.php. */
    @Test
    public void paidOrderRepliesWithItsTradeId() throws Exception {
        loginAndPay();
        WebView web = payPage();
        ShadowWebView shadow = shadowOf(web);
        String orderId = orderId(shadow.getLastLoadedUrl());
        assertTrue(PlatformPopupRoutes.markPaid(orderId));

        // The WebView runs no page script here, so the fetched page's setOrderId call and its
        // last_server.php link are replayed in order: first into the CSImpl interface, then as a
        // URL load with &amp; unescaped.
        String page = fetch(shadow.getLastLoadedUrl());
        ((CSJSImpl) shadow.getJavascriptInterface("CSImpl")).setOrderId(find(page, "setOrderId\\('([^']*)'\\)"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, find(page, "href=\"([^\"]*last_server\\.php[^\"]*)\"").replace("&amp;", "&"));

        await(() -> reply("service") != null);
        JSONObject result = json("service");
        // Status 0 with tradeId equal to the marked order id is the success reply.
        assertEquals(0, result.getInt("status"));
        assertEquals(orderId, result.getJSONObject("msg").getString("tradeId"));
    }

    @Test
    public void payPageAddressFromTheSdkConfig() throws Exception {
        // The h5_pay_url config value replaces the page base, and the amount is still passed as a
        // query parameter.
        PlatformPopupRoutes.sdkConfig(GID, "h5_pay_url", "https://assets-pt.gamesdk.example/pay/h5.html");
        loginAndPay();
        String url = shadowOf(payPage()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://assets-pt.gamesdk.example/pay/h5.html?"));
        assertEquals("6", Uri.parse(url).getQueryParameter("amount"));
    }

    /** A missing required field or an empty productId ends the call: no page, no reply. */
    @Test
    public void incompletePayCallGetsNoReply() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        // The first call lacks count and the second has an empty productId; only the third,
        // complete call opens a dialog, and none sends a reply, since no payment ends.
        JSBdg.service(PAY.replace(",\"count\":60", ""));
        JSBdg.service(PAY.replace("\"productId\":\"p1\"", "\"productId\":\"\""));
        JSBdg.service(PAY);
        payDialog();
        assertNull(reply("service"));
        // Counting PaymentDialog instances among all shown dialogs proves the first two calls
        // opened none.
        assertEquals(1, countPayDialogs());
    }

    @Test
    @SuppressWarnings("removal")
    public void quitDialogCancelKeepsTheGameAndConfirmEndsIt() {
        // The quit dialog gets an ad link; iv_quit opens it as an ACTION_VIEW intent, and the loop
        // skips any other intents started first.
        PlatformPopupRoutes.quitPopup(GID, "", "https://h5-sdk.example/quit-ad", "popWindow");
        launch();
        JSBdg.exitGame();
        Dialog quit = awaitDialog("tv_quit");
        click(quit, "iv_quit");
        Intent ad = shadowOf(activity).getNextStartedActivity();
        while (ad != null && !Intent.ACTION_VIEW.equals(ad.getAction())) {
            ad = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://h5-sdk.example/quit-ad", ad.getDataString());
        // Cancel only closes the dialog: the activity keeps running, and exitGame is never
        // answered.
        click(quit, "tv_cancel");
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(reply("exitGame"));

        JSBdg.exitGame();
        Dialog again = awaitDialog("tv_quit");
        // Confirming is expected to end the VM. While it runs, a temporary SecurityManager turns
        // the exitVM permission check into a SecurityException, which is caught as proof. The
        // previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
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
            click(again, "tv_quit");
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndAsksToInstall() throws Exception {
        // Publishes the release this test treats as forced and checked before login, and returns
        // its APK URL for the byte comparison below.
        String apkUrl = PlatformPopupRoutes.publishRelease(GID, 100, true, false, "before_login", "");
        Dialog update = startWithUpdate();
        assertFalse(view(update, "bt_update_cancel").isShown());
        // the size is read before the download's progress can be shown
        await(() -> ReflectionHelpers.<Long>getField(update, "fileLength") > 0);
        click(update, "bt_update_config");

        // Waits for an intent of the package-archive type, dropping any other started intents on
        // the way.
        Intent[] install = new Intent[1];
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        Uri apk = install[0].getData();
        // The install URI's authority is the app's package name, and its last segment names the
        // file saved under csFile in the external files dir, whose bytes must equal the published
        // APK.
        assertEquals(activity.getPackageName(), apk.getAuthority());
        File file = new File(new File(activity.getExternalFilesDir(null), "csFile"), apk.getLastPathSegment());
        assertArrayEquals(MasterRoutes.apk(apkUrl), Files.readAllBytes(file.toPath()));
        assertTrue(activity.isFinishing());
        assertNull("a forced update lets the game go no further", reply("init"));
    }

    @Test
    public void forcedUpdateAlsoHoldsTheGameStartedAgain() {
        PlatformPopupRoutes.publishRelease(GID, 100, true, false, "before_login", "");
        startWithUpdate();
        // the player leaves the update undone and starts the game again
        controller.pause().stop().destroy();
        // A new activity and init call replace the old ones; the second sdkConfig hit shows the
        // restart fetched its config.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        JSBdg.init("");
        await(() -> PlatformRoutes.hits("/custom_api/sdkConfig") == 2);
        // Allows up to 2 s (2_000_000_000 ns) for an init reply that must never come.
        long until = System.nanoTime() + 2_000_000_000L;
        await(() -> reply("init") != null || System.nanoTime() > until);
        assertNull("a forced update lets the game go no further", reply("init"));
    }

    @Test
    public void downloadStartedBeforeTheSizeIsReadStillInstalls() throws Exception {
        PlatformPopupRoutes.publishRelease(GID, 100, true, false, "before_login", "");
        // the download pool busy: the dialog's size read waits until the end
        CountDownLatch busy = new CountDownLatch(1);
        // Takes up every pool thread with a task blocked on the latch, so the dialog's size read
        // is queued. The download clicked meanwhile must still reach the install intent, and
        // finally frees the pool even if that wait fails.
        for (int i = 0; i < Constant.THREAD_NUMBER; i++) {
            ThreadPoolManager.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        Dialog update = startWithUpdate();
        try {
            click(update, "bt_update_config");
            await(() -> {
                Intent next = shadowOf(activity).getNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });
        } finally {
            busy.countDown();
        }
        // no size, no percent
        assertEquals("", ((android.widget.TextView) view(update, "cs_tv_uprade_jindu")).getText().toString());
        // Once the pool is freed, the queued size read runs and sets fileLength.
        await(() -> ReflectionHelpers.<Long>getField(update, "fileLength") > 0);
    }

    @Test
    public void downloadProgressShowsInACommaDecimalLocale() {
        PlatformPopupRoutes.publishRelease(GID, 100, true, false, "before_login", "");
        Locale locale = Locale.getDefault();
        // The default locale uses a decimal comma, so the progress text must read 100,0%; the old
        // locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            Dialog update = startWithUpdate();
            await(() -> ReflectionHelpers.<Long>getField(update, "fileLength") > 0);
            click(update, "bt_update_config");
            await(() -> ((ProgressBar) view(update, "cs_progress_bar")).getProgress() == 100);
            assertEquals("更新进度：100,0%", ((android.widget.TextView) view(update, "cs_tv_uprade_jindu")).getText().toString());
            await(() -> activity.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void failedDownloadSaysSoAndOffersAnotherTry() {
        // Withdrawing the published APK makes the download fail, which shows the network-error
        // toast.
        MasterRoutes.withdraw(PlatformPopupRoutes.publishRelease(GID, 100, true, false, "before_login", ""));
        Dialog update = startWithUpdate();
        click(update, "bt_update_config");
        await(() -> "网络出错，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // back as it opened: the button usable, the progress frame gone from under it
        assertFalse(view(update, "fm_update_probar").isShown());
        assertTrue(view(update, "bt_update_config").isEnabled());
        assertTrue(view(update, "bt_update_config").isShown());
        assertTrue(update.isShowing());
    }

    /** Logs player1 in and asks to pay; the user id. */
    private String loginAndPay() throws Exception {
        // Logs player1 in and sends PAY through the bridge's service call, then returns the user
        // id so callers can match it against the order.
        String userId = PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
        JSBdg.service(PAY);
        return userId;
    }

    private static Dialog payDialog() {
        // Pay dialog found by its container view id.
        return awaitDialog("cs_dialog_web_container");
    }

    private static long countPayDialogs() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.cs.csgamesdk.dialog.PaymentDialog).count();
    }

    /**
     * The WebView is taken as the container's first child, the only child left once loading ends.
     */
    private static WebView payPage() {
        return (WebView) ((ViewGroup) view(payDialog(), "layout_container")).getChildAt(0);
    }

    /** The master's order the page is opened for (extra_info, encoded once more than the query). */
    private static String orderId(String url) throws Exception {
        // Uri decodes the query parameter once, and extra_info needs one more decoding to give the
        // id.
        return URLDecoder.decode(Uri.parse(url).getQueryParameter("extra_info"), "UTF-8");
    }

    /** The page as the WebView would get it from the stand-in. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns capture group 1 of the first match; a missing match fails the test with the regex as
     * the message.
     */
    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** Starts the game, whose update check before login shows the update dialog. */
    private Dialog startWithUpdate() {
        // Replaces the base class's controller and activity, so later checks such as isFinishing
        // and started intents use this instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        JSBdg.init("");
        Dialog update = awaitDialog("bt_update_config");
        assertNotNull(update);
        return update;
    }
}
