/*
 * Wraps the Universal Image Loader singleton. init configures it once with default settings,
 * display loads an image into a view with memory and disk caching, and isCached checks both caches
 * for a URL. display and isCached rely on the configuration that init sets up.
 */
package util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public static void init(Context context) {
        // The isInited check makes repeated calls do nothing. The application context is used so
        // the singleton holds no activity.
        if (!loader().isInited()) {
            loader().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void display(String url, ImageView view, int defaultResId) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        // A resource id of 0 means no placeholder. Any other id is shown while the image loads,
        // for an empty URI, and when loading fails.
        if (defaultResId != 0) {
            options.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
        }
        loader().displayImage(url, view, options.build());
    }

    public static boolean isCached(String url) {
        // The memory cache is checked first; a disk cache entry counts only if its file still
        // exists.
        if (!MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader().getMemoryCache()).isEmpty()) {
            return true;
        }
        File file = DiskCacheUtils.findInCache(url, loader().getDiskCache());
        return file != null && file.exists();
    }
}
