package com.cs.imageloader.target;

import android.graphics.drawable.Drawable;

/**
 * 加载目标 统一回调 Target 与具体 View 解耦。
 */
public interface Target {

    /**
     * 获取请求 ID 用于校验 加载结果是否仍与当前 View 绑定
     *
     * @return 请求 ID
     */
    String getRequestId();

    /**
     * 设置请求 ID
     *
     * @param requestId 请求 ID
     */
    void setRequestId(String requestId);

    /**
     * 加载开始 可设置占位图。
     *
     * @param placeholderResId 占位图资源 ID
     */
    void onLoadStarted(int placeholderResId);

    /**
     * 加载成功 可设置图片(含 GIF 动画) 应用圆角等。
     *
     * @param drawable 成功获取到的 Drawable
     */
    void onLoadSuccess(Drawable drawable);

    /**
     * 加载失败 可设置错误占位图。
     *
     * @param errorResId 错误图资源 ID
     */
    void onLoadFailed(int errorResId);

    /**
     * 获取目标宽度 像素
     *
     * @return 宽度 像素 不可用时返回 0
     */
    int getWidth();

    /**
     * 获取目标高度 像素
     *
     * @return 高度 像素 不可用时返回 0
     */
    int getHeight();

}
