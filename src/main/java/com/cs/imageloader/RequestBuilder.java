/*
 * Collects options for a single load through chained setters, and into() then resolves them. A
 * local resource is shown at once, a blank URL fails at once, and anything else becomes an
 * ImageRequest plus an ImageViewTarget handed to the LoadEngine.
 */
package com.cs.imageloader;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.cs.imageloader.engine.LoadEngine;
import com.cs.imageloader.exception.ImageLoadException;
import com.cs.imageloader.target.ImageViewTarget;

public final class RequestBuilder {

    private final Context context;
    private final LoadEngine engine;
    private String url;
    private int placeholderResId;
    private int errorResId;
    private float roundedCornerRadiusDp;
    private ImageLoaderListener listener;
    private int localResId;

    RequestBuilder(Context context, LoadEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    /**
     * This clears url, but load(String) never clears localResId, so once a nonzero resource id is
     * set it takes precedence in into(), even over a URL set later.
     */
    public RequestBuilder load(int resId) {
        this.localResId = resId;
        this.url = null;
        return this;
    }

    public RequestBuilder placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public RequestBuilder error(int resId) {
        this.errorResId = resId;
        return this;
    }

    public RequestBuilder roundedCorner(float radiusDp) {
        this.roundedCornerRadiusDp = radiusDp;
        return this;
    }

    public RequestBuilder listener(ImageLoaderListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        // Local resources bypass the engine and caches entirely: rounding is applied right away,
        // and the listener's onSuccess runs synchronously inside into().
        if (localResId != 0) {
            imageView.setImageResource(localResId);
            if (roundedCornerRadiusDp > 0) {
                ImageViewTarget localTarget = new ImageViewTarget(imageView);
                float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        roundedCornerRadiusDp, context.getResources().getDisplayMetrics());
                localTarget.setRoundedCornerRadius(radiusPx);
                localTarget.applyRoundedCorners(imageView);
            }
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // Placeholder and error each stand in for the other when unset. For example, setting only
        // placeholder(R.a) gives R.a for both; setting neither leaves both at 0.
        int effectivePlaceholder = placeholderResId != 0 ? placeholderResId : errorResId;
        int effectiveError = errorResId != 0 ? errorResId : placeholderResId;

        // Whitespace-only URLs count as empty. The failure is reported with ERROR_NETWORK and the
        // engine is never called.
        if (url == null || url.trim().isEmpty()) {
            if (effectiveError != 0) {
                imageView.setImageResource(effectiveError);
            }
            if (listener != null) {
                listener.onError(new ImageLoadException(ImageLoadException.ERROR_NETWORK, "URL is null or empty"));
            }
            return;
        }

        ImageRequest request = new ImageRequest(url, effectivePlaceholder, effectiveError);
        ImageViewTarget target = new ImageViewTarget(imageView);

        // Converts dp to pixels with the view's display metrics; for example, 8 dp at density 2.0
        // becomes 16 px. The target keeps the radius for when the engine delivers the image.
        if (roundedCornerRadiusDp > 0) {
            float radiusPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    roundedCornerRadiusDp,
                    context.getResources().getDisplayMetrics()
            );
            target.setRoundedCornerRadius(radiusPx);
        }

        engine.load(request, target, listener);
    }
}
