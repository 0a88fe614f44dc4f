/*
 * Loads an image file scaled down by a power of two so that its longer side is at most MAX_SIDE
 * pixels. It reads only the bounds first to pick the factor, then decodes the pixels at that
 * factor; a null path gives null.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picked picture scaled down for decoding.
 */
public final class BitmapUtils {

    private static final int MAX_SIDE = 1024;

    public static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Integer division with doubling. For 4000x3000, 4000/1 and 4000/2 exceed 1024 but 4000/4
        // = 1000 does not, so sampleSize is 4; a 2048-wide image stops at 2.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Must be cleared, or the second decodeFile would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
