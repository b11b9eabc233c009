/*
 * Downloads a file into app-specific external storage by splitting it into PARTS byte ranges, each
 * fetched on its own thread. A coordinating thread polls those threads about every half second,
 * reports the bytes done and saves each part's offset, so a later call with the same URL and
 * length resumes. readLength supplies the size when none is given. downloadPart writes one range
 * and advances a shared AtomicLongArray, which the coordinator reads. The path is reported only
 * when every part finished and the byte count equals the length.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Downloads a file in three ranged parts at once into getExternalFilesDir(null)/csFile. Each part's
 * next offset is kept (preferences "cs_download"), so a failed download of the same URL and size
 * goes on where it stopped. The sibling of com.cs.master.utils.DownUtils, with the size given and a
 * failure reported.
 */
public class DownUtils {
    /**
     * One constant sets both the number of threads and the range split; each part's saved offset
     * is stored under "part" plus its index.
     */
    private static final int PARTS = Constant.THREAD_NUMBER;

    /**
     * All work, the callbacks included, runs on a new background thread, so callers must post any
     * UI changes themselves.
     */
    public static void MultiThreadDownload(final Activity activity, final String path, final long fileLength, final DownCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A fileLength of zero or less means unknown, so the size is asked of the
                    // server; an answer of -1 or less fails the download at once.
                    long length = fileLength > 0 ? fileLength : readLength(path);
                    if (length <= 0) {
                        Logger.e("DownUtils", "no file size: " + path);
                        callback.onFaile();
                        return;
                    }
                    File dir = new File(activity.getExternalFilesDir(null), "csFile");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The name is the URL's last path segment, forced to end in .apk, so
                    // .../game_v2 becomes game_v2.apk; a URL with no segment gives update.apk.
                    String name = Uri.parse(path).getLastPathSegment();
                    if (TextUtils.isEmpty(name)) {
                        name = "update.apk";
                    } else if (!name.endsWith(".apk")) {
                        name += ".apk";
                    }
                    final File file = new File(dir, name);

                    SharedPreferences sp = activity.getSharedPreferences("cs_download", Context.MODE_PRIVATE);
                    String job = path + "#" + length;
                    // A resume needs the stored job key (URL#length) to match and the file to
                    // still exist at full size; otherwise every part starts again from its range
                    // start.
                    boolean resume = job.equals(sp.getString("job", "")) && file.exists() && file.length() == length;
                    final long[] starts = new long[PARTS];
                    final long[] ends = new long[PARTS];
                    final AtomicLongArray offsets = new AtomicLongArray(PARTS);
                    for (int i = 0; i < PARTS; i++) {
                        // The length is split evenly and the last part takes the remainder. For
                        // example, length 10 with 3 parts gives 0-2, 3-5 and 6-9.
                        starts[i] = length / PARTS * i;
                        ends[i] = i == PARTS - 1 ? length - 1 : length / PARTS * (i + 1) - 1;
                        long offset = resume ? sp.getLong("part" + i, starts[i]) : starts[i];
                        // A stored offset is clamped into start..end+1, where end+1 marks a
                        // finished part. For example, a saved 12 for the range 0-2 becomes 3.
                        offsets.set(i, Math.max(starts[i], Math.min(offset, ends[i] + 1)));
                    }
                    if (!resume) {
                        // The file is preallocated to the full length so each part can seek
                        // straight to its own position; the job key is written only after that.
                        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                            raf.setLength(length);
                        }
                        sp.edit().putString("job", job).apply();
                    }

                    // A one-element array lets the part threads flag a failure to this thread; any
                    // false from downloadPart fails the whole download.
                    final boolean[] failed = new boolean[1];
                    Thread[] threads = new Thread[PARTS];
                    for (int i = 0; i < PARTS; i++) {
                        final int index = i;
                        threads[i] = new Thread() {
                            @Override
                            public void run() {
                                if (!downloadPart(path, file, offsets, index, ends[index])) {
                                    failed[0] = true;
                                }
                            }
                        };
                        threads[i].start();
                    }

                    long done = 0;
                    boolean running = true;
                    // Each round waits up to 500 ms per thread and ends once no part thread is
                    // alive. One more pass runs after the last thread ends, so the final totals
                    // are still reported and saved.
                    while (running) {
                        running = false;
                        for (Thread thread : threads) {
                            thread.join(500);
                            running |= thread.isAlive();
                        }
                        long sum = 0;
                        SharedPreferences.Editor editor = sp.edit();
                        for (int i = 0; i < PARTS; i++) {
                            // Progress is the sum of offset minus start over all parts; on a
                            // resume it includes bytes from the earlier run, so it picks up where
                            // it stopped.
                            sum += offsets.get(i) - starts[i];
                            // Offsets are saved every round, so an interruption loses only the
                            // bytes written since the last save, and those are fetched again.
                            editor.putLong("part" + i, offsets.get(i));
                        }
                        editor.apply();
                        callback.onSuccess(String.valueOf(sum));
                        done = sum;
                    }

                    // On failure the job and offsets stay in the preferences, so the next call
                    // with the same URL and length resumes.
                    if (failed[0] || done != length) {
                        callback.onFaile();
                        return;
                    }
                    // Clearing the whole cs_download store removes the job key and all offsets, so
                    // the next download of this URL starts fresh.
                    sp.edit().clear().apply();
                    callback.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    Logger.e("DownUtils", "download failed: " + e);
                    callback.onFaile();
                }
            }
        }.start();
    }

    /**
     * Sends a GET only to read the headers; the body is never read before disconnecting. Any
     * status other than 200 gives -1, and getContentLengthLong also gives -1 when the length is
     * unknown.
     */
    private static long readLength(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLengthLong() : -1;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches bytes offsets[index]..end (a Range request) to their place in the file, moving
     * offsets[index] on as they are written. False when the part could not be finished.
     */
    private static boolean downloadPart(String path, File file, AtomicLongArray offsets, int index, long end) {
        long pos = offsets.get(index);
        // An offset past end means this part was finished in an earlier run, so no request is
        // made.
        if (pos > end) {
            return true;
        }
        HttpURLConnection connection = null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Range", "bytes=" + pos + "-" + end);
            int code = connection.getResponseCode();
            // 206 is the normal answer to the Range header; a 200 is also accepted and handled by
            // skipping below.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                Logger.e("DownUtils", "part " + index + " HTTP " + code);
                return false;
            }
            InputStream in = connection.getInputStream();
            // A server that ignores Range sends the whole file: skip to this part.
            long skip = code == HttpURLConnection.HTTP_OK ? pos : 0;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    return false;
                }
                skip -= skipped;
            }
            raf.seek(pos);
            byte[] buffer = new byte[64 * 1024];
            int len;
            // Each write is capped at end+1-pos so a part never spills into the next range. With
            // end 9 and pos 8, a 64 KiB read writes only 2 bytes.
            while (pos <= end && (len = in.read(buffer)) != -1) {
                len = (int) Math.min(len, end + 1 - pos);
                raf.write(buffer, 0, len);
                pos += len;
                // The shared offset moves only after the bytes are written, so a saved offset
                // never covers unwritten data.
                offsets.set(index, pos);
            }
            // A stream that ends before the range is complete returns false and leaves the offset
            // in place for a resume.
            return pos > end;
        } catch (Exception e) {
            Logger.e("DownUtils", "part " + index + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
