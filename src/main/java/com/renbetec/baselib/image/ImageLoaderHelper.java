/*
 * A singleton wrapper around Universal Image Loader. The first display call configures the global
 * ImageLoader, with thread pool, cache sizes and timeouts chosen from a memory level between 1 and
 * 3 derived from device memory. Display options are built per memory level and placeholder
 * resource and cached in a SparseArray. The display overloads all end in the five-argument form,
 * which skips a null ImageView. stop only acts once the loader has been initialised.
 */
package com.renbetec.baselib.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.util.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

    /**
     * Keyed by memoryLevel + imageDefResId * 10; with no placeholder (-1) at level 2 the key is
     * -8.
     */
    private SparseArray<DisplayImageOptions> options = new SparseArray<DisplayImageOptions>();

    private static class SingletonHolder {
        /**
         * Created once, when the JVM initialises this holder class on the first getInstance call.
         */
        public static final ImageLoaderHelper instance = new ImageLoaderHelper();
    }

    public static ImageLoaderHelper getInstance() {
        return SingletonHolder.instance;
    }

    private ImageLoaderHelper() {
    }

    private void initImageLoader() {
        // The isInited check runs configuration only on the first display; later calls go straight
        // to loading.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(BaseApplication.getInstance())
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO);

            // Connect and read timeouts of 10 seconds each, in milliseconds.
            BaseImageDownloader imageDownloader = new BaseImageDownloader(BaseApplication.getInstance(), 10 * 1000, 10 * 1000);

            // Level 1 sets no memory cache size and caps images saved to disk at 480x320 with a
            // null compress format. Levels 2 and 3 give the memory cache an explicit size.
            switch (getMemoryLevel()) {
                case 1:
                    configBuilder.threadPriority(Thread.MIN_PRIORITY)
                            .threadPoolSize(2)
                            .imageDownloader(imageDownloader)
                            .diskCacheSize(30 * 1024 * 1024)
                            .diskCacheFileCount(100)
                            .diskCacheExtraOptions(480, 320, null);
                    break;
                case 2:
                    configBuilder.threadPriority(Thread.NORM_PRIORITY - 2)
                            .threadPoolSize(2)
                            .imageDownloader(imageDownloader)
                            .memoryCacheSize(2 * 1024 * 1024)
                            .diskCacheSize(30 * 1024 * 1024)
                            .diskCacheFileCount(100);
                    break;
                case 3:
                    configBuilder.threadPriority(Thread.NORM_PRIORITY)
                            .threadPoolSize(3)
                            .imageDownloader(imageDownloader)
                            .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8))
                            .memoryCacheSizePercentage(20)
                            .diskCacheSize(50 * 1024 * 1024)
                            .diskCacheFileCount(150);
                    break;

            }
            ImageLoader.getInstance().init(configBuilder.build());
            ImageLoader.getInstance().handleSlowNetwork(true);
        }
    }

    public void display(ImageView imageView, String url) {
        // -1 means no placeholder image.
        this.display(imageView, url, -1, getDisplayOptions(-1), null);
    }

    public void display(ImageView imageView, String url, int imageDefResId) {
        this.display(imageView, url, imageDefResId, getDisplayOptions(imageDefResId), null);
    }


    public void display(ImageView imageView, String url, int imageDefResId, ImageLoadingListener listener) {
        this.display(imageView, url, imageDefResId, getDisplayOptions(imageDefResId), listener);
    }

    public void display(ImageView imageView, String url, int imageDefResId, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {
        if (imageView != null) {
            this.initImageLoader();
            // A null options argument falls back to the cached options for the current memory
            // level and placeholder.
            if (displayImageOptions == null) {
                displayImageOptions = getDisplayOptions(imageDefResId);
            }
            // false tells the library not to use the view's measured size when sizing the decoded
            // image.
            ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
            if (listener == null) {
                ImageLoader.getInstance().displayImage(url, imageViewAware, displayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage(url, imageViewAware, displayImageOptions, listener);
            }
        }
    }

    private DisplayImageOptions getDisplayOptions(int imageDefResId) {
        int memoryLevel = getMemoryLevel();
        DisplayImageOptions displayImageOptions = this.options.get(memoryLevel + imageDefResId * 10);
        if (displayImageOptions == null) {
            displayImageOptions = buildOptions(imageDefResId, memoryLevel).build();
            this.options.put(memoryLevel + imageDefResId * 10, displayImageOptions);
        }
        return displayImageOptions;
    }

    private DisplayImageOptions.Builder buildOptions(int imageDefResId, int memoryLevel) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true);
        // -1 leaves the loading, failure and empty-URI images unset.
        if (imageDefResId != -1) {
            builder.showImageOnLoading(imageDefResId);
            builder.showImageOnFail(imageDefResId);
            builder.showImageForEmptyUri(imageDefResId);
        }
        // Levels 1 and 2 decode to RGB_565 at 2 bytes per pixel, and level 3 to ARGB_8888 at 4.
        // Level 1 keeps no bitmaps in the memory cache.
        switch (memoryLevel) {
            case 1:
                builder.imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565);
                break;
            case 2:
                builder
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565);
                break;
            case 3:
                builder
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.ARGB_8888);
                break;

        }
        return builder;
    }

    /**
     * Recomputed on every call, so the level can change as free memory changes. The options cache
     * follows the change, but the ImageLoader configuration stays as first set.
     */
    public int getMemoryLevel() {

        BaseApplication instance = BaseApplication.getInstance();
        ActivityManager activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);

        int memoryClass = activityManager.getMemoryClass();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Available system memory in whole megabytes; f is the app's memory class divided by it. A
        // zero availMem makes f infinite, which exceeds 0.5.
        long availMem = (long) (memoryInfo.availMem / 1024.0f / 1024.0f);
        float f = memoryClass / ((float) availMem);


        // Level 1 needs all three conditions: class 64 with 100 MB free gives f 0.64, so level 1.
        // Class 64 with 300 MB free gives f 0.21 but availMem is at most 512, so level 2. Class
        // 256 with 2048 MB free passes every test and gets level 3.
        if (f > 0.5 && availMem < 512 && memoryClass < 96) {
            Logger.warn("low memory!");
            return 1;
        } else if (f > 0.5 || availMem <= 512 || memoryClass <= 96) {
            return 2;
        }
        return 3;
    }


    /**
     * Calls ImageLoader.stop only when the loader has been initialised.
     */
    public void stop() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
    }

}
