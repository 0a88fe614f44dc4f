/*
 * Turns a picture Uri into a downscaled, upright JPEG in a cache subdirectory and reports its
 * size. processPictureFile resolves the file path, decodes only the bounds to choose a
 * power-of-two sample size, decodes again at that size with EXIF rotation applied, then writes the
 * bitmap at quality 75 under a random UUID name. Any failure along the way returns null instead of
 * a PictureInfo.
 */
package net.pellato.android.duxue.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.pellato.android.duxue.entity.bean.PictureInfo;

public class PictureUtils {

    public static final int MAX_LENGTH_SMALL = 1800;
    /**
     * Upper bound that calculateInSampleSize keeps each decoded dimension under, regardless of the
     * requested size.
     */
    public static final int MAX_LENGTH_LARGE = 3800;
    private static final int DEFAULT_MAX_LENGTH = 1000;

    /**
     * 压缩图片
     */
    public static PictureInfo compressPicture(String dir, Uri pictureUri) {
        return processPictureFile(dir, pictureUri, DEFAULT_MAX_LENGTH);
    }

    public static PictureInfo processPictureFile(String dir, Uri pictureUri, int maxLength) {
        LogUtil.error(PictureUtils.class.getSimpleName(), "pictureUri: " + pictureUri);

        BitmapFactory.Options options = new BitmapFactory.Options();

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving decode memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (BaseInfoUtil.getSdkVersion() < 21) {
            // These flags only apply below API 21; later versions ignore them.
            options.inPurgeable = true;
            options.inInputShareable = true;
        }

        options.inJustDecodeBounds = true;

        String path = FileUtils.getPathFromUri(pictureUri);
        if (TextUtils.isEmpty(path)) {
            LogUtil.error(PictureUtils.class.getSimpleName(), "!file.exists()");
            return null;
        }

        // With inJustDecodeBounds set, this pass fills outWidth and outHeight and returns no
        // bitmap, so no rotation is asked for.
        decodeBitmap(path, options, false);

        int inSampleSize = calculateInSampleSize(options, maxLength, maxLength);
        Logger.d("图片原宽高为: %s, %s, 计算出inSampleSize为: %s", options.outWidth, options.outHeight, inSampleSize);
        options.inSampleSize = inSampleSize;

        // Must be cleared before the second decode, otherwise it would again return only the
        // bounds.
        options.inJustDecodeBounds = false;

        PictureInfo pictureInfo = new PictureInfo();

        Bitmap compressBitmap = decodeBitmap(path, options, true);
        if (compressBitmap == null) {
            LogUtil.error(PictureUtils.class.getSimpleName(), "decodeBitmap returned null");
            return null;
        }

        pictureInfo.setWidth(compressBitmap.getWidth());
        pictureInfo.setHeight(compressBitmap.getHeight());

        Logger.d("压缩后Bitmap宽高为: %s, %s", compressBitmap.getWidth(), compressBitmap.getHeight());

        File compressFile = FileUtils.getCacheFileInDir(dir, UUID.randomUUID().toString() + ".jpg");
        try {
            // Rotation was applied before this point, so the saved JPEG and the recorded width and
            // height are upright.
            compressBitmapToFile(compressBitmap, compressFile, 75);

            if (compressFile.exists()) {
                pictureInfo.setFile(compressFile);
                return pictureInfo;
            } else {
                LogUtil.error(PictureUtils.class.getSimpleName(), "!file.exists()");
                return null;
            }
        } catch (IOException e) {
            LogUtil.error(PictureUtils.class.getSimpleName(), "processPictureFile: ", e);
        } finally {
            // Runs also after the successful return above, so the caller gets only the file, never
            // the bitmap.
            if (compressBitmap != null && !compressBitmap.isRecycled()) {
                compressBitmap.recycle();
            }
        }
        return null;
    }

    private static int clampWidth(int width) {
        if (width < 1300) {
            return 1300;
        } else if (width > 1600) {
            return 1600;
        } else {
            return width;
        }
    }

    public static File compressBitmapToFile(Bitmap bitmap, File file, int quality) throws IOException {
        // An existing file is overwritten; the stream is closed even if compress throws.
        if (bitmap == null) return null;
        file.createNewFile();
        FileOutputStream fs = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fs);
            fs.flush();
        } finally {
            fs.close();
        }
        return file;
    }



    public static Bitmap decodeBitmap(String filePath, BitmapFactory.Options options, boolean correctDegree) {
        Bitmap bitmap = null;
        if (!correctDegree) {
            bitmap = decodeFile(filePath, options);
        } else {
            bitmap = decodeFile(filePath, options);
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int degree = 0;
            if (exifInterface != null) {
                // Only the three pure rotations are handled; mirrored or undefined orientations
                // leave degree at 0 and the bitmap as decoded.
                int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch(ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                }
            }

            LogUtil.debug("读取图片中相机方向信息", degree + "");
            if (degree != 0) {
                // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degree);
                if (bitmap != null) {
                    // Returns a new rotated bitmap; with 90 or 270 degrees its width and height
                    // swap.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String filePath, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
            // A missing file yields null after the trace is printed; the stream is closed whenever
            // it was opened.
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles the sample while both halves still exceed the request, or while either full
            // side would stay above MAX_LENGTH_LARGE. E.g. 4000×3000 at 1000: halves 2000×1500
            // exceed at 1, giving 2; at 2, 1000 is not above 1000 and 2000 and 1500 are under
            // 3800, so 2. For 8000×2000 the width cap alone pushes it to 4.
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight ||
                    (halfWidth / inSampleSize) * 2 > MAX_LENGTH_LARGE || (halfHeight / inSampleSize) * 2 > MAX_LENGTH_LARGE) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
