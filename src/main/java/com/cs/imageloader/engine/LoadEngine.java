/*
 * Runs each image load: a synchronous memory-cache check on the calling thread, then on a bounded
 * I/O pool a disk-cache check, a coalesced download into the disk cache and a decode chosen by
 * file type, with the outcome posted to the main thread. The request id written onto the target
 * acts as a cancellation token: a newer load on the same target overwrites it, and each stage and
 * both deliveries compare it before acting. activeFetchers maps request ids to running downloads
 * so cancelRequest can abort them.
 */
package com.cs.imageloader.engine;

import android.graphics.drawable.Drawable;

import com.cs.imageloader.ImageLoaderConfig;
import com.cs.imageloader.ImageLoaderListener;
import com.cs.imageloader.ImageRequest;
import com.cs.imageloader.cache.CacheableResource;
import com.cs.imageloader.cache.DiskCache;
import com.cs.imageloader.cache.MemoryCache;
import com.cs.imageloader.decode.GifImageDecoder;
import com.cs.imageloader.decode.ImageDecodeResult;
import com.cs.imageloader.decode.ImageDecoder;
import com.cs.imageloader.decode.StaticImageDecoder;
import com.cs.imageloader.decode.WebpImageDecoder;
import com.cs.imageloader.exception.ImageLoadException;
import com.cs.imageloader.network.NetworkFetcher;
import com.cs.imageloader.target.Target;
import com.cs.imageloader.util.ImageLog;
import com.cs.imageloader.util.MainThreadExecutor;
import com.cs.imageloader.util.MimeTypeUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载引擎。
 * <p>
 * 职责：
 * <ul>
 *   <li>协调缓存查询（内存 → 磁盘 → 网络）</li>
 *   <li>管理下载任务</li>
 *   <li>解码图片（通过 ImageDecoder 接口）</li>
 *   <li>分发结果到主线程</li>
 * </ul>
 * </p>
 */
public class LoadEngine {

    private final ImageLoaderConfig config;
    private final MemoryCache memoryCache;
    private final DiskCache diskCache;
    private final RequestCoalescer coalescer;
    private final ExecutorService ioExecutor;
    private final Map<String, NetworkFetcher> activeFetchers;

    // 默认目标尺寸：使用较大的默认值作为兜底
    private static final int DEFAULT_TARGET_SIZE = 1080;

    public LoadEngine(ImageLoaderConfig config) {
        this.config = config;
        this.memoryCache = new MemoryCache(config.getMemoryCacheSize());
        this.diskCache = new DiskCache(config.getDiskCacheDir(), config.getDiskCacheSize());
        this.coalescer = new RequestCoalescer();
        this.activeFetchers = new ConcurrentHashMap<>();

        // I/O 线程池：大小基于 CPU 核数，限制在 3~5 之间
        int coreCount = Runtime.getRuntime().availableProcessors();
        // Clamps the thread count to 3..5: 8 cores give min(8,5)=5, 2 cores give max(3,2)=3.
        int poolSize = Math.max(3, Math.min(coreCount, 5));

        // With a fixed pool and a 128-slot queue, DiscardOldestPolicy drops the oldest queued task
        // when the queue is full; that load never reaches loadInternal and gets no delivery from
        // this engine.
        this.ioExecutor = new ThreadPoolExecutor(
                poolSize, poolSize,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ImageLoader-IO-" + count.getAndIncrement());
                        t.setDaemon(true);
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
                },
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
    }

