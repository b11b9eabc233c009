/*
 * Block-puzzle slider captcha dialog. onCreate wires the views, shows a locked placeholder and
 * calls loadCaptcha, which fetches a token, a secret key and two base64 images, then unlocks the
 * slider. Releasing the slider calls checkCaptcha with its offset. That method AES-encrypts the
 * point with the current secret key and posts it with the token. On success the dialog shows the
 * ok state, reports the result JSON and closes after 1.5 s. On failure it shows the fail state and
 * reloads after 1.8 s.
 */
package com.cs.verificationcode2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaType;
import com.cs.verificationcode2.model.BlockPuzzleCaptcha;
import com.cs.verificationcode2.model.CaptchaCheckResult;
import com.cs.verificationcode2.network.ApiCallback;
import com.cs.verificationcode2.network.CaptchaApi;
import com.cs.verificationcode2.utils.AESUtil;
import com.cs.verificationcode2.utils.ImageUtil;
import com.cs.verificationcode2.utils.JsonHelper;
import com.cs.verificationcode2.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockPuzzleCaptchaDialog extends BaseCaptchaDialog {

    private DragImageView dragView;
    private ImageView tvRefresh;

    /**
     * Runs the delayed dismiss and reload on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * token and secretKey are replaced by every successful load, and checkCaptcha reads whatever
     * the latest load stored.
     */
    private String token;
    private String secretKey;
    /**
     * The first images appear at once, and later ones are swapped in with a transition.
     */
    private boolean isFirstLoad = true;
    /**
     * True from the start of loadCaptcha until a response arrives. Refresh clicks are ignored
     * during that time.
     */
    private boolean isLoading = false;

    public BlockPuzzleCaptchaDialog(Context context) {
        super(context);
        // Set in the constructor so the view lookups in onCreate resolve.
        setContentView(ResUtil.getLayoutId(context, "dialog_block_puzzle"));
    }

    @Override
    public BlockPuzzleCaptchaDialog setCallback(CaptchaCallback callback) {
        super.setCallback(callback);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvDelete = findViewById(ResUtil.getId(context, "tv_delete"));
        tvRefresh = findViewById(ResUtil.getId(context, "tv_refresh"));
        dragView = findViewById(ResUtil.getId(context, "dragView"));

        Bitmap placeholder = ImageUtil.getBitmap(context, ResUtil.getDrawableId(context, "bg_placeholder"));
        // The placeholder fills both the cover and the block until real images arrive.
        dragView.setUp(placeholder, placeholder);
        dragView.setSliderEnabled(false);

        tvDelete.setOnClickListener(v -> {
            // Cancellation is reported before the dialog closes.
            if (callback != null) callback.onCancel();
            dismiss();
        });

        tvRefresh.setOnClickListener(v -> {
            if (!isLoading) loadCaptcha();
        });

        loadCaptcha();
    }

    private void loadCaptcha() {
        isLoading = true;
        dragView.reset();
        dragView.showInlineLoading(true);
        tvRefresh.setEnabled(false);
        // Adding 360 to the current rotation gives one full spin per refresh, whatever the angle
        // was left at.
        tvRefresh.animate().rotation(tvRefresh.getRotation() + 360).setDuration(600).start();

        CaptchaApi.createAsync(context, CaptchaType.BLOCK_PUZZLE, new ApiCallback<BlockPuzzleCaptcha>() {
            @Override
            public void onSuccess(BlockPuzzleCaptcha data) {
                // A null response goes through the failure path, which clears isLoading and
                // re-enables refresh.
                if (data == null) { onFailure("网络请求失败"); return; }
                isLoading = false;
                tvRefresh.setEnabled(true);
                dragView.showInlineLoading(false);

                token = data.getToken();
                secretKey = data.getSecretKey();

                Bitmap coverBitmap = ImageUtil.base64ToBitmap(data.getOriginalImage());
                Bitmap blockBitmap = ImageUtil.base64ToBitmap(data.getJigsawImage());

                if (isFirstLoad) {
                    dragView.setUp(coverBitmap, blockBitmap);
                    isFirstLoad = false;
                } else {
                    dragView.setUpWithTransition(coverBitmap, blockBitmap);
                }

                dragView.setSliderEnabled(true); // 解锁滑块
                // The listener is replaced on each load and passes the slider's x offset to
                // checkCaptcha.
                dragView.setDragListener(sliderX -> checkCaptcha(sliderX));
            }

            @Override
            public void onFailure(String errorMsg) {
                isLoading = false;
                tvRefresh.setEnabled(true);
                dragView.showInlineLoading(false);
                // The slider stays locked after a failed load, so no check is sent without a token
                // until the user refreshes.
                dragView.setSliderEnabled(false);
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 校验验证码
     */
    private void checkCaptcha(double sliderXMoved) {
        try {
            // The point is built by hand with the slider offset as x and a fixed y. For example,
            // an offset of 120.5 gives {"x":120.5,"y":5.0} before encryption.
            String pointJson = "{\"x\":" + sliderXMoved + ",\"y\":5.0}";
            final String encryptedPoint = AESUtil.encode(pointJson, secretKey);
            // Captured so that the result reports the token that was checked, even if a reload
            // replaces the field.
            final String checkedToken = token;
            JSONObject body = JsonHelper.buildCheckPayload(CaptchaType.BLOCK_PUZZLE, checkedToken, "point_json", encryptedPoint);

            CaptchaApi.checkAsyn(context, body, new ApiCallback<CaptchaCheckResult>() {
                @Override
                public void onSuccess(CaptchaCheckResult data) {
                    dragView.ok();
                    // The callback fires immediately, while the dismiss waits 1.5 s so the ok
                    // state stays visible.
                    handler.postDelayed(() -> dismiss(), 1500);

                    if (callback != null) {
                        try {
                            callback.onSuccess(JsonHelper.buildResultJson(checkedToken, "point_json", encryptedPoint, String.valueOf(CaptchaType.BLOCK_PUZZLE)));
                        } catch (JSONException e) {
                            callback.onFailure("结果组装失败");
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    dragView.fail();
                    // The 1.8 s delay lets the fail state show before loadCaptcha resets the
                    // slider and fetches a new puzzle.
                    handler.postDelayed(() -> loadCaptcha(), 1800);
                }
            });
        } catch (JSONException e1) {
            // A payload error only shows a toast. The callback is not notified and no reload
            // happens.
            Toast.makeText(context, "校验参数异常", Toast.LENGTH_SHORT).show();
        }
    }

}
