/*
 * Chrome client that drives a progress bar and answers the page's file inputs. onShowFileChooser
 * builds the chooser intent and parks it, with the page's callback, in a headless fragment added
 * to the activity. That fragment starts the chooser, passes the parsed result back to the page and
 * then removes itself.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A page's load progress on a progress bar (hidden when done), and file inputs: the page's file
 * chooser opens from the activity and the picked files go back to the page.
 */
public class WebViewUpload extends WebChromeClient {
    private static final String TAG = "WebViewUpload";
    private final ProgressBar progressBar;
    private final Activity activity;

    public WebViewUpload(ProgressBar progressBar, Activity activity) {
        this.progressBar = progressBar;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Without a bar, progress updates do nothing.
        if (progressBar == null) {
            return;
        }
        // Progress runs from 0 to 100, and any value below 100 shows the bar at that value.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            ChooserFragment fragment = new ChooserFragment();
            fragment.intent = fileChooserParams.createIntent();
            fragment.callback = filePathCallback;
            // The fragment is added by tag only, with no container. commitAllowingStateLoss lets
            // the add go through even after the activity has saved its state.
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Returning true tells the WebView the callback will be answered. Returning false,
            // after a failure here, tells it this client did not take the request.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "file chooser: " + e);
            return false;
        }
    }

    /**
     * Opens the chooser for its result and hands the picked files (null when none) to the page,
     * then removes itself.
     */
    public static class ChooserFragment extends Fragment {
        private Intent intent;
        private ValueCallback<Uri[]> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both fields are set only by onShowFileChooser before the fragment is added. An
            // instance created any other way finds them null and removes itself without answering.
            if (intent == null || callback == null) {
                finish();
                return;
            }
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Logger.e(TAG, "no file chooser: " + e);
                // Answering null when no app can pick files releases the page's pending file
                // input.
                callback.onReceiveValue(null);
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // requestCode is not checked because this fragment starts only one activity.
            // parseResult gives null for a cancelled pick.
            callback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            finish();
        }

        private void finish() {
            // Once the fragment is detached, getFragmentManager returns null and the removal is
            // skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