    /**
     * 发起图片加载请求。
     */
    public void load(final ImageRequest request, final Target target, final ImageLoaderListener listener) {
        final String requestId = request.getRequestId();
        // Set first, so any previous load on this target fails its id check from here on.
        target.setRequestId(requestId);
        target.onLoadStarted(request.getPlaceholderResId());

        // 第一步：检查内存缓存（调用线程同步）
        CacheableResource cached = memoryCache.get(request.getCacheKey());
        if (cached != null) {
            // 内存缓存命中，从缓存资源生成 Drawable；失败则移除该缓存项
            Drawable cachedDrawable = cached.toDrawable();
            if (cachedDrawable != null) {
                ImageLog.d("Memory cache hit: " + request.getCacheKey());
                deliverSuccess(target, requestId, cachedDrawable, listener);
                return;
            }
            memoryCache.remove(request.getCacheKey());
        }

        // 第二步：提交到 IO 线程异步加载
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Anything loadInternal lets escape is reported as ERROR_NETWORK, whatever its
                // cause.
                try {
                    loadInternal(request, target, requestId, listener);
                } catch (Exception e) {
                    ImageLog.e("LoadEngine error", e);
                    deliverError(target, requestId, request.getErrorResId(), listener,
                            new ImageLoadException(ImageLoadException.ERROR_NETWORK, e.getMessage(), e));
                }
            }
        });
    }

    private void loadInternal(final ImageRequest request, final Target target,
                              final String requestId, final ImageLoaderListener listener) {
        final String cacheKey = request.getCacheKey();

        // 检查请求是否已取消（Target 被复用）
        if (!requestId.equals(target.getRequestId())) {
            ImageLog.d("Request cancelled (target reused): " + cacheKey);
            return;
        }

        // 第三步：检查磁盘缓存
        File diskFile = diskCache.get(cacheKey);
        // A cached file that fails to decode is deleted so the network step below replaces it.
        if (diskFile != null) {
            ImageLog.d("Disk cache hit: " + cacheKey);
            try {
                ImageDecodeResult result = decodeFile(diskFile, target);
                memoryCache.put(cacheKey, result.getCacheableResource());
                deliverSuccess(target, requestId, result.getDrawable(), listener);
                return;
            } catch (ImageLoadException e) {
                ImageLog.w("Disk cache decode failed, removing: " + cacheKey);
                diskCache.remove(cacheKey);
                // 降级到网络下载
            }
        }

        // 第四步：网络下载到临时文件，再写入磁盘缓存
        // One download per key at a time: later requests wait for it, then run again and find the
        // disk cache (or fetch themselves if it failed).
        final boolean[] owner = new boolean[1];
        // owner is an array so the callback can read a flag set after enqueue returns. The owning
        // request's own callback is in the list too but sees true and does nothing; each waiter
        // sees false and reruns loadInternal on the pool, normally hitting the disk cache, or
        // becoming the new owner if the download left nothing cached. The default false also
        // covers a waiter completed before the assignment.
        owner[0] = coalescer.enqueue(cacheKey, new RequestCoalescer.CoalescedCallback() {
            @Override
            public void onComplete(boolean success) {
                if (!owner[0]) {
                    ioExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadInternal(request, target, requestId, listener);
                        }
                    });
                }
            }
        });
        if (!owner[0]) {
            return;
        }
        // The temp name is keyed by cacheKey, which only the current owner of that key writes.
        File tempFile = new File(config.getDiskCacheDir(), cacheKey + "_dl.tmp");
        NetworkFetcher fetcher = new NetworkFetcher(config.getConnectTimeout(), config.getReadTimeout());
        // Registered by requestId so cancelRequest can abort this fetch from another thread; each
        // exit below removes it again.
        activeFetchers.put(requestId, fetcher);

        try {
            File downloadedFile = fetcher.fetch(request.getUrl(), tempFile);
            activeFetchers.remove(requestId);

            // 再次检查请求是否已取消
            if (!requestId.equals(target.getRequestId())) {
                deleteQuietly(downloadedFile);
                return;
            }

            // 将下载文件写入磁盘缓存
            File diskCacheFile = diskCache.putFile(cacheKey, downloadedFile);
            if (diskCacheFile == null) {
                // 写入失败，按错误处理
                throw new ImageLoadException(ImageLoadException.ERROR_CACHE, "Disk cache write failed");
            }

            // 解码：从磁盘缓存文件解码
            ImageDecodeResult result = decodeFile(diskCacheFile, target);
            memoryCache.put(cacheKey, result.getCacheableResource());
            deliverSuccess(target, requestId, result.getDrawable(), listener);

        } catch (ImageLoadException e) {
            activeFetchers.remove(requestId);
            deliverError(target, requestId, request.getErrorResId(), listener, e);
        } catch (Exception e) {
            activeFetchers.remove(requestId);
            deliverError(target, requestId, request.getErrorResId(), listener,
                    new ImageLoadException(ImageLoadException.ERROR_NETWORK, e.getMessage(), e));
        } finally {
            // Always releases the key, even after an error or cancellation; success is whether the
            // disk cache now holds the key, which the waiters here do not read since they retry in
            // every case.
            coalescer.complete(cacheKey, diskCache.get(cacheKey) != null);
        }
    }

    /**
     * 从文件解码图片（通过 ImageDecoder 接口）。
     * 解码器按文件类型选择：3 为 GIF，4 为 WebP，其余为静态图。
     */
    private ImageDecodeResult decodeFile(File file, Target target) throws ImageLoadException {
        int mimeType = MimeTypeUtil.detectType(file);
        int reqWidth = target.getWidth();
        int reqHeight = target.getHeight();
        // A non-positive side falls back to 1080 on that side only: width 0 and height 300 request
        // 1080x300.
        if (reqWidth <= 0) reqWidth = DEFAULT_TARGET_SIZE;
        if (reqHeight <= 0) reqHeight = DEFAULT_TARGET_SIZE;

        ImageDecoder decoder;
        switch (mimeType) {
            case MimeTypeUtil.TYPE_GIF:
                decoder = new GifImageDecoder();
                break;
            case MimeTypeUtil.TYPE_WEBP:
                decoder = new WebpImageDecoder();
                break;
            default:
                decoder = new StaticImageDecoder();
                break;
        }
        // A fresh decoder is built per call and runs on the I/O thread that called decodeFile.
        return decoder.decode(file, reqWidth, reqHeight);
    }

    private void deliverSuccess(final Target target, final String requestId,
                                final Drawable drawable, final ImageLoaderListener listener) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because the target can be reused between
                // posting and running; a stale result is dropped without calling the listener.
                if (requestId.equals(target.getRequestId())) {
                    target.onLoadSuccess(drawable);
                    if (listener != null) listener.onSuccess();
                }
            }
        });
    }

    private void deliverError(final Target target, final String requestId,
                              final int errorRes, final ImageLoaderListener listener,
                              final ImageLoadException exception) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (requestId.equals(target.getRequestId())) {
                    target.onLoadFailed(errorRes);
                    if (listener != null) listener.onError(exception);
                }
            }
        });
    }

    /**
     * 取消指定请求的下载。
     */
    public void cancelRequest(String requestId) {
        // Removing the entry makes a second cancel of the same id do nothing.
        NetworkFetcher fetcher = activeFetchers.remove(requestId);
        if (fetcher != null) {
            fetcher.cancel();
        }
    }

    // ==================== 缓存管理 ====================

    public void clearMemory() {
        memoryCache.clear();
    }

    public void clearDisk() {
        // Disk clearing is queued on the I/O pool, so it runs after loads already queued and is
        // subject to the same discard policy; clearAll therefore empties memory at once but disk
        // later.
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.clear();
            }
        });
    }

    public void clearAll() {
        clearMemory();
        clearDisk();
    }

    private static void deleteQuietly(File file) {
        // The result of delete is ignored.
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
