/*
 * A started service that downloads an APK on its own thread, records the file path, and opens the
 * system installer. Each start runs independently and stops itself with its own startId whether it
 * succeeds or fails.
 */
package com.cs.master.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cs.mastersdk.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台更新: downloads the APK named by extra "url" into getExternalFilesDir(null)/csFile, records it
 * as AppPreference "updataFile" and opens the installer.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A restart with a null intent, or a missing "url", stops this start at once.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            File dir = new File(getExternalFilesDir(null), "csFile");
            // The file name is the text after the last '/', e.g. ".../game.apk" gives "game.apk";
            // any query string stays part of the name.
            File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            dir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The path is saved only after the whole stream has been copied.
                AppPreference.getInstance(this).putString("updataFile", apk.getAbsolutePath());
                // The authority is the package name, so a provider with that authority must cover
                // this directory.
                Uri uri = FileProvider.getUriForFile(this, getPackageName(), apk);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service, and the
                // read grant lets the installer open the content URI.
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (Exception e) {
                LogUtil.e("UpdateService", "下载失败:" + e);
            }
            // stopSelf(startId) stops the service only if no later start has arrived.
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
