/*
 * Resolves file locations under the app's cache and download directories and handles basic file
 * work: saving bitmaps as JPEG, mapping content Uris to paths, copying, deleting and opening
 * files, and reading the emoji asset. The directory getters pick the external cache when the
 * storage check passes, fall back to the internal cache when that returns null, and create the
 * directory if it is missing, but the file objects they return for a name are not created. Most
 * failures are logged and turned into null, false or a silent no-op; copyFile instead lets
 * IOException reach the caller.
 */
package net.pellato.android.duxue.common.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.renvenia.application.MyApplication;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static File getCacheDir(){
        File externalCacheDir;

        // External cache is chosen when storage is mounted or is built in and non-removable;
        // otherwise the internal cache is used. getExternalCacheDir can still return null, hence
        // the fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            externalCacheDir = MyApplication.getInstance().getCacheDir();
        }

        if (externalCacheDir == null) externalCacheDir = MyApplication.getInstance().getCacheDir();

        if (!externalCacheDir.exists()) {
            // mkdir creates only the last path level and its result is ignored, so the returned
            // directory may still not exist.
            externalCacheDir.mkdir();
        }

        return externalCacheDir;
    }

    public static File getCacheSubDir(String subDir) {

        File externalCacheDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            externalCacheDir = MyApplication.getInstance().getCacheDir();
        }

        if (externalCacheDir == null) externalCacheDir = MyApplication.getInstance().getCacheDir();

        // subDir is appended as given, so a value such as "a/b" needs "a" to exist already for
        // mkdir to succeed.
        File subDirFile = new File(externalCacheDir + File.separator + subDir);

        if (!subDirFile.exists()) {
            subDirFile.mkdir();
        }

        return subDirFile;
    }



    public static File getCacheFile(String uniqueName){
        File externalCacheDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            externalCacheDir = null;
        }

        if (externalCacheDir == null) externalCacheDir = MyApplication.getInstance().getCacheDir();


        if (!externalCacheDir.exists()) {
            externalCacheDir.mkdir();
        }

        // Only a File handle is built; the file is neither created nor checked for existence.
        File cacheFile = new File(externalCacheDir.getPath() + File.separator + uniqueName);

        return cacheFile;
    }

    public static File getCacheFileInDir(String dir, String uniqueName) {
        Logger.d("mounted".equals(Environment.getExternalStorageState()) + ", " + Environment.isExternalStorageRemovable());
        File externalCacheDir;

        // Here the external cache is used only when storage is both mounted and non-removable, a
        // stricter check than the other getters.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            Logger.d("getExternalCacheDir()");
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            Logger.d("getCacheDir()");
            externalCacheDir = MyApplication.getInstance().getCacheDir();
        }

        if (externalCacheDir == null) externalCacheDir = MyApplication.getInstance().getCacheDir();

        File dirFile = new File(externalCacheDir + File.separator + dir);

        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        Logger.d("dirFile: %s, dirFile.exists(): %s, dirFile.isDirectory(): %s", dirFile.getPath(), dirFile.exists(), dirFile.isDirectory());
        Logger.d("uniqueName: %s", uniqueName);
        File file = new File(dirFile.getPath() + File.separator + uniqueName);

        return file;
    }

    public static File getDownloadFile(String uniqueName){
        File externalCacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // Both branches resolve the same app-specific Downloads directory under external files
            // storage, so the storage check does not change the result.
            externalCacheDir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            externalCacheDir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }

        if (!externalCacheDir.exists()) {
            externalCacheDir.mkdir();
        }

        return new File(externalCacheDir.getPath() + File.separator + uniqueName);
    }

    public static void saveBitmap(Bitmap bitmap, String filePath, float quality) {
        if (bitmap != null) {
            try {
                File file = new File(filePath);
                // createNewFile returns false for an existing file, which does not matter because
                // the stream below truncates it.
                file.createNewFile();

                FileOutputStream fs = new FileOutputStream(file);
                try {
                    // quality is a fraction scaled to the 0 to 100 JPEG range, e.g. 0.8 becomes
                    // 80; a value above 1 makes compress throw, which the catch below only logs.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * quality), fs);
                    fs.flush();
                } finally {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = {
                MediaStore.Images.Media.DATA
        };

        // Asks the content resolver for the MediaStore data column; if the query returns no
        // cursor, the Uri's own path is tried as a file.
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // moveToFirst's result is not checked, so an empty cursor makes the read throw and
                // lands in the file-path fallback below.
                path = cursor.getString(index);
            } catch (Exception e) {
                final File file = new File(uri.getPath());
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
            } finally {
                cursor.close();
            }
        } else {
            final File file = new File(uri.getPath());
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public static void deleteFilesInDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Deletes direct children only; File.delete fails on non-empty subdirectories,
                    // and every result is ignored.
                    file.delete();
                }
            }
        }
    }



    public static boolean copyFile(String srFile, String dtFile) throws IOException {
        if (fileExists(srFile)) {
            FileInputStream in = new FileInputStream(new File(srFile));
            byte[] buf = new byte[1024];
            int len;

            try {
                // The destination is created or truncated; it is opened only after the source, and
                // the nested finally blocks close both streams even when a read or write throws.
                FileOutputStream out = new FileOutputStream(new File(dtFile));
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }

    /**
     * 用系统中能打开该类型的应用打开文件
     */
    public static Intent getOpenFileIntent(String filePath) {
        File file = new File(filePath);
        // The extension is taken from the file Uri string and lowercased before the MIME lookup;
        // unknown extensions fall back to the wildcard type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
        return intent;
    }

    /**
     * 读取 assets 中的表情列表, 每行 "图片名,表情文字"
     */
    public static List<String> getEmojiFile(Context context) {
        List<String> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are kept raw, one entry per line, without splitting the comma-separated
                // fields.
                list.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null rather than a partial list when the asset cannot be opened or read.
            return null;
        }
        return list;
    }
}
