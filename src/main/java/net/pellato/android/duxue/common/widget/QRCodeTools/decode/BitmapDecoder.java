/*
 * Turns an Android Bitmap into a ZXing Result by copying its ARGB pixels into an
 * RGBLuminanceSource and decoding that with one reader, which the constructor configures once with
 * TRY_HARDER and UTF-8 hints. Each call tries the hybrid binarizer, then the global-histogram one,
 * and returns null for a null bitmap or when neither finds a code.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a code from a picture.
 */
public class BitmapDecoder {

    /**
     * Shared by every decode call on this instance; decodeWithState reuses the hints set in the
     * constructor, and reset runs after each call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    public BitmapDecoder(Context context) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /**
     * @return the result, or null when the picture holds no readable code
     */
    public Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; getPixels with a stride equal to width packs rows back to back, the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Second attempt over the same luminance source with one threshold for the whole
            // image, reached only when the local-threshold pass threw ReaderException.
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (ReaderException e2) {
                return null;
            }
        } finally {
            // Runs on every exit (after a result and after both failures), so no decoder state
            // carries over to the next picture.
            reader.reset();
        }
    }
}
