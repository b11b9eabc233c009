/*
 * Gives the game tests a common start: each test begins with the platform's static state wiped,
 * sets up the backend routes it needs, then calls launch(), which builds MainActivity, sends init
 * through JSBdg and waits until the init reply appears in ExportJavaFunction.replies. The other
 * helpers drive the SDK's dialogs by resource id name. awaitDialog finds the newest shown dialog
 * holding that layout or view, and type and click act on its views. All waiting goes through
 * await, which moves the main looper's clock on so posted and delayed work runs.
 */
package com.cs.csgamesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CSUpdateUtil;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.lanvarex.cp.MainActivity;
import com.lanvarex.ducall.JSBdg;
import com.lanvarex.splash.SplashDialogMgr;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Backend;
import stub.backend.PlatformRoutes;

/**
 * The game (MainActivity) started over the backend stand-in, the platform's state fresh: a test sets
 * the stand-in up, then launch() starts the game and waits for its init reply.
 */
public abstract class PlatformTestBase {
    protected static final String GID = "1001";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Static fields outlive a test, so the splash singleton, the update gate, the SDK's login
     * flags and the reply and script lists are all reset. Otherwise an earlier test's login or
     * replies would show up in the next one.
     */
    @Before
    public void resetPlatform() throws Exception {
        Backend.start();
        PlatformRoutes.reset();
        // a device without a SIM number: no one-key page unless a test sets one up
        System.setProperty("shanyan.number", "");
        // The singleton is cleared by reflection so that the next getInstance call builds a splash
        // for this test's activity.
        Field splashMgr = SplashDialogMgr.class.getDeclaredField("instance");
        splashMgr.setAccessible(true);
        splashMgr.set(null, null);
        CSUpdateUtil.getInstance().resetUpdateGate();
        CSGameSDK.isLogined = false;
        CSGameSDK.userName = null;
        CSGameSDK.userId = null;
        CSGameSDK.isCSFloatDialogShowing = false;
        ExportJavaFunction.replies.clear();
        ConchJNI.scripts.clear();
    }

    @After
    public void stopGame() {
        System.clearProperty("shanyan.number");
        // a login left standing would send its token from the next test classes' platform calls
        // (the ball goes first: it is taken down only while logged in)
        FloatMenuManager.getInstance().hideFloatMenu();
        CSGameSDK.isLogined = false;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the game and waits for the SDK's init reply, then hides the splash. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        JSBdg.init("");
        // sendMessageToPlatform, for one, gets no answer before init, so the test waits for the
        // reply before going on.
        await(() -> reply("init") != null);
        JSBdg.hideSplash();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in with the account dialog (the user registered on the stand-in) and waits for the game's login reply. */
    protected JSONObject loginWithPassword(String name, String password) throws Exception {
        JSBdg.login("");
        Dialog login = awaitDialog("cs_dialog_login");
        type(login, "et_login_username", name);
        type(login, "et_login_password", password);
        ((android.widget.CheckBox) view(login, "cbx_register_jq_procotol")).setChecked(true);
        click(login, "btn_login_login");
        // A login that never replies, such as one with a wrong password, fails here by timing out
        // in await.
        await(() -> reply("login") != null);
        return json("login");
    }

    /** Idles the main looper (its clock moving on) until the condition holds; fails after 15 s. */
    protected static void await(BooleanSupplier condition) {
        // nanoTime is used for the deadline because it does not jump with the wall clock. Each
        // pass moves the looper's clock 50 ms so delayed messages come due, then sleeps 20 ms of
        // real time so other threads progress. A condition that already holds costs no idling.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last reply JS got under that name, or null. */
    protected static Object reply(String method) {
        // Idling first lets replies posted to the main looper reach the list before it is read.
        ShadowLooper.idleMainLooper();
        Object value = null;
        // Each entry holds the method name at 0 and the value at 1. Later entries overwrite
        // earlier ones, so the newest reply of that name wins.
        for (Object[] r : ExportJavaFunction.replies) {
            if (r[0].equals(method)) {
                value = r[1];
            }
        }
        return value;
    }

    protected static JSONObject json(String method) throws Exception {
        // The reply has to be a JSON string; a reply of any other type fails the cast.
        return new JSONObject((String) reply(method));
    }

    /** Waits for a shown dialog that holds a view of this id name (its layout's root or any view), the latest one first. */
    protected static Dialog awaitDialog(String idOrLayout) {
        // A one-slot array carries the dialog out of the lambda, which cannot assign a local
        // variable.
        Dialog[] found = new Dialog[1];
        await(() -> (found[0] = shownDialogWith(idOrLayout)) != null);
        return found[0];
    }

    private static Dialog shownDialogWith(String name) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking from the end makes the most recently shown match win over older dialogs still
        // open.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && (layoutOf(d, name) || view(d, name) != null)) {
                return d;
            }
        }
        return null;
    }

    private static boolean layoutOf(Dialog dialog, String layout) {
        // The Content annotation on the dialog's class names its layout, so a dialog can be found
        // by layout even when no view has that id.
        com.cs.csgamesdk.util.annotations.Content content = dialog.getClass().getAnnotation(com.cs.csgamesdk.util.annotations.Content.class);
        return content != null && content.value().equals(layout);
    }

    /** The dialog's view of that id name, or null. */
    protected static View view(Dialog dialog, String id) {
        // An id of 0 means the name did not resolve, and null is returned rather than searching
        // for id 0.
        int res = ResourceUtil.getId(dialog.getContext(), id);
        return res == 0 ? null : dialog.findViewById(res);
    }

    protected static void type(Dialog dialog, String id, String text) {
        View field = view(dialog, id);
        assertNotNull(id, field);
        ((TextView) field).setText(text);
    }

    protected static void click(Dialog dialog, String id) {
        View v = view(dialog, id);
        assertNotNull(id, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
