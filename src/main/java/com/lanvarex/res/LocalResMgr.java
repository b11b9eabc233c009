/*
 * Serves two JavaScript requests through CallJS: the loading background drawable as a JPEG data
 * URI, and a copy of an APK asset written to the app's files directory, returned as its absolute
 * path. Both need init to have set the Context. After destroy, or on any exception, each reports
 * an empty string instead.
 */
package com.lanvarex.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvarex.ducall.CallJS;
import com.taptap.sdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LocalResMgr
{
    private static final String TAG = "LocalResMgr";
    private Context ctx;

    private static LocalResMgr instance;
    /**
     * Creates the single shared instance on first use, locking only while it is still null.
     */
    public static LocalResMgr ins()
    {
        if (instance == null)
        {
            synchronized (LocalResMgr.class)
            {
                if (instance == null)
                {
                    instance = new LocalResMgr();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx)
    {
        this.ctx = ctx;
    }

    public void destroy()
    {
        this.ctx = null;
    }

    // 获取本地加载背景图的Base64编码
    public void getBgLoadingBase64()
    {
        try
        {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inScaled = false; // 不缩放图片，保持原始大小

            // Throws NullPointerException before init or after destroy; the catch below turns that
            // into an empty result.
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bg_loading, options);

            String base64Image = "";

            if (bitmap != null)
            {
                // 压缩
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 100 whatever format the drawable had;
                // decodeResource returns null for an undecodable resource, which leaves
                // base64Image empty.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                // NO_WRAP: a data URI must not hold line breaks.
                base64Image = "data:image/jpeg;base64," + Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
            }

            CallJS.ins().getBgLoadingBase64CB(base64Image);
        }
        catch (Exception e) {
            e.printStackTrace();
            CallJS.ins().getBgLoadingBase64CB("");
        }
    }

    /**
     * 1. 将 Assets 中的资源复制到内部存储
     * 2. 返回内部存储中的绝对路径
     *
     * @param assetPath Assets 中的路径，例如 "res/raw-assets/spine/jzy1.skel"
     */
    public void getSpinePath(String assetPath) {
        try {
            // 1. 确定输出文件名
            // 我们只取文件名部分，例如 "jzy1.skel"
            // 如果 assetPath 为空，给个默认值
            if (TextUtils.isEmpty(assetPath)) {
                assetPath = "res/spine/jzy1/jzy1.skel";
            }

            // 提取文件名
            String fileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(fileName)) {
                fileName = "jzy1.skel";
            }

            // 2. 准备输入流 (从 APK 的 assets 读取)
            InputStream is = ctx.getAssets().open(assetPath);

            // 3. 准备输出流 (写入到 App 内部存储目录)
            // getFilesDir() 返回类似: /data/user/0/com.your.package/files
            File outFile = new File(ctx.getFilesDir(), fileName);
            FileOutputStream fos = new FileOutputStream(outFile);

            // 4. 执行复制
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the count read each time is written, because
            // the last chunk may fill less than the 1024-byte buffer.
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }

            // 5. 关闭
            fos.close();
            is.close();

            // 6. 通过 CallJS 回调绝对路径
            CallJS.ins().getSpinePathCB(outFile.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, reports an empty path.
            CallJS.ins().getSpinePathCB("");
        }
    }
}
