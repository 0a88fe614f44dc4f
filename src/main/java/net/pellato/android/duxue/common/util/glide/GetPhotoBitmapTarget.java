/*
 * Glide target for a bitmap that reports progress only: a "saving" toast when the load starts, and
 * a log line plus a failure toast when it fails.
 */
package net.pellato.android.duxue.common.util.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

public class GetPhotoBitmapTarget extends SimpleTarget<Bitmap> {

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // The exception can be null, so the fixed text "onLoadFailed" is logged in that case.
        Logger.d(e != null ? e.toString() + ", " + e.getMessage() : "onLoadFailed");
        Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        Logger.d("onLoadStarted");
        Toast.makeText(MyApplication.getInstance(), R.string.saving, Toast.LENGTH_SHORT).show();
    }
}
