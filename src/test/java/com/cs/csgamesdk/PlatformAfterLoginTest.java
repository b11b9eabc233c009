/*
 * Robolectric tests that drive the SDK through the game's bridge calls around a password login,
 * checking what the player sees and what the stub backend records. Each test seeds the stub routes
 * first and only then launches and logs in, because the popup chain and float ball depend on what
 * those routes answer. The helpers at the bottom find views by resource name and locate the game's
 * own application windows in the shadow window manager. They also simulate touches on the float
 * ball and start the user-centre activity it requests, asserting its class.
 */
package com.cs.csgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.js.CSFloatWebviewJSImpl;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.WebViewPreloadManager;
import com.cs.csgamesdk.widget.CSBulletinDialog;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.csgamesdk.widget.floatview.CSFloatViewActivity;
import com.cs.csgamesdk.widget.floatview.CSFloatViewLandscapeActivity;
import com.lanvarex.ducall.JSBdg;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.backend.PlatformPopupRoutes;
import stub.backend.PlatformRoutes;

/** After the platform login: the popup chain, the float ball and user centre, account security. */
@RunWith(RobolectricTestRunner.class)
public class PlatformAfterLoginTest extends PlatformTestBase {

    @Test
    public void chainShowsEachStepInOrderThenRepliesLogin() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        for (String rule : new String[]{"launchNotice", "bindPhone", "realname", "couponPop"}) {
            // Every step is switched on; realname alone gets 0 as the last argument, the others
            // -1. The test then expects the real-name dialog to hold back the login reply until a
            // number is accepted.
            PlatformPopupRoutes.popRule(GID, rule, true, "realname".equals(rule) ? 0 : -1);
        }
        PlatformPopupRoutes.notice(GID, 2, false, "今晚维护", "", "", 30);
        PlatformPopupRoutes.marquee(GID, "loginHint", "新区开放", "", "");
        PlatformPopupRoutes.coupon(GID, "c1", "10", "新人券");
        launch();
        // The order asserted below is bulletin, bind-phone prompt, real-name dialog and the login
        // reply, then the marquee and the coupon.
        submitLogin("player1", "secret1");

        Dialog bulletin = awaitDialog("rl_style_of_txt");
        assertEquals("今晚维护", ((TextView) view(bulletin, "tv_content")).getText().toString());
        click(bulletin, "bt_ok");
        // Skipping the bind prompt must still move the chain on to the next step.
        click(awaitDialog("cs_dialog_bind_mobile_notice"), "btn_bind_notice_skip");
        Dialog realName = awaitDialog("cs_dialog_certification");
        type(realName, "et_certification_name", "张三");
        // This number differs from the accepted one only in its last digit. It is refused with a
        // toast, the dialog stays open and the login reply is still withheld.
        type(realName, "et_certification_id", "110105199003071230");
        click(realName, "btn_certification_submit");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(realName.isShowing());
        assertNull(reply("login"));
        type(realName, "et_certification_id", "110105199003071239");
        click(realName, "btn_certification_submit");
        // Only an accepted number releases the login reply, and the stub backend then holds it on
        // the account.
        await(() -> reply("login") != null);
        assertFalse(realName.isShowing());
        assertEquals("110105199003071239", PlatformRoutes.account("player1").getString("id_card"));

