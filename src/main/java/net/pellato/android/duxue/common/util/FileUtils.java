package net.pellato.android.duxue.common.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvenia.application.MyApplication;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static File getCacheDir2(){
        File externalCacheDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            externalCacheDir = MyApplication.getInstance().getCacheDir();
        }


        if (!externalCacheDir.exists()) {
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

        File cacheFile = new File(externalCacheDir.getPath() + File.separator + uniqueName);

        return cacheFile;
    }

    public static File getCacheFileInDir(String dir, String uniqueName) {
        Logger.d("mounted".equals(Environment.getExternalStorageState()) + ", " + Environment.isExternalStorageRemovable());
        File externalCacheDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            Logger.d("getExternalCacheDir()");
            externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
        } else {
            Logger.d("getCacheDir()");
            externalCacheDir = MyApplication.getInstance().getCacheDir();
        }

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
                file.createNewFile();

                FileOutputStream fs = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * quality), fs);
                fs.flush();
                fs.close();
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

        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(index);
            } catch (Exception e) {
                final File file = new File(uri.getPath());
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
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

            FileOutputStream out = new FileOutputStream(new File(dtFile));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();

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
}
