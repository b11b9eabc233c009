/*
 * Shows a centred update prompt with a width chosen from the screen size, an optional banner and a
 * scrollable message. It then either opens the update link in another app or downloads the package
 * in-app and starts the system installer. Callers set the URL, status, force flag, message and
 * banner before show(), because onCreate reads them while building the views. Download callbacks
 * become messages on mhandler, which applies progress, failure and completion to the views. The
 * skip listener fires at most once, and only for a prompt that is not forced.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.csgamesdk.download.service.ThreadPoolManager;
import com.cs.csgamesdk.util.CSUpdateUtil;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.DownCallback;
import com.cs.csgamesdk.util.DownUtils;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.imageloader.ImageLoader;
import com.cs.mastersdk.support.v4.content.FileProvider;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class CSGameUpdateDialog extends Dialog {

    private static final String TAG = CSGameUpdateDialog.class.getSimpleName();

    /**
     * Holds the unknown-sources prompt built by checkAppHasInstallPermission, kept so its window
     * can be resized after show().
     */
    private Dialog mDialog;
    private Context mContext;
    private ImageView iv_update_size;
    private TextView tv_update_size;
    private TextView cs_updata_title;
    private View dialogView;
    private Button bt_update_config, bt_update_cancel;
    private LinearLayout ll_clikl_btn;
    private String apkPath;
    private String upgradeMessage;
    private String popup_image_url;
    private ProgressBar progress_bar;
    private TextView cs_tv_uprade_jindu;
    /**
     * Byte count taken from the Content-Length header by readFileSize on a pool thread and read by
     * the handler. It stays 0 until that lookup returns, and is -1 when the server sends no
     * length.
     */
    private long fileLength;
    /**
     * 0 hands apkPath to whatever app handles ACTION_VIEW; any other value downloads in-app. Only
     * the value 1 also triggers the size lookup in setFileUrl.
     */
    private int statusCode;
    /**
     * Message codes for mhandler: download progress, download failure, size lookup done, and
     * package ready.
     */
    private final int PROGRESS = 1000;
    private final int LOADFAIL = 1001;
    private final int FILE_SIZE = 1002;
    private final int COMPLETE = 1003;
    private ImageView iv_close;
    private RelativeLayout frameProbar;
    private RelativeLayout cs_linearlayout_upgrade_show;
    /**
     * Set when the in-app download starts and cleared by the LOADFAIL case.
     */
    private boolean isLoading = false;
    private UpdateCallback updateCallback = new UpdateCallback();
    /**
     * Defaults to forced: with true, the cancel button is hidden, back cannot close the dialog,
     * and notifySkip never runs the listener.
     */
    private boolean isForce = true;
    private Runnable onSkipListener;
    /**
     * Guards the skip listener so that the cancel button and the cancel listener together still
     * call it at most once.
     */
    private boolean skipNotified;


    /**
     * Assigned only by updateBannerSizeToWidth; the other paths only log it.
     */
    private int bannerWidth;

    /**
     * Posting to dialogView defers the sizing until after layout, when the real heights are known.
     * Example: dialog 900×1000 px, progress frame 150 and buttons 120 give a bottom of 150, so the
     * height limit is 850; 900/1.5 = 600 is smaller, so the banner becomes 900×600.
     */
    private void updateBannerSize() {
        if(TextUtils.isEmpty(popup_image_url)){
            return;
        }
        if(iv_update_size != null){
            dialogView.post(new Runnable() {
                @Override
                public void run() {
                    // The progress frame is INVISIBLE rather than GONE, so it still has a measured
                    // height that counts toward the space reserved at the bottom.
                    int progressHeight = frameProbar.getHeight();
                    int buttonHeight = ll_clikl_btn.getHeight();
                    int maxBottomHeight = Math.max(progressHeight,buttonHeight);
                    int imageMaxHeight = dialogView.getHeight() - maxBottomHeight;
                    int imageWidth = dialogView.getWidth();
                    // The banner keeps a 3:2 ratio unless the space above the bottom controls is
                    // shorter than that.
                    int imageHeight = (int)Math.min(imageMaxHeight, imageWidth / 1.5);

                    ViewGroup.LayoutParams lp = iv_update_size.getLayoutParams();
                    lp.width = imageWidth;
                    lp.height = imageHeight;
                    iv_update_size.setLayoutParams(lp);

                    // 使用 FIT_XY，确保宽高都铺满指定尺寸（会发生拉伸以适应宽高）
                    iv_update_size.setScaleType(ImageView.ScaleType.FIT_XY);

                    // The image is requested only after the layout params are set, so it is drawn
                    // into the final size.
                    com.cs.imageloader.ImageLoader.with(getContext()).load(popup_image_url).into(iv_update_size);

                    Log.e(TAG,"updateBannerSize progressHeight:"+progressHeight +", buttonHeight:"+buttonHeight +", maxBottomHeight:"+maxBottomHeight+
                            ", dialogView.getHeight():"+dialogView.getHeight()+
                            ", dialogView.getWidth():"+dialogView.getWidth()+
                            ", imageMaxHeight:"+imageMaxHeight + ", imageWidth:"+imageWidth+", imageHeight:"+imageHeight+", bannerWidth:"+bannerWidth);

                }
            });
        }

    }
    /**
     * Always uses the full dialog width at a fixed 3:2 ratio and ignores the computed height
     * limit, which is only logged. Example: a 720 px wide dialog gets a 720×480 banner. The
     * progress frame is hidden first.
     */
    private void updateBannerSizeToWidth() {
        if(TextUtils.isEmpty(popup_image_url)){
            return;
        }
        frameProbar.setVisibility(View.INVISIBLE);
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                final int progressHeight = frameProbar.getHeight();
                final int buttonHeight = ll_clikl_btn.getHeight();
                final int maxBottomHeight = Math.max(progressHeight,buttonHeight);
                final int imageMaxHeight = dialogView.getHeight() - maxBottomHeight;
                int imageMaxWidth = dialogView.getWidth();
                int imageWidth = imageMaxWidth;
                int imageHeight = (int)(imageWidth/1.5f);

                ViewGroup.LayoutParams lp = iv_update_size.getLayoutParams();
                lp.width = imageWidth;
                lp.height = imageHeight;
                bannerWidth = imageWidth;
                iv_update_size.setLayoutParams(lp);
                com.cs.imageloader.ImageLoader.with(getContext()).load(popup_image_url).into(iv_update_size);

                Log.e(TAG,"updateBannerSize progressHeight:"+progressHeight +", buttonHeight:"+buttonHeight +", maxBottomHeight:"+maxBottomHeight+
                        ", dialogView.getHeight():"+dialogView.getHeight()+
                        ", dialogView.getWidth():"+dialogView.getWidth()+
                        ", imageMaxHeight:"+imageMaxHeight + ", imageWidth:"+imageWidth+", imageHeight:"+imageHeight+", bannerWidth:"+bannerWidth);

            }
        });

    }

    /**
     * Only the one-argument constructor assigns mContext, which the view lookups, click handlers
     * and handler all use.
     */
    public CSGameUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public CSGameUpdateDialog(Context context) {
        // The theme is looked up by name at runtime through ResourceUtil.
        this(context,ResourceUtil.getStyleId(context, "renew_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built on first show, so every setter must be called before show() for its
        // value to take effect.
        initView();
    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural height with no parent limits. A
     * null view gives 0.
     */
    private int measureViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Rounds half up when converting. Example: density 1.5 and 15 dp give 22.5 + 0.5 = 23 px.
     */
    private int dp2px(float dp){
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5f);
    }

    private void initView() {

        // A window feature must be requested before setContentView, so this call has to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root means the window attributes below, not the layout, decide the
        // dialog width.
        dialogView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "cs_update_dialog"), null);
        setContentView(dialogView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Only the chain based on smallest width decides the final width. Portrait phone, 1080 px
        // wide with sw 411: 85% gives 918. Landscape phone, 2400×1080 at density 2.75: min(550 dp
        // = 1513, 50% = 1200) gives 1200.
        int windowsWidth = CommonUtil.getWidthMetrics(getContext());
        int windowsHeight = CommonUtil.getHeightMetrics(getContext());
        int sw = getContext().getResources().getConfiguration().smallestScreenWidthDp;
        int w = windowsWidth;
        if (windowsWidth > windowsHeight) {
            w = windowsHeight * 80 / 100;
        }else{
            w = windowsHeight * 65 / 100;
        }

        // 按最小屏幕宽度（dp）选择弹窗宽度
        if (sw >= 840) {
            // Example: sw 900, 2560 px wide at density 2: min(560 dp = 1120, 70% = 1792) gives
            // 1120.
            w = Math.min(dp(560f), windowsWidth * 70 / 100);
        } else if (sw >= 600) {
            w = Math.min(dp(480f), windowsWidth * 80 / 100);
        } else {
            if (windowsWidth > windowsHeight) {
                w = Math.min(dp(550f), windowsWidth * 50 / 100);
            }else{
                w = windowsWidth * 85 / 100;
            }
        }


        lp.width = w;
        // The height wraps the content, so the banner sizing later changes how tall the dialog
        // becomes.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        Log.e(TAG,"initView windowWidth:"+windowsWidth+", windowHeight:"+windowsHeight+", sw:"+ sw
                +", targetWidth:"+w+", sw:"+ sw + ", params.width:"+lp.width + ", params.height:"+lp.height);

        ll_clikl_btn = findViewById(ResourceUtil.getId(mContext, "ll_clikl_btn"));
        bt_update_cancel = findViewById(ResourceUtil.getId(mContext, "bt_update_cancel"));
        bt_update_config = findViewById(ResourceUtil.getId(mContext, "bt_update_config"));
        iv_update_size = findViewById(ResourceUtil.getId(mContext, "iv_update_size"));
        frameProbar = findViewById(ResourceUtil.getId(mContext, "fm_update_probar"));
        // INVISIBLE keeps the progress frame's space reserved, so the layout does not jump when
        // the download starts.
        frameProbar.setVisibility(View.INVISIBLE);
        cs_linearlayout_upgrade_show = findViewById(ResourceUtil.getId(mContext, "cs_linearlayout_upgrade_show"));
        cs_linearlayout_upgrade_show.setVisibility(View.VISIBLE);
        progress_bar = findViewById(ResourceUtil.getId(mContext, "cs_progress_bar"));
        iv_close = findViewById(ResourceUtil.getId(mContext, "iv_close"));
        cs_updata_title = findViewById(ResourceUtil.getId(mContext, "cs_updata_title"));
        tv_update_size = findViewById(ResourceUtil.getId(mContext, "tv_update_size"));
        // Lets a long upgrade message scroll inside its TextView instead of stretching the dialog.
        tv_update_size.setMovementMethod(new ScrollingMovementMethod());

        // Reads popup_image_url, so a banner set after show() is never loaded.
        updateBannerSize();
        if (!TextUtils.isEmpty(upgradeMessage)) {
            tv_update_size.setText(upgradeMessage);
        } else {
            tv_update_size.setText("发现新版本，立刻更新吧！");
        }
        cs_tv_uprade_jindu = findViewById(ResourceUtil.getId(mContext, "cs_tv_uprade_jindu"));
        // The force flag controls both the cancel button and whether back or an outside touch can
        // cancel.
        if (!isForce) {
            bt_update_cancel.setVisibility(View.VISIBLE);
            setCancelable(true);
        }else{
            bt_update_cancel.setVisibility(View.GONE);
            setCancelable(false);
        }

        bt_update_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 passes the link to an external handler and resets CSUpdateUtil's update
                // gate before launching it. The dialog itself stays open.
                if (statusCode == 0) {
                    Uri uri = Uri.parse(apkPath);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    CSUpdateUtil.getInstance().resetUpdateGate();
                    mContext.startActivity(it);
                    EventItem mEventItem = new EventItem(162, "force_updates_end", 0, "", "强更结束时上报!apkPath："+apkPath, true);
                    ReportCenterManager.getInstance().reportEvent(mEventItem, null);

                } else {
                    // The buttons are swapped for the progress frame before the download starts.
                    // The context is cast to Activity, so a non-Activity context throws here.
                    // fileLength is whatever readFileSize has stored so far, which is 0 if it has
                    // not returned yet.
                    ll_clikl_btn.setVisibility(View.INVISIBLE);
                    frameProbar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    DownUtils.MultiThreadDownload((Activity) mContext, apkPath, fileLength, new UpdateCallback());
                    // Disabling the button stops a second tap from starting another download.
                    // LOADFAIL re-enables it.
                    bt_update_config.setEnabled(false);
                    EventItem mEventItem = new EventItem(161, "force_updates_start", 0, "", "强更开始时上报", true);
                    ReportCenterManager.getInstance().reportEvent(mEventItem, null);
                }
            }
        });

        bt_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger the cancel listener, so this call is the only skip
                // report for a tap on the button.
                notifySkip();
                dismiss();
            }
        });
        // Covers the back key and outside touches, which go through cancel() and only happen when
        // the dialog is not forced.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifySkip();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private int dp(float value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * setStatus(1) must be called first; otherwise no size lookup starts and progress cannot be
     * computed.
     */
    public void setFileUrl(String messageUrl) {
        apkPath = messageUrl;
        if(statusCode == 1){
            readFileSize(messageUrl);
        }
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public void setOnSkipListener(Runnable listener) {
        this.onSkipListener = listener;
    }

    /**
     * Runs the listener only once, only for a non-forced prompt, and only if a listener is set.
     */
    private void notifySkip() {
        if (!skipNotified && !isForce && onSkipListener != null) {
            skipNotified = true;
            onSkipListener.run();
        }
    }

    public void setUpgradeMessage(String message) {
        upgradeMessage = message;
    }

    /**
     * 设置弹窗的banner图
     */
    public void setPopup_image_url(String popup_image_url) {
        this.popup_image_url = popup_image_url;
    }

    //0 时用浏览器打开链接，1 时在应用内下载
    public void setStatus(int status) {
        statusCode = status;
    }

    /**
     * Turns download callbacks into mhandler messages, so view changes happen on the handler's
     * thread rather than the caller's.
     */
    class UpdateCallback implements DownCallback {

        @Override
        public void onSuccess(String path) {
            //包含"apk"时视为下载完成的安装包路径，否则为已下载的字节数
            if (path.contains("apk")) {
                // Any value containing "apk" anywhere is treated as the finished package path;
                // every other value is parsed as a byte count.
                Message mes = mhandler.obtainMessage();
                mes.what = COMPLETE;
                mes.obj = path;
                mhandler.sendMessage(mes);
            } else {
                Message mes = mhandler.obtainMessage();
                mes.what = PROGRESS;
                mes.obj = path;
                mhandler.sendMessage(mes);
            }
        }

        @Override
        public void onFaile() {
            Message mes = mhandler.obtainMessage();
            mes.what = LOADFAIL;
            mes.obj = "网络出错";
            mhandler.sendMessage(mes);
        }
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates the dialog.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PROGRESS:
                    // Both sizes are rounded to hundredths of a MB, and the percentage is their
                    // ratio. Example: 52428800 bytes done of 104857600 gives 50.0/100.0 = 0.5,
                    // shown as "50.0%", with the bar set to 50.
                    String sum = msg.obj.toString();
                    //大小转换为M
                    float oneSum = (float) ((float) Math.round(Long.valueOf(sum).longValue() / 1024d / 1024d * 100) / 100d);
                    float allSum = (float) ((float) Math.round(fileLength / 1024d / 1024d * 100) / 100d);
                    // 文件大小尚未读到（或读取失败）时没有进度可算
                    if (allSum <= 0) {
                        break;
                    }
                    float progress = (float) (oneSum / allSum * 100f / 100d);
                    DecimalFormat df = new DecimalFormat("0.0");
                    String percent = df.format(progress * 100);

                    cs_tv_uprade_jindu.setText("更新进度：" + percent + "%");
                    progress_bar.setProgress(Math.round(progress * 100));
                    break;
                // Needs no action: the worker has already stored fileLength before posting this.
                case FILE_SIZE:
                    break;
                case COMPLETE:
                    Logger.e("tag","Build.VERSION:"+Build.VERSION.SDK_INT + "  apkfile:" + msg.obj.toString());
                    // Resets the stored "updateSize" preference to 0 before handing the file to
                    // the installer.
                    SharedPreferenceUtil.savePreference(mContext, "updateSize", Long.valueOf("0"));
                    File storage = new File(msg.obj.toString());
                    installApkFile(storage);
                    break;
                case LOADFAIL:
                    // back to the dialog as it opened: the toast tells, the buttons take a new try
                    isLoading = false;
                    Toast.makeText(mContext, msg.obj + "，请重试", Toast.LENGTH_SHORT).show();
                    frameProbar.setVisibility(View.INVISIBLE);
                    progress_bar.setProgress(0);
                    cs_tv_uprade_jindu.setText("");
                    ll_clikl_btn.setVisibility(View.VISIBLE);
                    bt_update_config.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Rejects a missing or empty file with a toast. On N and later it shares the file through a
     * FileProvider content URI and grants read access to every matching installer; earlier
     * versions pass a file URI. On success it resets the gate, opens the installer, finishes the
     * host Activity and reports. Any exception shows a toast and resets the gate, leaving the
     * dialog open.
     */
    private void installApkFile(File installFile) {
        if (installFile == null || !installFile.exists() || installFile.length() <= 0) {
            Logger.e(TAG, "installApkFile: apk 无效 path=" + (installFile == null ? "null" : installFile.getAbsolutePath()));
            Toast.makeText(mContext, "安装包无效，请重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the app's package name, so a provider with exactly that
                // authority must exist, or getUriForFile throws and the catch block runs.
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), installFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 授权给所有可处理该 Intent 的包
                List<android.content.pm.ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null) {
                    for (android.content.pm.ResolveInfo ri : list) {
                        mContext.grantUriPermission(ri.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            CSUpdateUtil.getInstance().resetUpdateGate();
            mContext.startActivity(intent);
            // Only an Activity host is finished; other contexts keep running after the installer
            // opens.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            EventItem mEventItem = new EventItem(162, "force_updates_end", 0, "", "强更结束时上报2", true);
            ReportCenterManager.getInstance().reportEvent(mEventItem, null);
        } catch (Exception e) {
            Logger.e(TAG, "installApkFile fail: " + e.getMessage());
            Toast.makeText(mContext, "打开安装页失败，请重试", Toast.LENGTH_SHORT).show();
            CSUpdateUtil.getInstance().resetUpdateGate();
        }
    }

    /**
     * Does nothing below Android O. Without install permission it shows a non-cancelable prompt:
     * the positive button opens the unknown-sources settings, and the negative button ends the
     * process.
     */
    private void checkAppHasInstallPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        if (!hasInstallPermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setCancelable(false)
                    .setMessage("亲爱的玩家，由于Android8.0和之后系统特性，安装更新应用需要您手动对app进行授予“未知来源权限”安装权限，请去设置中开启权限!")
                    .setPositiveButton("手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package: URI opens this app's own toggle. If that launch throws,
                            // the general settings list opens instead.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));

                            try {
                                ((Activity) context).startActivityForResult(intent, 20012);
                            } catch (Exception e) {
                                intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                ((Activity) context).startActivity(intent);
                            }

                        }
                    }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            System.exit(0);
                            //kill主进程
                            ((Activity) context).finish();
                            android.os.Process.killProcess(android.os.Process.myPid());

                        }
                    });
            mDialog = builder.create();
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            Point pt = new Point();
            d.getSize(pt);
            // The prompt is set to half the display width; for example, a 2400 px wide display
            // gives 1200.
            p.width = pt.x / 2;
            window.setAttributes(p);
            mDialog.setCanceledOnTouchOutside(false);

        }
    }


    /**
     * Measures the progress frame at its natural size with UNSPECIFIED specs; the result stays in
     * the view's measured size.
     */
    private void measure() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        frameProbar.measure(w, h);
    }

    /**
     * Runs a GET on a pool thread only to read Content-Length into fileLength, then posts
     * FILE_SIZE. On IOException only the stack trace is printed, fileLength keeps its old value,
     * and the PROGRESS case keeps skipping while it is not positive.
     */
    private void readFileSize(final String urlPath) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlPath);
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setRequestProperty("Charset", "UTF-8");
                    httpConnection.connect();
                    // getContentLength returns an int and gives -1 when the length is unknown or
                    // above Integer.MAX_VALUE. For example, "Content-Length: 104857600" stores
                    // 104857600.
                    fileLength = httpConnection.getContentLength();
                    System.out.println("file length---->" + fileLength);
                    Message msg = mhandler.obtainMessage();
                    msg.what = FILE_SIZE;
                    msg.obj = fileLength;
                    mhandler.sendMessage(msg);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
