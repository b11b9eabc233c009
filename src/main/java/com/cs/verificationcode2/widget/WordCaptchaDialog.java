/*
 * Shows a word-click captcha: it loads a picture and a word list, takes one tap per word, draws
 * numbered marks on a copy of the picture and sends the encrypted taps to be checked. loadCaptcha
 * resets the state and fills token, secretKey, words and image; onTap fills points and starts
 * checkCaptcha at the last word; checkCaptcha then either reports success and dismisses, or loads
 * a new captcha after a second. All views are found by name through ResUtil, so the layout must
 * hold imageView, tv_tips, tv_delete and tv_refresh.
 */
package com.cs.verificationcode2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaType;
import com.cs.verificationcode2.model.BlockPuzzleCaptcha;
import com.cs.verificationcode2.model.CaptchaCheckResult;
import com.cs.verificationcode2.model.CaptchaPoint;
import com.cs.verificationcode2.network.ApiCallback;
import com.cs.verificationcode2.network.CaptchaApi;
import com.cs.verificationcode2.utils.AESUtil;
import com.cs.verificationcode2.utils.DisplayUtil;
import com.cs.verificationcode2.utils.ImageUtil;
import com.cs.verificationcode2.utils.JsonHelper;
import com.cs.verificationcode2.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Word-click captcha, type 2. The words of the hint are tapped in order on the picture; once every
 * word has a tap, the taps go to the server in image pixels, encrypted with the load's key.
 */
public class WordCaptchaDialog extends BaseCaptchaDialog {
    /**
     * Runs on the main looper and serves only the one-second delays after a check, so dismiss and
     * reload run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taps in image pixels, in tap order; comparing its size with words.size() decides when taps
     * stop and when the check starts.
     */
    private final List<CaptchaPoint> points = new ArrayList<>();
    private List<String> words = new ArrayList<>();
    private ImageView imageView;
    private TextView tvTips;
    /**
     * The decoded server picture, never drawn on; every tap redraws all the marks on a fresh copy,
     * and null here blocks taps.
     */
    private Bitmap image;
    /**
     * token and secretKey come from the latest load; the key encrypts the point JSON in
     * checkCaptcha.
     */
    private String token;
    private String secretKey;

    public WordCaptchaDialog(Context context) {
        super(context);
        setContentView(ResUtil.getLayoutId(context, "dialog_word"));
    }

