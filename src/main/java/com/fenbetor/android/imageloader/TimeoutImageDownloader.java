/*
 * Universal Image Loader downloader that only passes the given connect and read timeouts, in
 * milliseconds, to BaseImageDownloader, which applies them to each image connection it opens.
 */
package com.fenbetor.android.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 带连接超时与读取超时设置的图片下载器
 */
public class TimeoutImageDownloader extends BaseImageDownloader {

    /**
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读取超时（毫秒）
     */
    public TimeoutImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
