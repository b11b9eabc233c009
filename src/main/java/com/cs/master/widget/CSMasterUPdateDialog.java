/*
 * Drives the dialog through three states. It starts idle with a confirm button, then shows a
 * progress row with a pause/resume switch while downloading, then offers install when finished.
 * onClick routes each tap by state. startDownload runs DownUtils.MultiThreadDownload alongside a
 * thread that reads the content length. Both download callbacks hop to the main thread before
 * onDownload or onDownloadFailed touch any view. setFileUrl must be called before the first tap,
 * because every branch uses fileUrl.
 */
package com.cs.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.master.callback.CSMasterDownCallback;
import com.cs.master.utils.DownUtils;
import com.cs.master.utils.ResourceUtil;
import com.cs.mastersdk.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The forced-update dialog (master twin of com.cs.csgamesdk.widget.CSGameUpdateDialog). It cannot
 * be closed: the player opens the new version in the browser or downloads it here (with pause and
 * resume) and installs it.
 */
public class CSMasterUPdateDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Carries the download callbacks back to the main looper before they update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView message;
    private final Button confirm;
    private final View progressRow;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final ImageView switchView;
    /**
     * Only the value 1 is tested; the default of 0 means an unset code downloads in-app.
     */
    private int statueCode;
    private String fileUrl;
    /**
     * Total size in bytes, written by the probe thread and read on the main thread, hence
     * volatile. A value of 0 or less means unknown and suppresses percent updates.
     */
    private volatile long fileLength;
    /**
     * True from startDownload until pause, failure or completion. Late callbacks that find it
     * false are dropped.
     */
    private boolean downloading;
    /**
     * Set once the download reports a path. From then on the confirm button installs instead of
     * downloading.
     */
    private File apkFile;

    public CSMasterUPdateDialog(Activity activity) {
        super(activity, activity.getResources().getIdentifier("PopupDialogStyle", "style", activity.getPackageName()));
        this.activity = activity;
        setContentView(ResourceUtil.getLayoutId(activity, "csgame_update_dialog"));
        setCancelable(false);
        message = (TextView) findViewById(ResourceUtil.getId(activity, "tv_update_size"));
        confirm = (Button) findViewById(ResourceUtil.getId(activity, "bt_update_config"));
        progressRow = findViewById(ResourceUtil.getId(activity, "fm_update_probar"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getId(activity, "cs_progress_bar"));
        progressText = (TextView) findViewById(ResourceUtil.getId(activity, "cs_tv_uprade_jindu"));
        switchView = (ImageView) findViewById(ResourceUtil.getId(activity, "iv_update_switch"));
        confirm.setOnClickListener(this);
        switchView.setOnClickListener(this);
    }

    /**
     * The server's is_browser: 1 opens the file URL in the browser, anything else downloads it here.
     */
    public void setStatueCode(int statueCode) {
        this.statueCode = statueCode;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public void onClick(View v) {
        // The switch toggles pause and resume; the only other listener is the confirm button.
        if (v == switchView) {
            if (downloading) {
                // Once the flag is cleared just below, progress or failure messages already queued
                // on the handler are ignored.
                DownUtils.closeThread();
                downloading = false;
                switchView.setImageResource(res("drawable", "csgame_update_start"));
            } else {
                startDownload();
            }
        } else if (apkFile != null) {
            install();
        } else if (statueCode == 1) {
            // Hands fileUrl to whatever app handles ACTION_VIEW. Nothing here dismisses the
            // dialog.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)));
        } else {
            startDownload();
        }
    }

    /**
     * Resumes from the offsets DownUtils saved when the download was paused.
     */
    private void startDownload() {
        downloading = true;
        confirm.setVisibility(View.GONE);
        progressRow.setVisibility(View.VISIBLE);
        switchView.setImageResource(res("drawable", "csgame_update_stop"));
        // The size is probed only once, so a resume reuses the known length. The probe runs in
        // parallel with the download, so progress that arrives before fileLength is set shows no
        // percent.
        if (fileLength <= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URLConnection connection = new URL(fileUrl).openConnection();
                        // getContentLengthLong returns -1 when the server sends no length, which
                        // leaves the percent display off.
                        fileLength = connection.getContentLengthLong();
                        ((HttpURLConnection) connection).disconnect();
                    } catch (IOException e) {
                        // A failed probe leaves fileLength at 0, but the download itself still
                        // runs.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // onSuccess carries both the byte counts and the final path. onDownload tells them apart
        // by whether the string parses as a number.
        DownUtils.MultiThreadDownload(activity, fileUrl, new CSMasterDownCallback() {
            @Override
            public void onSuccess(final String progressOrPath) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownload(progressOrPath);
                    }
                });
            }

            @Override
            public void onFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFailed();
                    }
                });
            }
        });
    }

    /**
     * Back to the dialog as it opened: the toast tells, the button takes a new try.
     */
    private void onDownloadFailed() {
        // Ignores a failure reported after the player paused.
        if (!downloading) {
            return;
        }
        downloading = false;
        progressRow.setVisibility(View.GONE);
        confirm.setVisibility(View.VISIBLE);
        Toast.makeText(activity, res("string", "master_update_failed"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Bytes so far while downloading, then the path of the finished file.
     */
    private void onDownload(String progressOrPath) {
        if (!downloading) {
            return;
        }
        try {
            long bytes = Long.parseLong(progressOrPath);
            if (fileLength > 0) {
                // For example, 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25.
                // Multiplying in long keeps large files from overflowing.
                int percent = (int) (bytes * 100 / fileLength);
                progressBar.setProgress(percent);
                // The string resource takes the percent as its format argument.
                progressText.setText(getContext().getString(res("string", "master_update_progress"), percent));
            }
        } catch (NumberFormatException e) {
            // A string that is not a number is the downloaded file's path: the dialog switches to
            // its finished state and starts the installer at once.
            downloading = false;
            apkFile = new File(progressOrPath);
            progressRow.setVisibility(View.GONE);
            message.setText(res("string", "master_update_done"));
            confirm.setText(res("string", "master_update_install"));
            confirm.setVisibility(View.VISIBLE);
            install();
        }
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, a content URI is requested from FileProvider with the package name as
        // its authority; older versions share the file URI directly.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName(), apkFile) : Uri.fromFile(apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the installer open the content URI, and NEW_TASK starts it in
        // its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private int res(String type, String name) {
        // Resolves a resource by type and name at runtime and returns 0 when it is missing.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
