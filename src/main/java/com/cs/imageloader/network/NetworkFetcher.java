/*
 * Downloads one URL into a local file, following redirects by hand and streaming the body in 8 KB
 * chunks under a 20 MB cap. A volatile cancel flag, set from any thread through cancel(), is
 * checked before the first request, before each hop and after each chunk read. Every failure comes
 * out as an ImageLoadException with a code, and the partly written target file is deleted first.
 * The connection and both streams are closed in the finally block whichever way fetch ends.
 */
package com.cs.imageloader.network;

import com.cs.imageloader.exception.ImageLoadException;
import com.cs.imageloader.util.ImageLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器 HttpURLConnection + 流式写入 + 重定向 + 异常处理
 */
public class NetworkFetcher {

    private static final int MAX_REDIRECTS = 5;
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Nothing shown ever clears this flag, so after cancel() every later fetch on the same
     * instance throws ERROR_CANCELLED at once.
     */
    private volatile boolean cancelled = false;

    /** 最大下载文件大小 20MB */
    private static final long MAX_FILE_SIZE = 20 * 1024 * 1024;

    public NetworkFetcher(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * 流式下载文件到 targetFile
     */
    public File fetch(String urlStr, File targetFile) throws ImageLoadException {
        if (cancelled) {
            throw new ImageLoadException(ImageLoadException.ERROR_CANCELLED, "Request cancelled");
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            String currentUrl = urlStr;
            int redirectCount = 0;

            // The counter counts redirects already followed, so up to six requests are made. After
            // five redirects the count is 5 and a sixth request still runs; if that one redirects
            // too, the count reaches 6, the loop ends and the too-many-redirects exception below
            // is thrown.
            while (redirectCount <= MAX_REDIRECTS) {
                if (cancelled) {
                    throw new ImageLoadException(ImageLoadException.ERROR_CANCELLED, "Request cancelled");
                }

                URL url = new URL(currentUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setInstanceFollowRedirects(false); // 手动处理重定向
                conn.setRequestProperty("User-Agent", "CSImageLoader/1.0");
                conn.setRequestProperty("Accept", "image/*");
                conn.setDoInput(true);
                conn.setUseCaches(false);

                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == 307 // Temporary Redirect
                        || responseCode == 308) { // Permanent Redirect
                    String location = conn.getHeaderField("Location");
                    // Each hop opens a new connection into the same variable, so the current one
                    // must be disconnected here; only the last connection is left for the finally
                    // block.
                    conn.disconnect();
                    if (location == null || location.isEmpty()) {
                        throw new ImageLoadException(ImageLoadException.ERROR_HTTP,
                                "Redirect without Location header, code=" + responseCode);
                    }
                    // Location is resolved against the current URL, so a relative value such as
                    // "/img/a.png" keeps this request's scheme and host.
                    currentUrl = new URL(url, location).toString();
                    redirectCount++;
                    ImageLog.d("Redirect #" + redirectCount + " -> " + location);
                    continue;
                }

                // Only 200 is accepted. Every other status, including other 2xx codes such as 204
                // or 206, is reported as ERROR_HTTP.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    throw new ImageLoadException(ImageLoadException.ERROR_HTTP,
                            "HTTP error: " + responseCode);
                }

                // 开始流式写入
                is = conn.getInputStream();
                // The target file is created or truncated only once a 200 response arrives, so
                // redirects and HTTP errors never touch it.
                os = new FileOutputStream(targetFile);

                byte[] buffer = new byte[8192];
                int len;
                long totalRead = 0;

                while ((len = is.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new ImageLoadException(ImageLoadException.ERROR_CANCELLED, "Request cancelled");
                    }
                    totalRead += len;
                    // The limit is checked before the chunk is written, so the file on disk never
                    // holds more than MAX_FILE_SIZE bytes. For example, at 20,971,000 bytes read,
                    // an 8192-byte chunk pushes the total past the limit and the request fails
                    // without writing that chunk.
                    if (totalRead > MAX_FILE_SIZE) {
                        throw new ImageLoadException(ImageLoadException.ERROR_NETWORK,
                                "File exceeds maximum size: " + MAX_FILE_SIZE);
                    }
                    os.write(buffer, 0, len);
                }
                os.flush();

                return targetFile;
            }

            throw new ImageLoadException(ImageLoadException.ERROR_NETWORK,
                    "Too many redirects (>" + MAX_REDIRECTS + ")");

        } catch (ImageLoadException e) {
            // Both catch blocks remove the partial file, including after cancellation or an
            // oversize body, so a caller never finds a truncated image at targetFile.
            deleteQuietly(targetFile);
            throw e;
        } catch (IOException e) {
            deleteQuietly(targetFile);
            // IOExceptions from the URL parsing, the connection or the streams are all reported as
            // ERROR_NETWORK, with the original exception kept as the cause.
            throw new ImageLoadException(ImageLoadException.ERROR_NETWORK,
                    "Network error: " + e.getMessage(), e);
        } finally {
            closeQuietly(is);
            closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only sets the flag. A read that is already blocked finishes or times out first, and the flag
     * is seen at the next check.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
