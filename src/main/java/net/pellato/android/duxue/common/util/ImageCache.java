/*
 * Holds decoded bitmaps in one process-wide LRU cache keyed by URL, created lazily behind a
 * synchronized getInstance.
 */
package net.pellato.android.duxue.common.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

    //图片缓存技术的核心类
    private LruCache<String,Bitmap> cache = null;
    //单例
    private static ImageCache instance = null;

    //单例
    private ImageCache(){
        //最大图片内存大小
        int maxSize = (int) (Runtime.getRuntime().maxMemory()/8);
        //实例化
        cache = new LruCache<String,Bitmap>(maxSize){
            //返回图片占用内存的大小
            @Override
            protected int sizeOf(String key,Bitmap value){
                // Counts each entry in bytes to match maxSize, an eighth of the maximum heap in
                // bytes; e.g. a 1000×1000 ARGB_8888 bitmap counts 4,000,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    };

    //获得类实例对象
    synchronized public static ImageCache getInstance(){
        if (instance == null){
            instance = new ImageCache();
        }
        return instance;
    }

    //存图片
    public Bitmap put(String url, Bitmap bitmap){
        return cache.put(url, bitmap);
    }

    //取图片
    public Bitmap get(String url){
        // Returns null on a miss or after the entry was evicted.
        return cache.get(url);
    }

}
