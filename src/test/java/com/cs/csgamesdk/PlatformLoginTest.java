/*
 * Drives the SDK's login flows end to end under Robolectric. Each test seeds accounts, phone
 * bindings or account statuses on the backend routes and calls launch(). It then calls the game's
 * JS bridge (JSBdg) and works the SDK's dialogs by typing and clicking. It checks the toasts and
 * dialogs that follow and the bridge replies read back through reply() and json(). The private
 * helpers at the end find views by resource id, visible text or exact class name, and pick up
 * activities the app asked to start, so tests can reach pages that Robolectric does not open by
 * itself.
 */
package com.cs.csgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.view.AuthPageActivity;
import com.cs.csgamesdk.util.CSServerActivity;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.widget.Agreement;
import com.lanvarex.ducall.JSBdg;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.CaptchaRoutes;
import stub.backend.PlatformRoutes;

/** The game's login through the platform's screens. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest extends PlatformTestBase {
    /**
     * Serves as the account phone for binding, the SMS request and the phone-login field; the
     * backend's smsCode() and account() are looked up by this same string.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void accountLoginRepliesWithTheUser() throws Exception {
        // addUser returns the id that the login reply's userId, and later getAccountInfo, must
        // both match.
        String userId = PlatformRoutes.addUser("player1", "secret1");
        launch();
        JSONObject login = loginWithPassword("player1", "secret1");
        assertEquals(userId, login.getString("userId"));
        assertEquals("9377", login.getString("channel"));
        assertFalse(login.getString("token").isEmpty());
        // getAccountInfo must echo the token and userId of the earlier login reply, so it reads
        // the session that login stored rather than starting a new one.
        JSBdg.getAccountInfo();
        await(() -> reply("getAccountInfo") != null);
        assertEquals(login.getString("token"), json("getAccountInfo").getString("token"));
        assertEquals(userId, json("getAccountInfo").getString("userId"));
        // getIsLogin gets no wait of its own; only the hasLogin message's reply is awaited before
        // both replies are read.
        JSBdg.getIsLogin();
        JSBdg.sendMessageToPlatform("{\"type\":\"hasLogin\",\"args\":\"\"}");
        await(() -> reply("sendMessageToPlatform") != null);
        assertEquals(true, reply("getIsLogin"));
        assertTrue(json("sendMessageToPlatform").getBoolean("result"));

        // After logout, a new login call reopens the account dialog already holding player1 and
        // secret1, so a successful password login saves both fields.
        JSBdg.logout("");
        JSBdg.login("");
        Dialog again = awaitDialog("cs_dialog_login");
        assertEquals("player1", text(again, "et_login_username"));
        assertEquals("secret1", text(again, "et_login_password"));
    }

    @Test
    public void accountLoginChecksTheFormAndRefusesAWrongPassword() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        launch();
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        type(login, "et_login_username", "player1");
        type(login, "et_login_password", "secret1");
        // The first click leaves the agreement box unticked, and the form stops with the agreement
        // toast before checking anything else.
        click(login, "btn_login_login");
        await(() -> "请勾选同意用户协议及隐私政策".equals(ShadowToast.getTextOfLatestToast()));
        tick(login);
        // With the box ticked and the name emptied, the empty-account toast appears, so the
        // agreement check runs before the field checks.
        type(login, "et_login_username", "");
        click(login, "btn_login_login");
        await(() -> "登录账号不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong password is refused with the backend's toast: no login reply is sent, and
        // getIsLogin answers false.
        type(login, "et_login_username", "player1");
        type(login, "et_login_password", "wrong11");
        click(login, "btn_login_login");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(reply("login"));
        JSBdg.getIsLogin();
        await(() -> reply("getIsLogin") != null);
        assertEquals(false, reply("getIsLogin"));

        // Only the password is corrected in the same dialog, so a refused attempt leaves the
        // dialog open and usable.
        type(login, "et_login_password", "secret1");
        click(login, "btn_login_login");
        await(() -> reply("login") != null);
    }

    @Test
    public void cancelledAndBarredAccountsGetTheirNoticeAndNoLogin() throws Exception {
        PlatformRoutes.addUser("player1", "secret1");
        // With this status the tips dialog carries the backend's message under a cancellation
        // title, and its right button only closes the notice.
        PlatformRoutes.accountStatus("player1", -13, "该账号已注销");
        launch();
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        type(login, "et_login_username", "player1");
        type(login, "et_login_password", "secret1");
        tick(login);
        click(login, "btn_login_login");
        Dialog tips = awaitDialog("cs_dialog_show_tips");
        assertEquals("账号注销提醒", text(tips, "tv_tips_title"));
        assertEquals("该账号已注销", text(tips, "tv_tips_message"));
        click(tips, "btn_tips_right");

        // The status is swapped in place and the same dialog is used again; this status shows its
        // message under a generic title, and neither status ever produces a login reply.
        PlatformRoutes.accountStatus("player1", -400208, "该账号已被限制登录");
        click(login, "btn_login_login");
        await(() -> "该账号已被限制登录".equals(text(awaitDialog("cs_dialog_show_tips"), "tv_tips_message")));
        assertEquals("温馨提醒", text(awaitDialog("cs_dialog_show_tips"), "tv_tips_title"));
        assertNull(reply("login"));
    }

    @Test
    public void pendingCancellationLogsInWhenTheUserGoesOn() throws Exception {
        String userId = PlatformRoutes.addUser("player1", "secret1");
        // For this status the notice's right button reads as continue-login, and pressing it
        // finishes the login for the same user id.
        PlatformRoutes.accountStatus("player1", -100, "该账号正在注销中");
        launch();
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        type(login, "et_login_username", "player1");
        type(login, "et_login_password", "secret1");
        tick(login);
        click(login, "btn_login_login");
        Dialog tips = awaitDialog("cs_dialog_show_tips");
        assertEquals("继续登录", text(tips, "btn_tips_right"));
        click(tips, "btn_tips_right");
        await(() -> reply("login") != null);
        assertEquals(userId, json("login").getString("userId"));
    }

    @Test
    public void pendingCancellationOfAPhoneAccountLogsInByTheAnsweredName() throws Exception {
        String userId = PlatformRoutes.addUser("player1", "secret1");
        // Binding PHONE to player1 means the phone login, after the same notice, resolves to
        // player1's id rather than a new phone account.
        PlatformRoutes.bindPhone("player1", PHONE);
        PlatformRoutes.accountStatus("player1", -100, "该账号正在注销中");
        launch();
        JSBdg.login("");
        click(awaitDialog("cs_dialog_login"), "ll_login_mobile");
        Dialog phone = awaitDialog("cs_dialog_phone_login");
        type(phone, "et_login_username", PHONE);
        click(phone, "btn_mobilefindpwd_validatecode");
        // smsCode stays null until the code request reaches the backend, so the wait ensures a
        // code exists before it is typed.
        await(() -> PlatformRoutes.smsCode(PHONE) != null);
        type(phone, "et_login_code", PlatformRoutes.smsCode(PHONE));
        tick(phone);
        click(phone, "btn_login_login");
        click(awaitDialog("cs_dialog_show_tips"), "btn_tips_right");
        await(() -> reply("login") != null);
        assertEquals(userId, json("login").getString("userId"));
    }

    @Test
    public void registerTakesTheServedNameAndLogsIn() throws Exception {
        launch();
        JSBdg.login("");
        click(awaitDialog("cs_dialog_login"), "ll_login_register");
        Dialog register = awaitDialog("cs_dialog_register");
        // The register dialog fills in a served name of "cs" plus eight digits some time after
        // opening; the test waits for it and then reads it as the account name to look up.
        await(() -> text(register, "et_register_username").matches("cs\\d{8}"));
        String name = text(register, "et_register_username");
        tick(register);
        click(register, "btn_register_register");
        await(() -> reply("login") != null);
        assertEquals(PlatformRoutes.account(name).getString("user_id"), json("login").getString("userId"));
    }

    @Test
    public void phoneLoginPassesTheCaptchaAndTakesOnlyTheSentCode() throws Exception {
        // With this captcha type set, the code request opens a captcha dialog, which is found by
        // its edit_result field.
        PlatformRoutes.captchaType(3);
        launch();
        JSBdg.login("");
        click(awaitDialog("cs_dialog_login"), "ll_login_mobile");
        Dialog phone = awaitDialog("cs_dialog_phone_login");
        type(phone, "et_login_username", PHONE);
        click(phone, "btn_mobilefindpwd_validatecode");
        Dialog captcha = awaitDialog("edit_result");
        await(() -> CaptchaRoutes.created() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // The first element of the backend's answer is cast to int and typed in as text, then the
        // check button submits it.
        type(captcha, "edit_result", String.valueOf((int) CaptchaRoutes.answer()[0]));
        click(captcha, "check");
        await(() -> PlatformRoutes.smsCode(PHONE) != null);
        tick(phone);
        // Picks a code that surely differs from the sent one: "111111" when the sent code is
        // "000000", otherwise "000000", so the wrong-code toast is certain.
        type(phone, "et_login_code", "000000".equals(PlatformRoutes.smsCode(PHONE)) ? "111111" : "000000");
        click(phone, "btn_login_login");
        await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));

        type(phone, "et_login_code", PlatformRoutes.smsCode(PHONE));
        click(phone, "btn_login_login");
        await(() -> reply("login") != null);
        assertEquals(PlatformRoutes.account(PHONE).getString("user_id"), json("login").getString("userId"));

        JSBdg.logout("");
        JSBdg.login("");
        // After logout a new phone dialog instance opens, not the old one, prefilled with PHONE,
        // so the last login method and number are remembered.
        await(() -> awaitDialog("cs_dialog_phone_login") != phone);
        assertEquals(PHONE, text(awaitDialog("cs_dialog_phone_login"), "et_login_username"));
    }

    @Test
    public void oneKeyLoginLogsInTheSimNumber() throws Exception {
        // The shanyan.number property sets the number the one-key page logs in as; the account
        // created is then looked up by that number.
        System.setProperty("shanyan.number", "13800138000");
        launch();
        JSBdg.login("");
        Activity page = startedActivity(AuthPageActivity.class);
        ((CheckBox) find(page.getWindow().getDecorView(), "同意")).setChecked(true);
        // The page's agreement checkbox and button are located by their visible text; the box must
        // be ticked before the button logs in.
        find(page.getWindow().getDecorView(), "本机号码一键登录").performClick();
        await(() -> reply("login") != null);
        assertEquals(PlatformRoutes.account("13800138000").getString("user_id"), json("login").getString("userId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void oneKeyPageFitsAHighDensityScreenEitherWayRound() {
        System.setProperty("shanyan.number", "13800138000");
        launch();
        JSBdg.login("");
        Activity page = startedActivity(AuthPageActivity.class);
        assertFits(page);
        // Backing out closes the first page, so the next login call starts a new one under the
        // changed configuration.
        page.onBackPressed();
        // The landscape qualifier is applied and then pushed to the game activity, so the page
        // started next must report landscape and still fit.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        JSBdg.login("");
        page = startedActivity(AuthPageActivity.class);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, page.getResources().getConfiguration().orientation);
        assertFits(page);
    }

    @Test
    public void forgottenPasswordIsResetByTheBoundPhone() throws Exception {
        String userId = PlatformRoutes.addUser("player1", "secret1");
        PlatformRoutes.bindPhone("player1", PHONE);
        launch();
        JSBdg.login("");
        click(awaitDialog("cs_dialog_login"), "txt_login_forget_password");
        Dialog find = awaitDialog("cs_dialog_find_password");
        type(find, "et_find_pwd_username", "player1");
        type(find, "et_find_pwd_mobile", PHONE);
        click(find, "btn_find_pwd_code");
        await(() -> PlatformRoutes.smsCode(PHONE) != null);
        type(find, "et_find_pwd_code", PlatformRoutes.smsCode(PHONE));
        type(find, "et_find_pwd_password", "newpass1");
        // Submitting returns to the account dialog with the new password filled in, and logging in
        // with it gives the same user id.
        click(find, "btn_find_pwd_submit");
        Dialog login = awaitDialog("cs_dialog_login");
        assertEquals("newpass1", text(login, "et_login_password"));
        tick(login);
        click(login, "btn_login_login");
        await(() -> reply("login") != null);
        assertEquals(userId, json("login").getString("userId"));
    }

    @Test
    public void anotherSavedAccountCanBeChosen() throws Exception {
        String first = PlatformRoutes.addUser("player1", "secret1");
        PlatformRoutes.addUser("player2", "secret2");
        launch();
        loginWithPassword("player1", "secret1");
        JSBdg.logout("");
        // Replies are cleared between logins so that reply("login") and the helper's waits see
        // only the next login's reply.
        ExportJavaFunction.replies.clear();
        loginWithPassword("player2", "secret2");
        JSBdg.logout("");
        ExportJavaFunction.replies.clear();
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        // The dialog opens on the last account used; img_login_more lists the saved accounts in a
        // popup, and choosing player1 fills in its saved password.
        assertEquals("player2", text(login, "et_login_username"));
        click(login, "img_login_more");
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(list.getContentView(), "player1").performClick();
        assertEquals("secret1", text(login, "et_login_password"));
        tick(login);
        click(login, "btn_login_login");
        await(() -> reply("login") != null);
        assertEquals(first, json("login").getString("userId"));
    }

    @Test
    public void agreementsAndCustomerServiceOpenFromTheLogin() throws Exception {
        launch();
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        TextView protocol = (TextView) view(login, "txt_register_jq_protocol");
        // The agreement text holds clickable spans; each one starts Agreement, whose WebView must
        // load the page named by the URL's ending.
        span(protocol, "《用户协议》").onClick(protocol);
        assertTrue(page(startedActivity(Agreement.class)).endsWith("/yhxy.html"));
        span(protocol, "《隐私政策》").onClick(protocol);
        assertTrue(page(startedActivity(Agreement.class)).endsWith("/ysxy.html"));

        // The customer-service page loads its content after it opens, so the test waits for the
        // phone label to appear in it.
        click(login, "iv_login_kefu");
        Activity service = startedActivity(CSServerActivity.class);
        TextView content = service.findViewById(ResourceUtil.getId(service, "tv_server_content"));
        await(() -> content.getText().toString().contains("客服电话"));
    }

    /**
     * The login, phone and register dialogs share this checkbox id, so one helper ticks the
     * agreement in each of them.
     */
    private static void tick(Dialog dialog) {
        ((CheckBox) view(dialog, "cbx_register_jq_procotol")).setChecked(true);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** The one-key page's dialog (its login button's frame) lies within the screen. */
    private static void assertFits(Activity page) {
        // The parent of the one-key button is taken as the page's dialog frame, and its layout
        // width and height are compared in pixels with the display.
        ViewGroup.LayoutParams dialog = ((View) find(page.getWindow().getDecorView(), "本机号码一键登录").getParent()).getLayoutParams();
        android.util.DisplayMetrics screen = page.getResources().getDisplayMetrics();
        assertTrue(dialog.width + " x " + dialog.height, dialog.width <= screen.widthPixels && dialog.height <= screen.heightPixels);
    }

    /** The next activity of that class the app started, started and shown. */
    private static Activity startedActivity(Class<? extends Activity> type) {
        // A one-element array lets the lambda keep the matching intent; getNextStartedActivity
        // removes each intent it returns, so intents for other classes are dropped while waiting.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && type.getName().equals(intent[0].getComponent().getClassName()));
        // setup() takes the activity through create, start and resume and makes it visible,
        // standing in for the start the app asked for.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    private static String page(Activity activity) {
        // find matches the exact class name, so only a view whose class is WebView itself, not a
        // subclass, is found.
        WebView web = (WebView) find(activity.getWindow().getDecorView(), WebView.class.getName());
        return shadowOf(web).getLastLoadedUrl();
    }

    private static ClickableSpan span(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Returns the first clickable span whose covered text equals text exactly; if none matches
        // it throws AssertionError, so a missing link fails the test.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                return span;
            }
        }
        throw new AssertionError("no link " + text);
    }

    /** The first view under root whose text or class name is that. */
    private static View find(View root, String textOrClass) {
        // Searches depth-first with the root checked before its children; buttons and checkboxes
        // are TextViews, so their labels match too, and null means nothing matched.
        if (root.getClass().getName().equals(textOrClass)
                || root instanceof TextView && ((TextView) root).getText().toString().equals(textOrClass)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), textOrClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
