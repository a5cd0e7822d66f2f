/*
 * Keeps bitmaps in an LruCache keyed by URL. Once the total passes the limit, the least recently
 * used bitmaps are evicted.
 */
package com.lorritix.happylife.oldfiles.util.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按地址），最多占用可用内存的 1/8
 */
public class ImageMemoryCache {

    private LruCache<String, Bitmap> cache;

    public ImageMemoryCache() {
        // The limit and the item sizes are both in KB. Example: a 64 MB heap gives 65536 / 8 =
        // 8192 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromCache(String url) {
        return cache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        // LruCache.put rejects null keys and values, so such calls are skipped here.
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
