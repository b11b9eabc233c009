/*
 * File-based cache in one directory that stores each entry as the key plus ".img". Writes go to a
 * key ".tmp" file first and are renamed into place, so get never sees a half-written entry under
 * the final name. Reads refresh the file's modification time, and trimToSize deletes the
 * oldest-modified files first, which makes the directory behave as least-recently-used. Sizes are
 * found by scanning the directory on every trim rather than being tracked in memory.
 */
package com.cs.imageloader.cache;

import com.cs.imageloader.util.ImageLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    private final File cacheDir;
    private final long maxSize;

    public DiskCache(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File get(String cacheKey) {
        File file = new File(cacheDir, cacheKey + ".img");
        // Touching the timestamp on every hit is what moves the entry to the back of trimToSize's
        // deletion order.
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        return null;
    }

    /**
     * Copies the stream in 8 KiB chunks and returns the final file, or null when the rename fails.
     * Read and write errors propagate as IOException, and inputStream is not closed here.
     */
    public File put(String cacheKey, InputStream inputStream) throws IOException {
        File tempFile = new File(cacheDir, cacheKey + ".tmp");
        File finalFile = new File(cacheDir, cacheKey + ".img");
        OutputStream os = null;
        try {
            os = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            // The stream is closed before the rename, and setting it to null tells the finally
            // block there is nothing left to close.
            os.close();
            os = null;
            // An existing entry is removed first because File.renameTo's behavior with an existing
            // target depends on the platform.
            if (finalFile.exists()) {
                finalFile.delete();
            }
            if (tempFile.renameTo(finalFile)) {
                trimToSize();
                return finalFile;
            } else {
                tempFile.delete();
                return null;
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // Removes the temp file after an exception or a failed rename; after a successful
            // rename it no longer exists under this name.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Same temp-then-rename sequence as the stream version, for data already held in memory.
     */
    public File put(String cacheKey, byte[] data) throws IOException {
        File tempFile = new File(cacheDir, cacheKey + ".tmp");
        File finalFile = new File(cacheDir, cacheKey + ".img");
        OutputStream os = null;
        try {
            os = new FileOutputStream(tempFile);
            os.write(data);
            os.flush();
            os.close();
            os = null;
            if (finalFile.exists()) {
                finalFile.delete();
            }
            if (tempFile.renameTo(finalFile)) {
                trimToSize();
                return finalFile;
            } else {
                tempFile.delete();
                return null;
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    public void remove(String cacheKey) {
        File file = new File(cacheDir, cacheKey + ".img");
        if (file.exists()) {
            file.delete();
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public long getCurrentSize() {
        long size = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private void trimToSize() {
        // A limit of 0 or less disables trimming.
        if (maxSize <= 0) return;
        long currentSize = getCurrentSize();
        if (currentSize <= maxSize) return;
        // Every file in the directory counts toward the size and can be deleted, including
        // leftover .tmp files.
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
        // Deletes files from oldest to newest until the total is under the limit. For example,
        // with a 50 MiB limit, a 52 MiB total and a 3 MiB oldest file, one deletion brings the
        // total to 49 MiB and the loop stops. A file that fails to delete does not reduce the
        // running total.
        for (File file : files) {
            if (currentSize <= maxSize) break;
            long fileSize = file.length();
            if (file.delete()) {
                currentSize -= fileSize;
                ImageLog.d("DiskCache trimToSize: deleted " + file.getName());
            }
        }
    }

    /**
     * Moves a file produced elsewhere into the cache. It falls back to copying through put when
     * the rename fails, for example across file systems. The source is either renamed away or
     * deleted, whether the copy succeeds or fails with IOException.
     */
    public File putFile(String cacheKey, File sourceFile) {
        File finalFile = new File(cacheDir, cacheKey + ".img");
        if (finalFile.exists()) {
            finalFile.delete();
        }
        if (sourceFile.renameTo(finalFile)) {
            trimToSize();
            return finalFile;
        }
        try {
            FileInputStream fis = new FileInputStream(sourceFile);
            try {
                File result = put(cacheKey, fis);
                sourceFile.delete();
                return result;
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            sourceFile.delete();
            return null;
        }
    }

    /**
     * Sizes the array from file.length(). The loop repeats because a single read may return fewer
     * bytes than requested.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            int offset = 0;
            int remaining = data.length;
            while (remaining > 0) {
                int read = fis.read(data, offset, remaining);
                if (read == -1) break;
                offset += read;
                remaining -= read;
            }
        } finally {
            fis.close();
        }
        return data;
    }
}
