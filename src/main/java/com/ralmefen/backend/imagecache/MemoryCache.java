/*
 * Holds bitmaps by url in memory, within a byte budget of one tenth of the maximum heap. Once the
 * budget is passed, it evicts the least recently used entries. currentSize is the sum of sizeOf
 * over the stored values, and put, trimToSize and clear keep it in step.
 */
package com.ralmefen.backend.imagecache;

import android.graphics.Bitmap;

import com.ralmefen.backend.app.BaseApplication;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * The access-order flag makes iteration start at the least recently read or written entry,
     * which trimToSize evicts first.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1000000L;

    public MemoryCache() {
        BaseApplication.logAlarm("MemoryCache total memory: " + (Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0));

        // For example, a 256 MB heap gives a budget of about 25.6 MB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 10);
    }

    public void setMaxSize(long size) {
        maxSize = size;

        BaseApplication.logAlarm("MemoryCache will use up to " + (maxSize / 1024.0 / 1024.0) + "MB");
    }

    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;

            return cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void put(String id, Bitmap bitmap) {
        try {
            // Subtracting the old value's size first keeps currentSize right when a key is
            // overwritten; null values count as zero bytes.
            synchronized (cache) {
                if (cache.containsKey(id))
                    currentSize -= sizeOf(cache.get(id));
                cache.put(id, bitmap);
                currentSize += sizeOf(bitmap);
                trimToSize();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Bytes of pixel data: a 1920x1080 ARGB_8888 bitmap has 7680 row bytes, giving 8,294,400.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize)
                    break;
            }

        }
    }

    public boolean contains(String url) {
        return cache.containsKey(url);
    }

    public void clear() {
        try {
            synchronized (cache) {
                cache.clear();
                currentSize = 0;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
