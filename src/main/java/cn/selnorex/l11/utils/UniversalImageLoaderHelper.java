/*
 * Wraps the Universal Image Loader singleton for the app. init must run before any display or load
 * call, since each one goes through ImageLoader.getInstance(). For network images, a relative path
 * that passes isImageFile gets NetConfig.getServerUrl() put in front of it; any other path falls
 * back to the default picture. Network calls use initDisplayImageOptions, which shows a
 * placeholder and caches only on disk. The local display methods pass no options, so the
 * configuration's default options apply.
 */
package cn.selnorex.l11.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.selnorex.l11.R;
import cn.selnorex.netlib.config.NetConfig;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class UniversalImageLoaderHelper {

    private static final String TAG = UniversalImageLoaderHelper.class.getSimpleName();

    /**
     * 初始化Image Loader
     *
     * @param context
     */
    public static void init(Context context) {

        ImageLoaderConfiguration loaderConfiguration = initImageLoaderConfiguration(context);
        // The loader's settings come from the configuration given here.
        ImageLoader.getInstance().init(loaderConfiguration);

    }

    /**
     * 显示网络图片
     *
     * @param iconUrl   图片路径，不含服务器地址
     * @param imageView 显示图片的ImageView
     */
    public static void displayNetworkImage(String iconUrl, ImageView imageView) {

        if(imageView == null) {
            return;
        }

        String imageUri;
        // Null, empty, or anything not ending in jpg/png shows the fixed drawable URI instead.
        // Otherwise the relative path is appended to the configured server address.
        if (!isImageFile(iconUrl)) {
            imageUri = "drawable://" + R.mipmap.ic_default_pic;
        } else {
            // The path keeps its original case, because isImageFile lowercases only its own copy.
            // Example: "a/b.PNG" becomes the server URL followed by "a/b.PNG".
            imageUri = NetConfig.getServerUrl() + iconUrl;
        }

        Log.d(TAG, "imageUri: " + imageUri);
        DisplayImageOptions displayImageOptions = initDisplayImageOptions();
        ImageLoader.getInstance().displayImage(imageUri, imageView, displayImageOptions);
    }

    /**
     * 显示本地图片
     *
     * @param iconUrl   图片在本地的全路径
     * @param imageView 显示图片的ImageView
     */
    public static void displayLocalImage(String iconUrl, ImageView imageView) {

        if(imageView == null) {
            return;
        }

        String imageUri;
        // Only emptiness is checked here, with no extension test and no server prefix. Any
        // non-empty string goes to the loader as a complete URI.
        if (TextUtils.isEmpty(iconUrl)) {
            imageUri = "drawable://" + R.mipmap.ic_default_pic;
        } else {
            imageUri = iconUrl;
        }

        Log.d(TAG, "imageUri: " + imageUri);
        // With no options passed, the default options from the configuration apply, so no
        // placeholder is set for loading or failure.
        ImageLoader.getInstance().displayImage(imageUri, imageView);
    }

    /**
     * 显示本地图片
     *
     * @param iconUrl   图片在本地的全路径
     * @param imageView 显示图片的ImageView
     */
    public static void displayLocalImageWithNoDefault(String iconUrl,
            ImageView imageView) {

        if (imageView == null) {
            return;
        }

        // The path is handed over unchanged, null or empty included, so nothing falls back to the
        // default picture here.
        ImageLoader.getInstance().displayImage(iconUrl, imageView);
    }

    /**
     * loadImageSync blocks the calling thread until the image is downloaded and decoded.
     */
    public static Bitmap loadImage(String iconUrl, Context context) {

        Bitmap bitmap;
        if (!isImageFile(iconUrl)) {
            // Decodes the default picture straight from resources, bypassing the loader and its
            // caches.
            bitmap = BitmapFactory.decodeResource(context.getApplicationContext()
                    .getResources(), R.mipmap.ic_default_pic);
        } else {

            DisplayImageOptions displayImageOptions = initDisplayImageOptions();
            String imageUri = NetConfig.getServerUrl() + iconUrl;

            bitmap = ImageLoader.getInstance()
                    .loadImageSync(imageUri, displayImageOptions);
        }

        return bitmap;
    }

    /**
     * The URI is used exactly as given, with no extension check and no server prefix.
     */
    public static Bitmap loadImageWithNoDefault(String imageUri) {

        DisplayImageOptions displayImageOptions = initDisplayImageOptions();
        return ImageLoader.getInstance()
                .loadImageSync(imageUri, displayImageOptions);
    }

    /**
     * 加载图片
     *
     * @param iconUrl
     * @param loaderListener
     */
    public static void loadImage(String iconUrl, final ImageLoaderListener loaderListener) {

        // A path that fails isImageFile starts no load, and the listener is never called.
        if (isImageFile(iconUrl)) {

            String imageUri = NetConfig.getServerUrl() + iconUrl;

            DisplayImageOptions displayImageOptions = initDisplayImageOptions();
            ImageLoader.getInstance().loadImage(imageUri, displayImageOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            // Only success reaches the caller, and without the bitmap. Failure and
                            // cancellation are not passed on, so a caller waiting on this callback
                            // hears nothing in those cases.
                            loaderListener.onLoadingComplete();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * 初始化ImageLoaderConfiguration配置
     *
     * @param context
     * @return
     */
    private static ImageLoaderConfiguration initImageLoaderConfiguration(Context context) {

        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Caps memory-cached images at 480 by 800 pixels, runs downloads on 3 threads below normal
        // priority in first-in, first-out order, keeps a single size per URI in memory, and names
        // disk cache files by the hash code of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) /* max-width, max-height */
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache())/* 弱引用的缓存方式, 该方式在内存不足时自动收回 图片 对象内存 */
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        return config;
    }

    /**
     * 初始化DisplayImageOptions
     *
     * @return
     */
    private static DisplayImageOptions initDisplayImageOptions() {

        // EXACTLY scales the decoded image to the target size and RGB_565 uses 2 bytes per pixel,
        // so a 480 by 800 image takes 480 × 800 × 2 = 768,000 bytes. With cacheInMemory false,
        // each display is decoded again from the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_pic) /* 设置图片在下载期间显示的图片 */
                .showImageForEmptyUri(R.mipmap.ic_default_pic)/* 设置图片Uri为空或是错误的时候显示的图片 */
                .showImageOnFail(R.mipmap.ic_default_pic) /* 设置图片加载/解码过程中错误时候显示的图片 */
                .resetViewBeforeLoading(false) /* 设置图片在下载前是否重置，复位 */
                .delayBeforeLoading(0) /* delay 毫秒 */
                .cacheInMemory(false) /* 设置下载的图片是否缓存在内存中  */
                .cacheOnDisk(true) /* 设置下载的图片是否缓存在SD卡中 */
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return options;
    }

    /**
     * 判断是否为图片文件，后缀名为jpg或png
     *
     * @param iconUrl 图片路径
     * @return
     */
    public static boolean isImageFile(String iconUrl) {

        boolean result = false;
        // Null and empty both count as not an image.
        if (!TextUtils.isEmpty(iconUrl)) {
            // Lowercasing lets ".JPG" and ".Png" match. ".jpeg", ".gif" and paths with a query
            // such as "x.png?v=1" do not match.
            iconUrl = iconUrl.toLowerCase();
            if (iconUrl.endsWith(".jpg") || iconUrl.endsWith(".png")) {
                result = true;
            }
        }
        return result;
    }


    public interface ImageLoaderListener {
        void onLoadingComplete();
    }
}
