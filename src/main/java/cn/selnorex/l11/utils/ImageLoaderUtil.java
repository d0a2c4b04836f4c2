/*
 * Downloads avatar bitmaps on the shared BackgroundThread, keeps them in a static map keyed by
 * URL, and hands each one to a listener. handleIconUrl adds a hop to the caller's Handler so the
 * bitmap is set on the ImageView there. If a soft reference to the context, view or handler has
 * been cleared before the work runs, the work stops without a callback. Cache entries are only
 * ever added.
 */
package cn.selnorex.l11.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像加载: 下载后缓存，按地址取用
 */
public class ImageLoaderUtil {

    /**
     * Touched only under the class lock: getCachedIcon is static synchronized, and the put uses
     * synchronized (ImageLoaderUtil.class).
     */
    private static final Map<String, Bitmap> iconCache = new HashMap<>();

    public interface ImageLoaderUtilListener {
        void downloaded(Bitmap bitmap);
    }

    /**
     * 已下载的头像，没有时为 null
     */
    public static synchronized Bitmap getCachedIcon(String iconUrl) {
        return iconUrl == null ? null : iconCache.get(iconUrl);
    }

    /**
     * 下载头像并在主线程显示到 imageView 上
     */
    public static void handleIconUrl(SoftReference<Context> context, final SoftReference<ImageView> imageView,
                                     final SoftReference<Handler> handler, String iconUrl) {
        downloadIconImage(context, iconUrl, new ImageLoaderUtilListener() {
            @Override
            public void downloaded(final Bitmap bitmap) {
                // Gives up if the handler is gone. The view is checked again on the handler's
                // thread, since it may be cleared in between.
                Handler h = handler.get();
                if (h == null) {
                    return;
                }
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = imageView.get();
                        if (view != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 后台下载头像，成功后回调(在后台线程)
     */
    public static void downloadIconImage(final SoftReference<Context> context, final String iconUrl,
                                         final ImageLoaderUtilListener listener) {
        // A null or empty URL returns at once, and the listener is never called.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = context.get();
                if (ctx == null) {
                    return;
                }
                // The cache is checked on the background thread, which runs one task at a time. So
                // two requests for one URL posted here load it only once: the second finds the
                // first's cached bitmap.
                Bitmap bitmap = getCachedIcon(iconUrl);
                if (bitmap == null) {
                    bitmap = UniversalImageLoaderHelper.loadImage(iconUrl, ctx);
                    // A failed load ends without a callback and without caching anything.
                    if (bitmap == null) {
                        return;
                    }
                    synchronized (ImageLoaderUtil.class) {
                        iconCache.put(iconUrl, bitmap);
                    }
                }
                if (listener != null) {
                    listener.downloaded(bitmap);
                }
            }
        });
    }
}
