/*
 * Sets up process-wide services when the app starts: analytics, the WeChat API handle, JPush,
 * RxHttp request and download settings, and one Universal Image Loader configuration. It also
 * builds a base, cache and media folder on external storage and records in static flags whether
 * each folder exists, so callers should check a flag before using the matching static path. Once
 * the cache folder is ready, getCacheDir returns it instead of the system cache dir. Static state
 * is filled in by onCreate, so it is null or false until that runs.
 */
package com.brivodex.shipin;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import per.goweii.rxhttp.core.RxHttp;
import per.goweii.rxhttp.download.setting.DefaultDownloadSetting;
import per.goweii.rxhttp.request.setting.DefaultRequestSetting;

public class MyApplication extends Application {

    /**
     * 程序主目录
     */
    public static String appBasePath;
    /**
     * Set true only when the base folder already existed or mkdirs succeeded; stays false when
     * external storage is not mounted.
     */
    public static boolean isAppBaseAvailabe = false;
    /**
     * 程序主目录
     */
    private static File appBaseFile;
    /**
     * 程序缓存目录
     */
    private static File appCacheFile;
    /**
     * 程序缓存目录
     */
    public static String appCachePath;
    /**
     * 程序媒体文件目录
     */
    private static File appMediaFile;
    /**
     * 程序媒体文件目录
     */
    public static String appMediaPath;
    /**
     * Like the flags beside it, written only by initFolder; false means the matching path may be
     * null or name a folder that does not exist.
     */
    public static boolean isMediaPathAvailable = false;
    public static boolean isCachePathAvailable = false;
    /**
     * Application实例
     */
    private static MyApplication instance;
    /**
     * Created and registered in onCreate, so it is null before the application starts.
     */
    public static IWXAPI api;
    @Override
    public void onCreate() {

        // Debug mode, key and send policy are set before StatService.start later in this method.
        StatService.setDebugOn(false);
        // 基础组件AppKey设置
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        // 启动自动发送时的发送策略：true为启动后发送
        StatService.setStartType(true);
        StatService.autoTrace(this);

        super.onCreate();
        // getMyApplication returns this reference, so it is null if called before onCreate runs.
        instance = this;
        api = WXAPIFactory.createWXAPI(this,null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        //JPush
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        StatService.start(this);
        initFolder(this);
        RxHttp.init(this);
        RxHttp.initRequest(new DefaultRequestSetting() {
            @Override
            public String getBaseUrl() {
                return null;
            }
            @Override
            public int getSuccessCode() {
                // RxHttp is told to treat a response code of 200 as success.
                return 200;
            }
        });
        RxHttp.initDownload(new DefaultDownloadSetting() {
            @Override
            public long getTimeout() {
                // 60 * 1000 = 60000.
                return 60 * 1000;
            }
        });
        initImageLoader();
    }
    public static Context getMyApplication() {
        return instance;
    }

    /**
     * Does nothing unless external storage is mounted. Example: with storage at
     * /storage/emulated/0, the paths become /storage/emulated/0/<package>, then /cache and
     * /ttqyx_media below it.
     */
    public static void initFolder(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extrenalPath = Environment.getExternalStorageDirectory();
            if (extrenalPath != null) {
                appBasePath = extrenalPath.getAbsolutePath() + File.separator + context.getPackageName();
                appBaseFile = new File(appBasePath);
                if (!appBaseFile.exists()) {
                    // mkdirs returns false on failure, so the flag stays false and getCacheDir
                    // keeps the system default.
                    isAppBaseAvailabe = appBaseFile.mkdirs();
                } else {
                    isAppBaseAvailabe = true;
                }
            }

            // The cache and media folders are built under appBasePath whether or not the base
            // folder could be made; mkdirs also creates missing parents.
            appCachePath = appBasePath + File.separator + "cache";
            appCacheFile = new File(appCachePath);
            if (!appCacheFile.exists()) {
                isCachePathAvailable = appCacheFile.mkdirs();
            } else {
                isCachePathAvailable = true;
            }

            appMediaPath = appBasePath + File.separator + "ttqyx_media";
            appMediaFile = new File(appMediaPath);
            if (!appMediaFile.exists()) {
                isMediaPathAvailable = appMediaFile.mkdirs();
            } else {
                isMediaPathAvailable = true;
            }
        }
    }

    private void initImageLoader() {
        // Images are cached on disk only, not in memory; RGB_565 stores 2 bytes per pixel instead
        // of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(50)
                .cacheInMemory(false) // 内存
                .cacheOnDisk(true) // 硬盘
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // 2 * 1024 * 1024 = 2,097,152 bytes (2 MB) of memory cache; the disk cache is 50 MB and
        // 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(720, 1280)
                .diskCacheExtraOptions(720, 1280, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(
                        new UnlimitedDiskCache(cacheDir, null,
                                new FileNameGenerator() {
                                    @Override
                                    public String generate(String imageUri) {
                                        // Hashing the URI gives each URI a fixed file name, so a
                                        // repeat request finds the same cached file.
                                        return MD5Utils.md5(imageUri);
                                    }
                                }))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .imageDownloader(new BaseImageDownloader(this, 3000, 10000))
                .defaultDisplayImageOptions(defaultOptions).writeDebugLogs()
                .build();// 开始构建
        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    @Override
    public File getCacheDir() {
        // Once initFolder has made or found the external cache folder, it replaces the system cache
        // dir for every caller. Before that, or when it could not be made, the default is returned.
        if(appCacheFile!=null && isCachePathAvailable) return appCacheFile;
        return super.getCacheDir();
    }

}
