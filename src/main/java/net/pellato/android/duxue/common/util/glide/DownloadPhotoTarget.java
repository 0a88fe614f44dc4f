/*
 * Saves a file that Glide has downloaded into the device's image gallery and shows a short toast
 * with the result. Glide calls the methods in order: onLoadStarted shows the "saving" toast, then
 * either onResourceReady inserts the file through MediaStore or onLoadFailed reports failure. The
 * content resolver and every toast use the application instance, not a screen.
 */
package net.pellato.android.duxue.common.util.glide;

import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadPhotoTarget extends SimpleTarget<File> {

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        Logger.d("onResourceReady: resource.getPath(): "+resource.getPath()+", resource.length(): "+resource.length());
        String insertImage = null;
        try {
            // insertImage copies the file into the gallery, using the file name as title and an
            // empty description, and returns the new image's URI as a string. A
            // FileNotFoundException is only printed and leaves insertImage null.
            insertImage = MediaStore.Images.Media.insertImage(MyApplication.getInstance().getContentResolver(), resource.getPath(), resource.getName(), "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null or empty result selects the failure toast, so a caught exception ends the same
        // way as a failed insert.
        if (!TextUtils.isEmpty(insertImage)) {
            Toast.makeText(MyApplication.getInstance(), R.string.pic_save_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // Glide may pass a null exception, so a fixed message is logged instead.
        Logger.d(e == null ? "onLoadFailed" : e.toString()+", "+e.getMessage());
        Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        Logger.d("onLoadStarted");
        Toast.makeText(MyApplication.getInstance(), R.string.saving, Toast.LENGTH_SHORT).show();
    }
}
