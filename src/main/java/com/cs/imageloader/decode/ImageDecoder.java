package com.cs.imageloader.decode;

import com.cs.imageloader.exception.ImageLoadException;

import java.io.File;

/**
 * 图片解码器接口。
 */
public interface ImageDecoder {
    /**
     * 解码图片文件。
     *
     * @param file      图片文件
     * @param reqWidth  目标宽度（用于采样压缩）
     * @param reqHeight 目标高度
     * @return 解码结果
     * @throws ImageLoadException 解码失败
     */
    ImageDecodeResult decode(File file, int reqWidth, int reqHeight) throws ImageLoadException;
}
