/*
 * Keeps one application-wide image loader for device icons and configures it with a memory cache
 * sized from the heap limit and an unlimited disk cache in the icon directory. getInstance creates
 * that instance on first call, using double-checked locking. initConfig builds the display options
 * and the configuration and applies them to the shared instance, whichever instance it is called
 * on.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.ThreadPools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class IconImageLoader extends ImageLoader {
    /**
     * Declared volatile so that double-checked creation publishes a fully built instance to other
     * threads.
     */
    private static volatile IconImageLoader instance;

    public static IconImageLoader getInstance() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new IconImageLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public synchronized void init(ImageLoaderConfiguration configuration) {
        super.init(configuration);
    }

    public void initConfig(Context context) {
        // The heap limit is divided by 1024 and then by 8: a limit of 268435456 bytes gives
        // 262144, then 32768.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
        LruMemoryCache memoryCache = new LruMemoryCache(memoryCacheSize);
        // Failed loads and empty URIs both show the same drawable, and images are cached both in
        // memory and on disk.
        DisplayImageOptions options = (new DisplayImageOptions.Builder())
                .showImageOnFail(2131165581)
                .showImageForEmptyUri(2131165581)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer()).build();

        ImageLoaderConfiguration config
                = (new ImageLoaderConfiguration.Builder(context)).defaultDisplayImageOptions(options)
                .memoryCache(memoryCache).memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiskCache(TheDir.IconCache.getDir(), TheDir.IconCache.getDir()))
                .denyCacheImageMultipleSizesInMemory().taskExecutor(ThreadPools.getExecutor()).taskExecutorForCachedImages(ThreadPools.getExecutor()).build();

        // Initialises the shared singleton rather than the receiver of this call.
        IconImageLoader.getInstance().init(config);
    }

}