    @Override
    public WordCaptchaDialog setCallback(CaptchaCallback callback) {
        super.setCallback(callback);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = findViewById(ResUtil.getId(context, "imageView"));
        tvTips = findViewById(ResUtil.getId(context, "tv_tips"));
        imageView.setImageBitmap(ImageUtil.getBitmap(context, ResUtil.getDrawableId(context, "bg_placeholder")));
        findViewById(ResUtil.getId(context, "tv_delete")).setOnClickListener(v -> {
            if (callback != null) callback.onCancel();
            dismiss();
        });
        findViewById(ResUtil.getId(context, "tv_refresh")).setOnClickListener(v -> loadCaptcha());
        // Only ACTION_DOWN records a tap; returning true for every action takes the whole gesture,
        // so a press and drag gives one point.
        imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTap(v, event);
            }
            return true;
        });
        // The first load comes after the views are found, since its callbacks write into imageView
        // and tvTips.
        loadCaptcha();
    }

    private void loadCaptcha() {
        showLoading();
        // Taps are ignored until the new picture is shown.
        image = null;
        points.clear();
        CaptchaApi.createAsync(context, CaptchaType.WORD, new ApiCallback<BlockPuzzleCaptcha>() {
            @Override
            public void onSuccess(BlockPuzzleCaptcha captcha) {
                // A null captcha goes through onFailure, so the loading view is hidden and a toast
                // shows there too.
                if (captcha == null) {
                    onFailure("网络请求失败");
                    return;
                }
                hideLoading();
                token = captcha.getToken();
                secretKey = captcha.getSecretKey();
                words = captcha.getWord_list();
                Bitmap bitmap = ImageUtil.base64ToBitmap(captcha.getOriginalImage());
                if (bitmap != null) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // The view gets the image's pixel size read as dp: a 310-pixel-wide image at
                    // density 2 gets a 620-pixel view. onTap divides by this size to map taps
                    // back.
                    lp.width = DisplayUtil.dip2px(context, bitmap.getWidth());
                    lp.height = DisplayUtil.dip2px(context, bitmap.getHeight());
                    imageView.setLayoutParams(lp);
                    imageView.setImageBitmap(bitmap);
                }
                // Set even when decoding failed; a null image keeps taps blocked while the
                // placeholder stays on screen.
                image = bitmap;
                tvTips.setText("请依次点击: " + TextUtils.join(" ", words));
                tvTips.setTextColor(Color.BLACK);
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the tap in the picture's own pixels and marks it with its number.
     */
    private void onTap(View view, MotionEvent event) {
        // Refuses taps while no picture is loaded or once every word has one; with an empty word
        // list no tap is ever taken.
        if (image == null || points.size() >= words.size()) {
            return;
        }
        CaptchaPoint point = new CaptchaPoint();
        // Scales from view pixels to image pixels: a tap at x 300 in a 620-pixel view of a
        // 310-pixel image is stored as 150.
        point.setX(event.getX() * image.getWidth() / view.getWidth());
        point.setY(event.getY() * image.getHeight() / view.getHeight());
        points.add(point);
        // The marks go on a mutable copy, so image stays unmarked for the next redraw.
        Bitmap marked = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14);
        for (int i = 0; i < points.size(); i++) {
            float px = (float) points.get(i).getX();
            float py = (float) points.get(i).getY();
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(px, py, 10, paint);
            paint.setColor(Color.WHITE);
            // The number is centred on the circle, its baseline 5 pixels below the centre; radius
            // and text size are in image pixels, so they scale with the view.
            canvas.drawText(String.valueOf(i + 1), px, py + 5, paint);
        }
        imageView.setImageBitmap(marked);
        // Fires once, on the last word; later taps are refused by the check at the top.
        if (points.size() == words.size()) {
            checkCaptcha();
        }
    }

    private void checkCaptcha() {
        try {
            final String encryptedPoints = AESUtil.encode(JsonHelper.toPointListJson(points), secretKey);
            // Captured so the result carries the token that was checked, even if a refresh
            // replaces token before the answer comes.
            final String checkedToken = token;
            JSONObject body = JsonHelper.buildCheckPayload(CaptchaType.WORD, checkedToken, "point_json", encryptedPoints);
            CaptchaApi.checkAsyn(context, body, new ApiCallback<CaptchaCheckResult>() {
                @Override
                public void onSuccess(CaptchaCheckResult result) {
                    tvTips.setText(ResUtil.getStringId(context, "captcha_verify_success"));
                    tvTips.setTextColor(0xFF00AA00);
                    // Dismiss waits a second so the success text can be seen; the caller's
                    // callback below runs at once.
                    handler.postDelayed(() -> dismiss(), 1000);
                    if (callback != null) {
                        try {
                            callback.onSuccess(JsonHelper.buildResultJson(checkedToken, "point_json", encryptedPoints, String.valueOf(CaptchaType.WORD)));
                        } catch (JSONException e) {
                            callback.onFailure("结果组装失败");
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    tvTips.setText(ResUtil.getStringId(context, "captcha_verify_failed"));
                    tvTips.setTextColor(Color.RED);
                    // A failed check loads a new captcha after a second, and that load also clears
                    // the taps.
                    handler.postDelayed(() -> loadCaptcha(), 1000);
                }
            });
        } catch (JSONException e) {
            // The payload could not be built; the taps stay full, so onTap takes no more until a
            // refresh loads a new captcha.
            Toast.makeText(context, "校验参数异常", Toast.LENGTH_SHORT).show();
        }
    }
}
