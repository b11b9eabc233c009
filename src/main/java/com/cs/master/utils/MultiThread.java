/*
 * Downloads one inclusive byte range of a URL into the same offsets of a local file, so several
 * threads can fill one file at once. Progress is published two ways: sum for live totals, and the
 * next offset in AppPreference after each write. Calling setFlag(false) or interrupting the thread
 * stops the loop after the current read.
 */
package com.cs.master.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One part of DownUtils' three-part download: bytes start..end (Range) written at their offset. The
 * next offset to fetch is saved as AppPreference "thread"+index, which DownUtils resumes from.
 */
public class MultiThread extends Thread {
    private final Context context;
    private final int index;
    private final long start;
    private final long end;
    private final String url;
    private final String filePath;
    /**
     * volatile because another thread reads the progress and the stop flag while run writes them.
     */
    private volatile long sum = 0;
    private volatile boolean flag = true;

    public MultiThread(Context context, int index, long start, long end, String url, String filePath) {
        this.context = context;
        this.index = index;
        this.start = start;
        this.end = end;
        this.url = url;
        this.filePath = filePath;
    }

    /** Bytes fetched by this thread since it started. */
    public long getSum() {
        return sum;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        // An empty range, with start past end, means this part is already complete, so nothing is
        // fetched.
        if (start > end) {
            return;
        }
        HttpURLConnection connection = null;
        // "rw" creates the file if needed, and try-with-resources closes it on every exit.
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            InputStream in = connection.getInputStream();
            // A server that ignores Range sends the whole file: skip to this part.
            long skip = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? start : 0;
            // skip may move fewer bytes than asked, so it loops; a zero return ends the thread
            // without writing anything.
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) return;
                skip -= skipped;
            }
            file.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long pos = start;
            int len;
            while (flag && !isInterrupted() && pos <= end && (len = in.read(buffer)) != -1) {
                // The last read is trimmed to the range end; e.g. with end 99 and pos 90, a 64 KB
                // read writes only 10 bytes.
                len = (int) Math.min(len, end + 1 - pos);
                file.write(buffer, 0, len);
                pos += len;
                sum += len;
                // pos is stored after each write, so the saved value is the first byte not yet
                // written, and a restart from it resumes there.
                AppPreference.getInstance(context).putLong("thread" + index, pos);
            }
        } catch (Exception e) {
            // Failures are only logged; the saved offset still marks where this part stopped.
            LogUtil.e("MultiThread", "thread" + index + " 下载失败:" + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
