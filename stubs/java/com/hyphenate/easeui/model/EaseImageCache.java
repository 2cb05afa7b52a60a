// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.model): an in-memory
// cache of decoded thumbnails, keyed by file path, bounded to an eighth of the heap.
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

public class EaseImageCache {
    private static EaseImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private EaseImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized EaseImageCache getInstance() {
        if (instance == null) {
            instance = new EaseImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public Bitmap put(String key, Bitmap bitmap) {
        return key == null || bitmap == null ? null : cache.put(key, bitmap);
    }
}