        // The marquee is looked up as an application window of its own, not as a dialog.
        View marquee = awaitValue(() -> window("tv_notification_message"));
        assertEquals("新区开放", ((TextView) find(marquee, "tv_notification_message")).getText().toString());
        // Closing the marquee lets the chain move on to the coupon dialog.
        find(marquee, "tv_notification_close").performClick();
        Dialog coupon = awaitDialog("cs_dialog_coupon");
        // The amount "10" set in the route is shown with a currency sign in front.
        assertEquals("¥10", ((TextView) view(coupon, "tv_coupon_money")).getText().toString());
        click(coupon, "btn_coupon_receive");
        // Receiving the coupon must both mark it drawn on the backend and close the dialog. The
        // two are awaited together because neither is immediate.
        await(() -> PlatformPopupRoutes.couponDrawn("player1", "c1") && !coupon.isShowing());
    }

    @Test
    public void chainGoesOnWhenItsRequestsFail() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        PlatformPopupRoutes.popRule(GID, "launchNotice", true, -1);
        PlatformPopupRoutes.popRule(GID, "bindPhone", true, -1);
        PlatformPopupRoutes.notice(GID, 2, false, "今晚维护", "", "", 30);
        // Only the notice request fails, so the launch-notice step gets nothing while its rule is
        // still on.
        PlatformRoutes.failPath("/v2/sdk/notice");
        launch();
        submitLogin("player1", "secret1");
        // no notice came: the next step shows
        click(awaitDialog("cs_dialog_bind_mobile_notice"), "btn_bind_notice_skip");
        await(() -> reply("login") != null);

        // no rules came: no step shows, the game still gets its login
        JSBdg.logout("");
        await(() -> !CSGameSDK.isLogined);
        // Cleared so the await below can only succeed on the second login's reply.
        ExportJavaFunction.replies.clear();
        // Now the rules request itself fails, so the chain has no steps at all.
        PlatformRoutes.failPath("/v2/sdk/dialogPopRule");
        submitLogin("player1", "secret1");
        await(() -> reply("login") != null);
    }

    @Test
    public void imageBulletinClosesOnItsCornerThenRepliesLogin() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        PlatformPopupRoutes.popRule(GID, "launchNotice", true, -1);
        // With true in fourth place the bulletin is expected in its image layout, and the URL is
        // the picture it loads.
        PlatformPopupRoutes.notice(GID, 2, true, "", "https://cdn-game.example/img/90x160/3366cc.png", "", 30);
        launch();
        submitLogin("player1", "secret1");
        // The dialog is found by rl_style_of_txt, a view that is present but hidden in the image
        // layout, as the next asserts show.
        Dialog bulletin = awaitDialog("rl_style_of_txt");
        assertEquals(View.VISIBLE, view(bulletin, "rl_style_of_image").getVisibility());
        assertEquals(View.GONE, view(bulletin, "rl_style_of_txt").getVisibility());
        // the picture in place of the layout's placeholder shape
        await(() -> ((ImageView) view(bulletin, "iv_launch")).getDrawable() instanceof BitmapDrawable);
        // The login reply is held for as long as the bulletin is open.
        assertNull(reply("login"));
        // In the image layout, the corner close iv_close2 is what ends this step.
        click(bulletin, "iv_close2");
        await(() -> reply("login") != null);
    }

    @Test
    public void bulletinWithoutACloseCountCountsDownFromFive() throws Exception {
        launch();
        // Built directly with a null autoCloseSecond in its JSON, so the dialog falls back to its
        // default countdown.
        CSBulletinDialog bulletin = new CSBulletinDialog(activity, "{\"noticeType\":0,\"message\":\"今晚维护\",\"autoCloseSecond\":null}", 2, false, null);
        bulletin.show();
        // Idling the main looper lets the dialog fill its views before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("今晚维护", ((TextView) view(bulletin, "tv_content")).getText().toString());
        // Five seconds is the countdown used when no close time is given, and it is shown in the
        // button text.
        assertEquals("知道了(5s)", ((TextView) view(bulletin, "bt_ok")).getText().toString());
    }

    @Test
    public void floatBallDragsAndOpensTheUserCentreThatClosesBackToTheBall() throws Exception {
        loggedIn();
        // Kept so the test can check below that the user centre reuses this preloaded WebView
        // instead of making its own.
        WebView preloaded = WebViewPreloadManager.getWebViewPre();
        View ball = awaitValue(() -> window("iv_floatview_left"));
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        // A 60 px drag, from touch y 10 to 70, must move the ball window's y by exactly 60.
        touch(find(ball, "iv_floatview_left"), 60);
        assertEquals(y + 60, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);

        ActivityController<? extends Activity> centre = tapBall(CSFloatViewActivity.class);
        // Opening the centre removes the ball window.
        assertNull(window("iv_floatview_left"));
        WebView page = centrePage(centre.get());
        assertSame(preloaded, page);
        // The page is loaded with the user's name as the first query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://h5-sdk.example/sdkindex?username=player1&"));
        // ll_close_view finishes the centre. Once the lifecycle runs to destroy, the showing flag
        // is cleared and the ball comes back.
        centre.get().findViewById(ResourceUtil.getId(activity, "ll_close_view")).performClick();
        assertTrue(centre.get().isFinishing());
        centre.pause().stop().destroy();
        assertFalse(CSGameSDK.isCSFloatDialogShowing);
        awaitValue(() -> window("iv_floatview_left"));
    }

    @Test
    public void preloadedCentrePageIsLoggedWithoutTheUsersToken() throws Exception {
        loggedIn();
        String token = CSAccessTokenManager.getToken(activity);
        // The preload URL does carry the token, which is what gives the log check below its point.
        assertTrue(shadowOf(WebViewPreloadManager.getWebViewPre()).getLastLoadedUrl().contains("access_token=" + token));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("preloadManager")) {
            assertFalse(item.msg, item.msg.contains(token));
            // Every preloadManager line must be free of the token, yet one must still name the
            // preload URL, so the test also fails if the URL is not logged at all.
            logged |= item.msg.contains("preLoadUrl=https://h5-sdk.example/sdkindex");
        }
        assertTrue(logged);
    }

    @Test
    public void userCentreKeepsItsPageTokenOutOfTheLog() throws Exception {
        loggedIn();
        awaitValue(() -> window("iv_floatview_left"));
        WebView page = centrePage(tapBall(CSFloatViewActivity.class).get());
        // Cleared so that only the callbacks fired below are checked.
        ShadowLog.clear();
        // Fires the progress, start and finish callbacks by hand, as the WebView would, each
        // receiving the page whose URL holds the token.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        // The page URL really holds the token, so its absence from the log is not trivial.
        assertTrue(page.getUrl().contains(CSAccessTokenManager.getToken(activity)));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(CSAccessTokenManager.getToken(activity)));
        }
    }

    @Test
    public void floatBallKeepsItsPlaceWhileItsTipsShow() throws Exception {
        loggedIn();
        View ball = awaitValue(() -> window("iv_floatview_left"));
        // Two seconds of looper time let the ball settle before its y is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        // the coupon line and an activity tip: the two lines stand taller than the ball
        SharedPreferenceUtil.savePreference(activity, "cs_show_fv_side_coupon_msg_" + CSGameSDK.userId, 1);
        FloatMenuManager.getInstance().ShowFloatViewCouponMsg();
        // The tip is shown three times, 100 ms apart, so repeated tips are covered too.
        for (int i = 0; i < 3; i++) {
            FloatMenuManager.getInstance().showNewTipsOfActivity("活动上新");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The hint block must stand taller than the ball image while the window's y stays
        // unchanged.
        assertTrue(find(ball, "ll_csfloat_hint_all").getHeight() > find(ball, "iv_floatview_left").getHeight());
        assertEquals(y, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
    }

    @Test
    public void floatBallShownTwiceBeforeItsRepliesHidesWhole() throws Exception {
        loggedIn();
        awaitValue(() -> window("iv_floatview_left"));
        // Hidden and then shown twice in a row, so two showings are under way before either one's
        // skin reply arrives.
        FloatMenuManager.getInstance().hideFloatMenu();
        FloatMenuManager.getInstance().showFloatMenu(activity);
        FloatMenuManager.getInstance().showFloatMenu(activity);
        awaitValue(() -> window("iv_floatview_left"));
        // both skin replies in
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
        await(() -> System.nanoTime() > end);
        // A single hide must remove every ball window; the assert fails if the second show left
        // one behind.
        FloatMenuManager.getInstance().hideFloatMenu();
        assertNull(window("iv_floatview_left"));
    }

    @Test
    public void landscapeGameOpensTheLandscapeUserCentre() throws Exception {
        loggedIn();
        WebView preloaded = WebViewPreloadManager.getWebViewPre();
        awaitValue(() -> window("iv_floatview_left"));
        // Switches the emulated device to landscape and passes the new configuration to the
        // running game activity, so the ball opens the landscape centre class.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        ActivityController<? extends Activity> centre = tapBall(CSFloatViewLandscapeActivity.class);
        // The landscape centre must not finish itself on start, and it must still use the
        // preloaded page.
        assertFalse(centre.get().isFinishing());
        assertSame(preloaded, centrePage(centre.get()));
        centre.get().findViewById(ResourceUtil.getId(activity, "ll_close_view")).performClick();
        assertTrue(centre.get().isFinishing());
    }

    @Test
    public void landscapeUserCentreTakesProgressBeforeAPageTitle() throws Exception {
        loggedIn();
        awaitValue(() -> window("iv_floatview_left"));
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        ActivityController<? extends Activity> centre = tapBall(CSFloatViewLandscapeActivity.class);
        WebView page = centrePage(centre.get());
        // The landscape centre also has a second preloaded WebView, whose title is still null at
        // this point.
        WebView second = WebViewPreloadManager.getSecondWebViewPre();
        ShadowLog.clear();
        assertNull(second.getTitle());
        // Progress on the second page arrives before any title, which is the case under test. The
        // centre must stay open and keep the token out of the log.
        shadowOf(second).getWebChromeClient().onProgressChanged(second, 10);
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertFalse(centre.get().isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(CSAccessTokenManager.getToken(activity)));
        }
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordThenLogsTheGameOut() throws Exception {
        loggedIn();
        // Opens change-password through the centre's JS bridge, as its page would.
        bridge().openChangePassword();
        Dialog change = awaitDialog("et_change_pass_oldpass");
        type(change, "et_change_pass_oldpass", "wrong1");
        type(change, "et_change_pass_newpass", "secret2");
        type(change, "et_change_pass_newpass_repeat", "secret2");
        click(change, "btn_change_pass_submit");
        // The backend refuses the wrong old password. The toast is awaited because the answer is
        // not immediate.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isShowing());
        type(change, "et_change_pass_oldpass", "secret1");
        click(change, "btn_change_pass_submit");
        // After a successful change the game is reloaded by a script, the login is cleared and the
        // backend holds the new password.
        await(() -> ConchJNI.scripts.contains("window.location.reload()"));
        assertFalse(change.isShowing());
        assertFalse(CSGameSDK.isLogined);
        assertEquals("secret2", PlatformRoutes.account("player1").getString("password"));
    }

    @Test
    public void bindPhoneRefusesAWrongCodeThenShowsTheMaskedNumber() throws Exception {
        loggedIn();
        CSFloatWebviewJSImpl centre = bridge();
        centre.openAccountSecurity();
        Dialog security = awaitDialog("ll_account_bind_phone");
        // With no phone bound, the row offers binding.
        assertEquals("去绑定 >", ((TextView) view(security, "tv_account_bind_phone")).getText().toString());
        click(security, "ll_account_bind_phone");
        Dialog bind = awaitDialog("cs_dialog_mobile_bind");
        type(bind, "et_mobile", "13912345678");
        click(bind, "tv_mobile_auth_code");
        // The stub backend records the code it sent, which the test then reads back.
        await(() -> PlatformRoutes.smsCode("13912345678") != null);
        String code = PlatformRoutes.smsCode("13912345678");
        // Picks a code sure to differ from the real one: 111111 if the real one is 000000,
        // otherwise 000000.
        type(bind, "et_code", code.equals("000000") ? "111111" : "000000");
        click(bind, "btn_commit");
        await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        type(bind, "et_code", code);
        click(bind, "btn_commit");
        await(() -> !bind.isShowing());
        assertEquals("13912345678", PlatformRoutes.account("player1").getString("cellphone"));
        // The row then shows the number masked, with the first three and last four digits kept and
        // four stars between.
        await(() -> "已绑定 139****5678".equals(((TextView) view(security, "tv_account_bind_phone")).getText().toString()));
        // opened again, account security shows the bound phone
        security.dismiss();
        centre.openAccountSecurity();
        Dialog again = awaitDialog("ll_account_bind_phone");
        assertEquals("已绑定 139****5678", ((TextView) view(again, "tv_account_bind_phone")).getText().toString());
    }

    /** player1 logged in with no popups. */
    private void loggedIn() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        loginWithPassword("player1", "secret1");
    }

    /**
     * Opens the login dialog through the game's bridge and submits it with the protocol box
     * ticked. It does not wait for the outcome, so each caller awaits what it expects.
     */
    private void submitLogin(String name, String password) {
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        type(login, "et_login_username", name);
        type(login, "et_login_password", password);
        ((CheckBox) view(login, "cbx_register_jq_procotol")).setChecked(true);
        click(login, "btn_login_login");
    }

    /** The user centre's JS bridge, as its page calls it. */
    private CSFloatWebviewJSImpl bridge() {
        awaitValue(() -> window("iv_floatview_left"));
        ActivityController<? extends Activity> centre = tapBall(CSFloatViewActivity.class);
        // The interface is fetched by its registered name from the centre's page, so calls through
        // it reach the live centre.
        return (CSFloatWebviewJSImpl) shadowOf(centrePage(centre.get())).getJavascriptInterface("CSFloatWebviewJSImpl");
    }

    /** Taps the float ball and starts the user centre it opens, which must be of that class. */
    private ActivityController<? extends Activity> tapBall(Class<? extends Activity> type) {
        // A touch with no movement is a tap, which opens the centre instead of dragging.
        touch(find(window("iv_floatview_left"), "iv_floatview_left"), 0);
        // The SDK starts the centre from the game activity. Its intent is taken from the shadow
        // and then started by hand with setup.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertTrue(CSGameSDK.isCSFloatDialogShowing);
        return Robolectric.buildActivity(type, started).setup();
    }

    private static WebView centrePage(Activity centre) {
        ViewGroup main = centre.findViewById(ResourceUtil.getId(centre, "main_view"));
        // The page is taken as main_view's first child, so the centre must place its WebView
        // there.
        return (WebView) main.getChildAt(0);
    }

    /** A finger down on the view, moved dy pixels down, and up. */
    private static void touch(View view, int dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Skipped when dy is 0, so the same helper makes a plain tap, with down and up at one
        // point.
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    /** The game's own window (ball, marquee) that holds a view of that id name, or null. */
    private View window(String id) {
        for (View root : ((ShadowWindowManagerImpl) shadowOf((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            // Only views added with type LAST_APPLICATION_WINDOW count, and the first of those
            // that contains the id is returned.
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
                    && find(root, id) != null) {
                return root;
            }
        }
        return null;
    }

    private View find(View root, String id) {
        return root.findViewById(ResourceUtil.getId(activity, id));
    }

    private static <T> T awaitValue(Supplier<T> value) {
        // The one-element array lets the lambda hand out the value it saw, so the value returned
        // is the non-null one that ended the wait, not a second get().
        Object[] found = new Object[1];
        await(() -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }
}
