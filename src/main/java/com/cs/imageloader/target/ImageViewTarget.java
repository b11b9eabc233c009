/*
 * Binds the loader's Target callbacks to one ImageView held only weakly, so every call does
 * nothing or returns null or 0 once the view has been collected. The load callbacks post their
 * work through MainThreadExecutor, and each one stops any running Animatable first, so a reused
 * view never keeps playing an earlier GIF. The request ID lives on the view as a keyed tag rather
 * than in this object, which means it follows the view. Size queries prefer the laid-out size and
 * fall back to the measured size.
 */
package com.cs.imageloader.target;

import android.graphics.Outline;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.cs.imageloader.drawable.GifDrawable;
import com.cs.imageloader.util.MainThreadExecutor;

import java.lang.ref.WeakReference;

/**
 * ImageView 绑定 Target 使用弱引用持有 ImageView、动画停止与复用、圆角。
 */
public class ImageViewTarget implements Target {

    /** 请求 ID Tag Key */
    private static final int TAG_REQUEST_ID = "cs_image_loader_tag".hashCode();
    /** ImageView 弱引用避免内存泄漏 */
    private final WeakReference<ImageView> imageViewRef;
    /** 圆角半径 像素 */
    private float roundedCornerRadiusPx;

    public ImageViewTarget(ImageView imageView) {
        // 持有 ImageView 弱引用 避免 Activity/Fragment 销毁后仍被强引用导致内存泄漏
        this.imageViewRef = new WeakReference<>(imageView);
    }

    /**
     * 设置圆角半径
     *
     * @param radiusPx 像素
     */
    public void setRoundedCornerRadius(float radiusPx) {
        // Stored only. It takes effect the next time applyRoundedCorners runs, for example inside
        // onLoadSuccess. A value of zero or less turns clipping off.
        this.roundedCornerRadiusPx = radiusPx;
    }

    @Override
    public void onLoadStarted(final int placeholderResId) {
        // 切到主线程 设置占位图(setImageResource 必须在 UI 线程)
        MainThreadExecutor.execute(new Runnable() {
            @Override public void run() {
                ImageView iv = imageViewRef.get();
                // A zero resource ID means no placeholder, and in that case the current drawable
                // and its animation are left untouched.
                if (iv != null && placeholderResId != 0) {
                    // 停止当前动画(复用的 ImageView 可能仍在播放上一张 GIF)
                    stopCurrentAnimation(iv);
                    iv.setImageResource(placeholderResId);
                }
            }
        });
    }

    @Override
    public void onLoadSuccess(final Drawable drawable) {
        // The order matters: stop the old animation, choose the layer type, swap the drawable,
        // clip it, then start the new drawable. Starting before setImageDrawable would animate a
        // drawable that is not yet attached.
        MainThreadExecutor.execute(new Runnable() {
            @Override public void run() {
                ImageView iv = imageViewRef.get();
                if (iv != null) {
                    // 停止当前动画 ImageView 复用时旧 GIF 仍在播放
                    stopCurrentAnimation(iv);

                    // GIF Drawable 使用软件层
                    if (drawable instanceof GifDrawable) {
                        // The current type is compared first so that setLayerType runs only when
                        // the type actually changes.
                        if (iv.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                            iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                    } else {
                        // 静态图恢复默认层
                        if (iv.getLayerType() == View.LAYER_TYPE_SOFTWARE) {
                            // Only a software layer is reset; any other layer type already on the
                            // view is kept for static images.
                            iv.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    }

                    // 设置图片
                    iv.setImageDrawable(drawable);
                    // 应用圆角
                    applyRoundedCorners(iv);

                    // 启动动画(GIF 支持)
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadFailed(final int errorResId) {
        MainThreadExecutor.execute(new Runnable() {
            @Override public void run() {
                ImageView iv = imageViewRef.get();
                if (iv != null) {
                    // The stop runs even when errorResId is 0, so a failed reload does not leave
                    // the previous GIF animating behind it.
                    stopCurrentAnimation(iv);

                    if (errorResId != 0) {
                        iv.setImageResource(errorResId);
                    }
                }
            }
        });
    }

    /**
     * 停止 ImageView 当前正在播放的动画
     *
     * @param iv ImageView
     */
    private void stopCurrentAnimation(ImageView iv) {
        // Only a running Animatable is stopped; other drawables are left as they are.
        Drawable current = iv.getDrawable();
        if (current instanceof Animatable && ((Animatable) current).isRunning()) {
            ((Animatable) current).stop();
        }
    }

    /**
     * 应用圆角 Outline(View Clipping)
     *
     * @param iv ImageView
     */
    public void applyRoundedCorners(ImageView iv) {
        if (roundedCornerRadiusPx > 0) {
            // The radius is copied into a final local so the provider keeps the value it was
            // installed with. A later setRoundedCornerRadius changes nothing until this method
            // runs again.
            final float radius = roundedCornerRadiusPx;
            // 开启 View Clipping 令 Outline 裁剪生效
            iv.setClipToOutline(true);
            // 设置 Outline Provider 绘制圆角矩形
            iv.setOutlineProvider(new ViewOutlineProvider() {
                @Override public void getOutline(View view, Outline outline) {
                    // The size is read each time the outline is queried, so the rounded rectangle
                    // follows the view through later resizes rather than freezing its size at load
                    // time.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        } else {
            // 无圆角 恢复默认矩形 Outline
            iv.setClipToOutline(false);
            // This returns the view to the standard background-based outline, undoing a provider
            // set by an earlier rounded load.
            iv.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
    }

    @Override
    public String getRequestId() {
        ImageView iv = imageViewRef.get();
        if (iv != null) {
            Object tag = iv.getTag(TAG_REQUEST_ID);
            // A tag of any other type is treated as having no ID.
            return tag instanceof String ? (String) tag : null;
        }
        return null;
    }

    @Override
    public void setRequestId(String requestId) {
        ImageView iv = imageViewRef.get();
        if (iv != null) {
            // Passing null clears the stored ID.
            iv.setTag(TAG_REQUEST_ID, requestId);
        }
    }

    @Override
    public int getWidth() {
        ImageView iv = imageViewRef.get();
        if (iv != null) {
            // Before the first layout getWidth() is 0. If the view has been measured at 300
            // pixels, the measured width is returned; if neither is known, the result is 0.
            int width = iv.getWidth();
            if (width > 0) {
                return width;
            }
            // View 未完成布局时使用测量宽度
            width = iv.getMeasuredWidth();
            if (width > 0) {
                return width;
            }
        }
        return 0;
    }

    @Override
    public int getHeight() {
        ImageView iv = imageViewRef.get();
        if (iv != null) {
            int height = iv.getHeight();
            if (height > 0) {
                return height;
            }
            // View 未完成布局时使用测量高度
            height = iv.getMeasuredHeight();
            if (height > 0) {
                return height;
            }
        }
        return 0;
    }

    /**
     * Returns null once the view has been garbage collected.
     */
    public ImageView getImageView() {
        return imageViewRef.get();
    }

}
