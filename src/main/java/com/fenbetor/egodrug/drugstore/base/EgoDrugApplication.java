/*
 * Application entry point that, when shouldInitialize allows, sets up app-wide services in order.
 * It creates the app config, runs the base setup and records the singleton. It then configures the
 * image loader, followed by chat messages, toasts, push, maps and crash handling.
 * attachBaseContext installs MultiDex before any of this runs.
 */
package com.fenbetor.egodrug.drugstore.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.imageloader.TimeoutImageDownloader;
import com.fenbetor.android.utils.CustomToast;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.config.AppConfig;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;

import java.io.File;

/**
 * 应用程序入口
 *
 */
public class EgoDrugApplication extends BaseApplication {
    private static EgoDrugApplication instance;
    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void onCreate() {

        if (shouldInitialize()) {
            // Assigned before super.onCreate(), so the config already exists when the base class's
            // setup runs.
            appConfig = new AppConfig();
            super.onCreate();
            instance = this;

            // Default display options: images are scaled exactly to the target size and cached in
            // memory and on disk. The same placeholder is shown for an empty URI and for a failed
            // load.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.signin_local_gallry)
                    .showImageOnFail(R.drawable.signin_local_gallry);
            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this);
            // LimitedAgeDiskCache takes its maximum age in seconds: 3*24*60*60 is 259200, so
            // cached files older than three days are dropped. The memory cache is an LRU of
            // 16*1024*1024 = 16777216 bytes. Decoded images are capped at 480x800, and 5 threads
            // handle loading.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new TimeoutImageDownloader(this, 10000, 60000)).denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(cacheDir, 3 * 24 * 60 * 60L))
                    .diskCacheExtraOptions(480, 800, null)
                    .memoryCacheSize(16 * 1024 * 1024)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(16 * 1024 * 1024))
                    .memoryCacheExtraOptions(480, 800)
                    .defaultDisplayImageOptions(builder.build()).threadPoolSize(5).threadPriority(3).build();
            // The image loader must be initialized before any view asks it to display an image.
            ImageLoader.getInstance().init(configuration);

            // 消息管理初始化
            ChatMessageManager.getInstance().init(this);
            // 全局设置
            CustomToast.setContext(this);
            // for极光
            JPushInterface.init(this);
            // Logs the push registration ID after init. It may still be empty if registration has
            // not finished.
            Log.i("RegistrationID", JPushInterface.getRegistrationID(this));
            //百度地图SDK初始化
            SDKInitializer.initialize(getApplicationContext());

            // Registered last, after the other services are set up.
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());

        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, after super, so classes in secondary dex files can load
        // before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        Log.d("TAG", "onTerminate");
        // Releases the chat sound service. Android calls onTerminate only in emulated processes,
        // not on production devices.
        ChatMessageManager.getInstance().unbindSoundService();
        super.onTerminate();
    }

    /**
     * 获取 application 实例对象
     */
    public static EgoDrugApplication getInstance() {
        if (null == instance)
            instance = new EgoDrugApplication();
        return instance;
    }
}
