/*
 * Drives the block puzzle, word and math captcha dialogs of CaptchaDialogManager against the
 * backend's captcha routes. These expose the answer of the captcha they last created and how many
 * they have created. Each solving test first gives a wrong answer and checks that nothing is
 * reported and a new captcha loads. It then gives the right answer and checks the single success
 * JSON. The callback turns every outcome into one string in results, and answer coordinates are
 * multiplied by the display density before they reach the views.
 */
package com.cs.verificationcode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaDialogManager;
import com.cs.verificationcode2.api.CaptchaType;
import com.cs.verificationcode2.widget.BaseCaptchaDialog;
import com.cs.verificationcode2.widget.DragImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import layaair.game.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Backend;
import stub.backend.CaptchaRoutes;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Success adds the validate value itself, a JSON string. A failure carries a failure: prefix
     * and a cancel adds the word cancel, so one list keeps both the order and the kind of
     * outcomes.
     */
    private final CaptchaCallback callback = new CaptchaCallback() {
        @Override
        public void onSuccess(String validateValue) {
            results.add(validateValue);
        }

        @Override
        public void onFailure(String msg) {
            results.add("failure:" + msg);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };
    private Activity activity;
    private float density;

    @Before
    public void setUp() {
        Backend.start();
        CaptchaDialogManager.initEnv(14, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        density = activity.getResources().getDisplayMetrics().density;
    }

    @Test
    public void blockPuzzle() throws Exception {
        Dialog dialog = showLoaded(CaptchaType.BLOCK_PUZZLE);
        // 40 units short of the answer counts as wrong; the exact x then passes.
        drag(dialog, CaptchaRoutes.answer()[0] - 40);
        awaitNewCaptcha(dialog);
        drag(dialog, CaptchaRoutes.answer()[0]);
        assertPassed("point_json", "1");
    }

    @Test
    public void math() throws Exception {
        Dialog dialog = showLoaded(CaptchaType.MATH);
        EditText answer = dialog.findViewById(R.id.edit_result);
        answer.setText(String.valueOf((int) CaptchaRoutes.answer()[0] + 1));
        dialog.findViewById(R.id.check).performClick();
        awaitNewCaptcha(dialog);
        answer.setText(String.valueOf((int) CaptchaRoutes.answer()[0]));
        dialog.findViewById(R.id.check).performClick();
        assertPassed("answer", "3");
    }

    @Test
    public void word() throws Exception {
        Dialog dialog = showLoaded(CaptchaType.WORD);
        double[] points = CaptchaRoutes.answer();
        // answer() returns flat x,y pairs. Tapping them from the last pair back hits the right
        // points in the wrong order, which fails. The second round taps them in order.
        for (int i = points.length - 2; i >= 0; i -= 2) {
            tap(dialog, points[i], points[i + 1]);
        }
        awaitNewCaptcha(dialog);
        points = CaptchaRoutes.answer();
        for (int i = 0; i < points.length; i += 2) {
            tap(dialog, points[i], points[i + 1]);
        }
        assertPassed("point_json", "2");
    }

    @Test
    public void cancelAndNone() {
        for (int type : new int[] {CaptchaType.BLOCK_PUZZLE, CaptchaType.WORD, CaptchaType.MATH}) {
            CaptchaDialogManager.show(activity, type, callback);
            // captchaDialog runs right after show without idling, so the dialog has to be up at
            // once. tv_delete closes it and reports one cancel.
            Dialog dialog = captchaDialog();
            dialog.findViewById(R.id.tv_delete).performClick();
            assertFalse(dialog.isShowing());
        }
        // NONE adds the fourth cancel without any tv_delete click.
        CaptchaDialogManager.show(activity, CaptchaType.NONE, callback);
        assertEquals(List.of("cancel", "cancel", "cancel", "cancel"), results);
    }

    @Test
    public void noActivity() {
        CaptchaDialogManager.show(activity.getApplicationContext(), CaptchaType.MATH, callback);
        assertEquals(List.of("failure:需要 Activity Context 才能展示验证码"), results);
    }

    private Dialog showLoaded(int type) throws Exception {
        // Reading the count before show makes the wait end only on the captcha this call created,
        // and only once its loading indicator is gone.
        int created = CaptchaRoutes.created();
        CaptchaDialogManager.show(activity, type, callback);
        Dialog dialog = captchaDialog();
        await(() -> CaptchaRoutes.created() > created && !loading(dialog));
        return dialog;
    }

    /** A wrong answer reports nothing and brings a new captcha. */
    private void awaitNewCaptcha(Dialog dialog) throws Exception {
        int created = CaptchaRoutes.created();
        await(() -> CaptchaRoutes.created() > created && !loading(dialog));
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
    }

    private void assertPassed(String field, String type) throws Exception {
        // The first result is parsed, and it must also be the only one, so a success reported
        // twice fails.
        await(() -> !results.isEmpty());
        JSONObject result = new JSONObject(results.get(0));
        assertFalse(result.getString("token").isEmpty());
        assertFalse(result.getString(field).isEmpty());
        assertEquals(type, result.getString("captcha_type"));
        assertEquals(1, results.size());
    }

    private void drag(Dialog dialog, double x) {
        DragImageView dragView = dialog.findViewById(R.id.dragView);
        SeekBar seekBar = dialog.findViewById(R.id.drag_sb);
        // range is the block's travel in pixels, cover width less block width, and progress maps x
        // onto the seek bar's scale. For example, x = 50, density 2, max 1000 and range 400 give
        // round(50*2*1000/400) = 250.
        float range = dialog.findViewById(R.id.drag_iv_cover).getWidth() - dialog.findViewById(R.id.drag_iv_block).getWidth();
        // The tracking callbacks are called directly around setProgress, as a finger's drag and
        // release would call them.
        dragView.onStartTrackingTouch(seekBar);
        seekBar.setProgress((int) Math.round(x * density * seekBar.getMax() / range));
        dragView.onStopTrackingTouch(seekBar);
    }

    private void tap(Dialog dialog, double x, double y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the image view takes the point from that event alone.
        dialog.findViewById(R.id.imageView).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) x * density, (float) y * density, 0));
    }

    private static Dialog captchaDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseCaptchaDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no captcha dialog shown");
    }

    private static boolean loading(Dialog dialog) {
        // Layouts with a drag_loading view show loading inline. For the others, any showing
        // ProgressDialog counts as loading.
        View inline = dialog.findViewById(R.id.drag_loading);
        if (inline != null) {
            return inline.getVisibility() == View.VISIBLE;
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds or 10 s pass. */
    private static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
