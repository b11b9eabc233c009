/*
 * Loads images through ImageLoader from the backend's image routes. load() starts one request into
 * an ImageView with an error drawable and a Result listener, and await idles the main looper until
 * that listener has reported. ImageRoutes.hits shows whether a load reached the server or was
 * answered from the memory or disk cache, and whether concurrent loads shared a fetch. One test
 * checks RoundedDrawable on its own, without the loader.
 */
package com.cs.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cs.imageloader.drawable.RoundedDrawable;
import com.cs.imageloader.exception.ImageLoadException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.backend.Backend;
import stub.backend.ImageRoutes;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static final String HOST = "https://cdn-game.example";
    private Context ctx;

    /** Records what the loader reports for one into(). */
    private static final class Result implements ImageLoaderListener {
        /**
         * The fields are volatile so that a write from whichever thread runs the callback is seen
         * by the polling loop.
         */
        volatile boolean success;
        volatile ImageLoadException error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(ImageLoadException exception) {
            error = exception;
        }
    }

    @Before
    public void setUp() {
        Backend.start();
        ctx = RuntimeEnvironment.getApplication();
        ImageLoader.init(ctx);
    }

    private Result load(String path, ImageView iv) {
        Result result = new Result();
        // ic_delete is the error drawable, which the missing-image test looks for on the view.
        ImageLoader.with(ctx).load(HOST + path).error(android.R.drawable.ic_delete).listener(result).into(iv);
        return result;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Unlike the other waits, this loop simply stops at the deadline. It leaves the verdict to
        // the final assertion, which checks the condition once more.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void showsPngGifAndWebpFromServerThenFromCache() throws Exception {
        // Each format is loaded twice into fresh views, and both passes expect exactly one hit, so
        // the second load came from cache. For the 40x30 PNG, a bitmap width of 40 shows the image
        // was decoded at its served width.
        for (String path : new String[] {"/img/40x30/ff0000.png", "/img/24x12/00ff00.gif", "/img/blue-16x16.webp"}) {
            for (int i = 0; i < 2; i++) {
                ImageView iv = new ImageView(ctx);
                Result result = load(path, iv);
                await(() -> result.success || result.error != null);
                assertTrue(path + " " + result.error, result.success);
                assertNotNull(path, iv.getDrawable());
                if (path.endsWith(".png")) {
                    assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
                }
                assertEquals(path, 1, ImageRoutes.hits(path));
            }
        }
    }

    @Test
    public void afterMemoryIsClearedTheDiskCacheAnswers() throws Exception {
        String path = "/img/8x8/123456.png";
        Result first = load(path, new ImageView(ctx));
        await(() -> first.success);
        // With only memory cleared, the second load has to come from disk; one hit shows it did
        // not go back to the server.
        ImageLoader.clearMemory();
        ImageView iv = new ImageView(ctx);
        Result second = load(path, iv);
        await(() -> second.success);
        assertNotNull(iv.getDrawable());
        assertEquals(1, ImageRoutes.hits(path));
    }

    @Test
    public void concurrentLoadsOfOneUrlFetchOnce() throws Exception {
        String path = "/img/10x10/abcdef.png";
        ImageView a = new ImageView(ctx);
        ImageView b = new ImageView(ctx);
        // Both loads start before either is awaited, and hits is asked for the bare path without
        // the query. One hit therefore means the two views shared one fetch.
        Result ra = load(path + "?delay=300", a);
        Result rb = load(path + "?delay=300", b);
        await(() -> ra.success && rb.success);
        assertNotNull(a.getDrawable());
        assertNotNull(b.getDrawable());
        assertEquals(1, ImageRoutes.hits(path));
    }

    @Test
    public void relativeRedirectIsFollowedOnTheSameHost() throws Exception {
        ImageView iv = new ImageView(ctx);
        // Width 20 is that of the 20x10 image the relative redirect points to, so the redirect
        // target was decoded rather than the moved path.
        Result result = load("/img/moved.png?redirect=/img/20x10/0000ff.png", iv);
        await(() -> result.success || result.error != null);
        assertTrue(String.valueOf(result.error), result.success);
        assertEquals(20, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void roundedDrawablePassesOnItsImagesInvalidationsAfterAGc() throws Exception {
        ColorDrawable image = new ColorDrawable(0xFF00FF00);
        RoundedDrawable rounded = new RoundedDrawable(image, 8);
        int[] invalidated = new int[1];
        Drawable.Callback host = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidated[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        rounded.setCallback(host);
        // Drawable holds its callback only weakly, so up to five GC passes give an otherwise
        // unreachable callback the chance to vanish. The loop ends early if the image's callback
        // is already gone. The image's one invalidation must still reach host, and rounded must
        // keep host as its callback.
        for (int i = 0; i < 5 && image.getCallback() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        image.invalidateSelf();
        assertEquals(1, invalidated[0]);
        assertEquals(host, rounded.getCallback());
    }

    @Test
    public void missingImageShowsErrorDrawableAndCallsOnError() throws Exception {
        ImageView iv = new ImageView(ctx);
        Result result = load("/img/none.png", iv);
        await(() -> result.error != null);
        // A path the server does not have yields an ERROR_HTTP code, and the view shows the
        // drawable set through error().
        assertEquals(ImageLoadException.ERROR_HTTP, result.error.getCode());
        assertEquals(android.R.drawable.ic_delete, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }
}
